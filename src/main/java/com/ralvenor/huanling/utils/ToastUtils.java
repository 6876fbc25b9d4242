/*
 * Shows short toasts through the application context. show must run on the main thread. showSafely
 * checks the current looper and, off the main thread, posts show through ValuesUtils.postTask
 * instead.
 */
package com.ralvenor.huanling.utils;

import android.os.Looper;
import android.widget.Toast;

import com.ralvenor.huanling.application.MyApplication;

public class ToastUtils {

    /**
     * 主线程调用
     */
    public static void show(String msg) {
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 任意线程调用
     */
    public static void showSafely(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(msg);
            return;
        }
        ValuesUtils.postTask(new Runnable() {
            @Override
            public void run() {
                show(msg);
            }
        });
    }
}
