/*
 * Application subclass that sets up process-wide state at start. It keeps the application context
 * in a static field, installs a logger adapter, loads Constants, lets a channel id taken from the
 * clipboard override the configured one, and starts crash reporting. Other classes read the
 * contexts and a main-thread Handler through its static getters. curContext is never assigned
 * here; it is a public field, and getCurContext returns whatever was last stored in it.
 */
package com.ralvenor.huanling.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.huanling.utils.SystemUtil;

public class MyApplication extends Application {

    private static   Context appContext ;
    public  static   Context curContext ;
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs JLibrary.InitEntry with the base context as soon as it is attached, before
        // onCreate.
        JLibrary.InitEntry(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext must be set first because Constants.init reads it through getAppContext.
        // initCpsId must follow Constants.init so that a saved or clipboard channel id overrides
        // the configured CHANNEL_ID, and BuglyInit needs BUGLY_APPID already loaded.
        appContext = getApplicationContext();
        initLogger();
        Constants.init();
        initCpsId();
        UpSdkData.BuglyInit(getApplicationContext());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getCurContext() {
        return curContext;
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    /**
     * 记录 CpsId 全局生效
     */
    private void initCpsId() {
        // The clipboard is read once and the result is remembered. With no saved value, text such
        // as "ab xmsy_cps:42" sets CHANNEL_ID to "42" and saves it. Text without the marker saves
        // "over", so later launches never check the clipboard again and keep the configured id. A
        // saved id other than "over" replaces CHANNEL_ID on every later start.
        String copyCpsId = SystemUtil.getClipeBoardContent(this);
        String savedCpsId = Preferences.getPrefer().getString("COPY_CPS_ID", "");
        if(TextUtils.isEmpty(savedCpsId)) {
            if(copyCpsId.contains("xmsy_cps:")) {
                Constants.CHANNEL_ID = copyCpsId.substring(copyCpsId.indexOf("xmsy_cps:")+"xmsy_cps:".length(),copyCpsId.length());
                Preferences.getPrefer().putString("COPY_CPS_ID", Constants.CHANNEL_ID);
            } else {
                Preferences.getPrefer().putString("COPY_CPS_ID","over");
            }
        } else if(!"over".equals(savedCpsId)){
            Constants.CHANNEL_ID = savedCpsId;
        }
    }

    private void initLogger() {
        FormatStrategy formatStrategy = PrettyFormatStrategy
                .newBuilder()
                .showThreadInfo(false)
                .methodCount(2)
                .methodOffset(7)
                .tag("TZ")
                .build();

        // isLoggable always returns false, so this adapter prints nothing at any priority.
        AndroidLogAdapter androidLogAdapter = new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        };

        Logger.addLogAdapter(androidLogAdapter);
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                // 线程优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 内存中不缓存同一图片的多种尺寸
                .denyCacheImageMultipleSizesInMemory()
                // 缓存使用MD5
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
