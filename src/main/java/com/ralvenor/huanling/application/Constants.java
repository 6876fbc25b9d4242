/*
 * Holds app-wide configuration in mutable static fields, filled once by init from per-key lookups
 * through SystemUtil on the application context. Until init runs, the strings are empty,
 * TOUTIAO_APP_ID is 0 and the flags are false.
 */
package com.ralvenor.huanling.application;

import com.ralvenor.huanling.utils.SystemUtil;

public class Constants {

    public static String APP_ID = "";
    public static String CHANNEL_ID = "";
    public static String WEB_GAME_URL = "";
    public static String WX_APP_ID = "";
    public static int TOUTIAO_APP_ID;
    public static boolean isTouTiao;
    public static boolean playAndDown;



    public static String BUGLY_APPID = "";


    public static void init(){
        WEB_GAME_URL = SystemUtil.getGameUrl(MyApplication.getAppContext());
        CHANNEL_ID =  SystemUtil.getCpsId(MyApplication.getAppContext());
        WX_APP_ID = SystemUtil.getId(MyApplication.getAppContext(), "WX_APP_ID");
        APP_ID = SystemUtil.getId(MyApplication.getAppContext(), "APP_ID");
        // Integer.parseInt throws NumberFormatException if the looked-up value is not a decimal
        // integer, which aborts init before the later fields are set.
        TOUTIAO_APP_ID = Integer.parseInt(SystemUtil.getId(MyApplication.getAppContext(), "TOUTIAO_APP_ID"));
        isTouTiao = Boolean.parseBoolean(SystemUtil.getId(MyApplication.getAppContext(), "isTT"));
        BUGLY_APPID = SystemUtil.getId(MyApplication.getAppContext(), "BUGLY_APP_ID");
        playAndDown = Boolean.parseBoolean(SystemUtil.getId(MyApplication.getAppContext(), "playAndDown"));
    }

}
