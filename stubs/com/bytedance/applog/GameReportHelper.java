/*
 * 替身: 字节跳动 AppLog 的游戏事件上报, 事件只写进日志。
 */
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(AppLog.TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        Log.i(AppLog.TAG, "login method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(AppLog.TAG, "purchase " + contentType + " " + contentName + " " + contentId + " x" + contentNumber
                + " " + paymentChannel + " " + currency + currencyAmount + " success=" + isSuccess);
    }
}
