/*
 * Reports the height of the top display cutout of an activity's window to a listener. The
 * measurement is posted to the decor view, so it runs on the main thread once the window is
 * attached and root insets can exist. Below Android P, or when the insets or the cutout are null,
 * the listener receives 0.
 */
package com.ralvenor.huanling.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class ISBangs {

    public interface INochHeightListener {
        void Height(int notchHeight);
    }

    /**
     * 窗口布局完成后测量刘海高度, 没有刘海时回调 0
     */
    public static void nochHeight(Activity activity, final INochHeightListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                int height = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null) {
                        height = cutout.getSafeInsetTop();
                    }
                }
                listener.Height(height);
            }
        });
    }
}
