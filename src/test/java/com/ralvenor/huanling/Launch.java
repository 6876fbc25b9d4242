/*
 * Builds the activity from the package's launch intent and drives it through create, start, resume
 * and visible. It then prints the WebView's last loaded URL; nothing is asserted, so the test
 * fails only if startup throws.
 */
package com.ralvenor.huanling;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvenor.huanling.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动应用: 像桌面启动器一样打开 WebViewActivity, 打印游戏 WebView 加载的网址。
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent);
        controller.create().start().resume().visible();
        // Runs the tasks queued on the main looper, so a load posted during startup has happened
        // before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewActivity activity = controller.get();
        System.out.println(shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
