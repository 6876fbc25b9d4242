/*
 * 替身: 字节跳动 AppLog (头条统计 SDK) 的本地替代, 注册源里没有这个包。
 * 只有本应用调用的成员; 事件写进日志, 不连任何服务器。
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AppLog {

    static final String TAG = "AppLog";
    // 本进程内生成一次的 OAID
    private static final String OAID = UUID.randomUUID().toString();
    private static boolean started;
    private static IOaidObserver oaidObserver;

    public static synchronized void init(Context context, InitConfig config) {
        Log.i(TAG, "init appId=" + config.getAid() + " channel=" + config.getChannel());
        started = true;
        if (oaidObserver != null) {
            // Unlike the real SDK, which obtains the device's OAID, this stub gives the observer
            // its random value, synchronously inside init.
            oaidObserver.onOaidLoaded(new IOaidObserver.Oaid(OAID));
        }
    }

    /** 已经启动过则返回 true */
    public static synchronized boolean manualActivate() {
        return started;
    }

    public static synchronized boolean hasStarted() {
        return started;
    }

    public static synchronized void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
        if (started && observer != null) {
            observer.onOaidLoaded(new IOaidObserver.Oaid(OAID));
        }
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }
}
