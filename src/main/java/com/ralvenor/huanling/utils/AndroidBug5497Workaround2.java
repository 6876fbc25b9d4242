/*
 * Stretches the activity's first content child to the height of the window's visible frame, which
 * shrinks when a soft keyboard covers a fullscreen window. getInstance builds a new object on each
 * call, and the caller must call possiblyResizeChildOfContent whenever layout may have changed.
 */
package com.ralvenor.huanling.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘弹出, 内容区高度跟随可见区域
 */
public class AndroidBug5497Workaround2 {

    private View mChildOfContent;

    public static AndroidBug5497Workaround2 getInstance(Activity activity) {
        return new AndroidBug5497Workaround2(activity);
    }

    /**
     * setContentView must have run before this point, or getChildAt(0) returns null and the later
     * resize call throws.
     */
    private AndroidBug5497Workaround2(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
    }

    public void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        // Height comes from the visible frame: top 0 and bottom 1200 with the keyboard up gives
        // 1200. requestLayout is needed, because changing params alone does not re-measure the
        // view.
        params.height = r.bottom - r.top;
        mChildOfContent.requestLayout();
    }
}
