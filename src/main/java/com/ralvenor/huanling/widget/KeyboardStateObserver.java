/*
 * Decides whether a soft keyboard is up by comparing the window's visible frame with the root view
 * height on every global layout of the activity's content child. It calls onKeyboardShow or
 * onKeyboardHide only when that decision flips, tracked in keyboardShow. The layout listener is
 * attached in the constructor, so the activity must already have its content view when
 * getKeyboardStateObserver is called.
 */
package com.ralvenor.huanling.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听软键盘弹出与收起
 */
public class KeyboardStateObserver {

    private View mChildOfContent;
    private boolean keyboardShow = false;
    private OnKeyboardVisibilityListener listener;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyChanged();
            }
        });
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    private void possiblyChanged() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int heightSansKeyboard = mChildOfContent.getRootView().getHeight();
        // 可见区域少了四分之一以上, 认为键盘弹出
        boolean show = heightSansKeyboard - (r.bottom - r.top) > heightSansKeyboard / 4;
        // With a root height of 2000 and a visible height of 1200, 800 > 500, so show is true; a
        // visible height of 1800 gives 200, so show is false. Returning while listener is null
        // also leaves keyboardShow unchanged, so the first change after a listener is set is still
        // reported.
        if (show == keyboardShow || listener == null) {
            return;
        }
        keyboardShow = show;
        if (show) {
            listener.onKeyboardShow();
        } else {
            listener.onKeyboardHide();
        }
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
