/*
 * Reads string resources through the application context. It also posts tasks, either at once or
 * after a delay in milliseconds, to the main handler that MyApplication provides.
 */
package com.ralvenor.huanling.utils;

import com.ralvenor.huanling.application.MyApplication;

public class ValuesUtils {

    public static String getString(int resId) {
        return MyApplication.getAppContext().getString(resId);
    }

    /**
     * 在主线程执行
     */
    public static void postTask(Runnable task) {
        MyApplication.getMainHandler().post(task);
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        MyApplication.getMainHandler().postDelayed(task, delayMillis);
    }
}
