/*
 * Static hooks that report registration, login and payment to the Toutiao AppLog SDK when
 * Constants.isTouTiao is set, and pass a fixed code to WebViewActivity.updateReq whether or not
 * the SDK is on. touTiaoInit configures and starts AppLog and stores the OAID once it arrives.
 * BuglyInit starts crash reporting with the configured app id.
 */
package com.ralvenor.huanling.application;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.ralvenor.huanling.activity.WebViewActivity;
import com.ralvenor.huanling.utils.Preferences;

public class UpSdkData {

    public static void onRegister(String accountId) {
        if(Constants.isTouTiao) {
            GameReportHelper.onEventRegister("accountId:"+accountId, true);
        }
        WebViewActivity.updateReq(771);
    }

    public static void onLogin(String accountId) {
        if(Constants.isTouTiao) {
            GameReportHelper.onEventLogin("accountId:" + accountId, true);
        }
        WebViewActivity.updateReq(772);
    }

    public static void onPay(String accountId, int price) {
        // A price of 0 or less returns before both the purchase report and updateReq(773).
        if(price < 1) return;
        if(Constants.isTouTiao) {
            GameReportHelper.onEventPurchase("tz", "t", "014", 1, "wechat", "¥", true, price);
        }
        WebViewActivity.updateReq(773);
    }


    public static void BuglyInit(Context context) {
        WebViewActivity.updateReq(700);
        CrashReport.initCrashReport(context, Constants.BUGLY_APPID, false);
    }

    public static void touTiaoInit(Context context) {
        if (!Constants.isTouTiao) {
            Logger.i("打包数据确认1-->头条《没有》初始化");
            return;
        }
        // Skips all setup, including the OAID observer, when AppLog.manualActivate() returns true.
        if (AppLog.manualActivate()) {return;}
        // 第二个参数为渠道名
        InitConfig config = new InitConfig(String.valueOf(Constants.TOUTIAO_APP_ID), Constants.CHANNEL_ID);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(false);
        // 初始化APP参数
        config.setAutoStart(true);
        AppLog.init(context, config);
        WebViewActivity.updateReq(733);
        if (AppLog.hasStarted()) {Logger.i("打包数据确认1-->头条初始化完成");}
        // Saves the OAID under OAID_TWO only when it is non-empty, so an empty result leaves any
        // earlier stored value in place.
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid oaid) {
                String data = oaid.id;
                if (TextUtils.isEmpty(data)) {return;}
                Preferences.getPrefer().putString("OAID_TWO",data);
            }
        });
    }

}
