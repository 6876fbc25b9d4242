/*
 * Robolectric tests of WebViewActivity as the game screen. They cover the start URL and window
 * flags, the splash and error panels, page bridge messages and the server steps they report, the
 * WeChat login round trip, and payment-scheme handling in the pay WebView. They also cover
 * lifecycle, AppLog start-up, keyboard-driven layout, saving the account image, the storage
 * permission flow and device identifier collection. Three private helpers script outside actors.
 * wxAnswer delivers an auth response through the SDK's own message path. answerPermissions answers
 * the permission request the activity made most recently. installWeChat registers the client
 * package so the app treats it as installed.
 */
package com.ralvenor.huanling;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ralvenor.huanling.activity.WXEntryActivity;
import com.ralvenor.huanling.activity.WebViewActivity;
import com.ralvenor.huanling.application.UpSdkData;
import com.ralvenor.huanling.utils.MacUtil;
import com.ralvenor.huanling.utils.Preferences;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameScreenTest extends AppTestCase {

    /** 微信把授权结果发回本应用的 .wxapi.WXEntryActivity */
    private void wxAnswer(int errCode, String code) {
        // The response is flattened into a bundle and sent with MMessageActV2.send, which starts
        // the target activity. The test takes that intent, adds the message token extra, and
        // creates WXEntryActivity with it, as the client app would.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
        idle();
    }

    /** 用户在系统权限框里回答 */
    private void answerPermissions(int result) {
        // Every requested name gets the same result. Names are granted in the shadow application
        // only on PERMISSION_GRANTED, so later checkSelfPermission calls agree. Idling 300 ms of
        // main-looper time lets delayed follow-up work run.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void loadsGameUrlUnderSplashThenHandsLoginDataToPage() throws Exception {
        // Login data stored before start is expected back in the page through getLoginDataCallBack
        // once loading finishes.
        Preferences.getPrefer().putString("LOGIN_DATA", "{\"acc\":\"a1\"}");
        start();
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("h5.gamestudio.example", url.getHost());
        assertEquals("android", url.getQueryParameter("platform"));
        assertEquals("1001", url.getQueryParameter("app_id"));
        // Both heights are 0 under the default Robolectric display, which has no cutout.
        assertEquals("0", url.getQueryParameter("notch_height"));
        assertEquals("0", url.getQueryParameter("bottom_height"));
        assertEquals(WebViewActivity.ext, url.getQueryParameter("uuid"));
        assertEquals("robolectric", url.getQueryParameter("phone_model"));
        assertEquals("15", url.getQueryParameter("sys_ver"));
        assertTrue(url.getQueryParameterNames().contains("cpu_name"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_splash).getVisibility());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Finishing the page hides the splash, pushes the stored login data into the page and
        // reports step 752.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.web_splash).getVisibility());
        assertEquals("javascript:getLoginDataCallBack('{\"acc\":\"a1\"}')", shadowOf(webView).getLastLoadedUrl());
        assertTrue(sentStep(752));

        // 8.0 以下也走 https
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to N_MR1 only around start() and restored in finally, so later code
        // and tests see the real value. The loaded URL must still use https.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            start();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("https", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getScheme());
    }

    @Test
    public void offlineErrorShowsPanelAndTappingItRetries() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View panel = activity.findViewById(R.id.web_error_ll);
        // The two errors differ in code and description. Only the second, with the disconnected
        // description, shows the panel and reports step 753.
        client.onReceivedError(webView, -6, "net::ERR_CONNECTION_REFUSED", "https://h5.gamestudio.example/");
        assertEquals(View.INVISIBLE, panel.getVisibility());
        client.onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", "https://h5.gamestudio.example/");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(sentStep(753));

        // After a finished page, tapping the error text hides the panel and shows the splash again
        // while the page reloads.
        client.onPageFinished(webView, "https://h5.gamestudio.example/");
        activity.findViewById(R.id.web_error_text).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_splash).getVisibility());
    }

    @Test
    public void pageMessagesReachTheirHandlers() throws Exception {
        start();
        // Each postMessage body is JSON with a type and a param, where param is either a string or
        // an object.
        page("postMessage", "{\"type\":\"actionLoginData\",\"param\":\"LD1\"}");
        assertEquals("LD1", Preferences.getPrefer().getString("LOGIN_DATA", ""));
        page("postMessage", "{\"type\":\"actionCopy\",\"param\":\"invite-42\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page("postMessage", "{\"type\":\"actionPayFun\",\"param\":{\"type\":\"2\",\"url\":\"https://pay.gamestudio.example/p\"}}");
        assertEquals("https://pay.gamestudio.example/p",
                shadowOf((WebView) activity.findViewById(R.id.pay_webview)).getLastLoadedUrl());
        page("showToast", "来自网页");
        assertEquals("来自网页", ShadowToast.getTextOfLatestToast());
        page("showLog", "log");
        // A log message and a non-JSON message must be handled without throwing; nothing is
        // asserted for them.
        page("postMessage", "not json");

        // actionReport types 1 and 2 report steps 771 and 772, and actionPay reports 773.
        page("postMessage", "{\"type\":\"actionReport\",\"param\":{\"type\":\"1\",\"data\":\"r\"}}");
        assertTrue(sentStep(771));
        page("postMessage", "{\"type\":\"actionReport\",\"param\":{\"type\":\"2\",\"data\":\"r\"}}");
        assertTrue(sentStep(772));
        page("postMessage", "{\"type\":\"actionPay\",\"param\":{\"data\":\"r\",\"price\":6}}");
        assertTrue(sentStep(773));
    }

    @Test
    public void weChatLoginSendsAuthRequestAndHandsCodeToPage() throws Exception {
        start();
        // Clearing the queue ensures the getNextStartedActivity checks below see only starts
        // caused by this test.
        shadowOf(app).clearNextStartedActivities();
        // With the client not installed, a login URL message gives the not-installed toast and
        // step 762.
        page("postMessage", "https://gamestudio.example/login/wechat");
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(sentStep(762));

        installWeChat();
        page("postMessage", "https://open.weixin.qq.com/connect?x=1");
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Between the previous check and the one after these two messages, exactly one more start
        // to the client package is queued, even though wxLogin is sent twice.
        page("postMessage", "{\"type\":\"wxLogin\"}");
        page("postMessage", "{\"type\":\"wxLogin\"}");
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // An OK code after wxLogin goes to wxLoginCallBack and reports step 764. After
        // actionReport type 4, the next code goes to wxBindCallBack with the app id appended and
        // reports step 768.
        wxAnswer(BaseResp.ErrCode.ERR_OK, "CODE1");
        assertEquals("javascript:wxLoginCallBack('CODE1')", shadowOf(webView).getLastLoadedUrl());
        assertTrue(sentStep(764));
        page("postMessage", "{\"type\":\"actionReport\",\"param\":{\"type\":\"4\"}}");
        // Takes the activity the bind request started off the queue.
        shadowOf(app).getNextStartedActivity();
        wxAnswer(BaseResp.ErrCode.ERR_OK, "CODE2");
        assertEquals("javascript:wxBindCallBack('CODE2 wx0000000000000000')", shadowOf(webView).getLastLoadedUrl());
        assertTrue(sentStep(768));
        // Denied, cancelled and send-failed answers report steps 765, 766 and 767 in turn.
        wxAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertTrue(sentStep(765));
        wxAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(sentStep(766));
        wxAnswer(BaseResp.ErrCode.ERR_SENT_FAILED, null);
        assertTrue(sentStep(767));
    }

    @Test
    public void payPageOpensPaymentAppOrSaysItIsMissing() {
        start();
        WebView pay = (WebView) activity.findViewById(R.id.pay_webview);
        WebViewClient client = shadowOf(pay).getWebViewClient();
        // With activity checking on, startActivity throws when nothing resolves the intent, which
        // is how the missing payment client is detected.
        shadowOf(app).checkActivities(true);
        // https pages stay in the pay WebView (false); other schemes are taken over (true).
        assertFalse(client.shouldOverrideUrlLoading(pay, "https://pay.gamestudio.example/p"));
        assertTrue(client.shouldOverrideUrlLoading(pay, "alipays://platformapi/startapp?x=1"));
        assertEquals("您的设备未安装对应的支付客户端", ShadowToast.getTextOfLatestToast());

        Intent wx = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?x=1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mm";
        info.activityInfo.name = "PayActivity";
        // Registering a resolver for this exact intent makes the scheme resolvable, so the
        // activity starts with the URL as its data.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(wx, info);
        assertTrue(client.shouldOverrideUrlLoading(pay, "weixin://wap/pay?x=1"));
        assertEquals("weixin://wap/pay?x=1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pauseResumeBackAndDestroy() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        idle();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webview);
        // setup() resumes the activity, which must resume the WebView. pause() must pause it.
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        // Back does not finish the activity. After stop and destroy, the activity is unregistered
        // from EventBus and the WebView has loaded about:blank.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        controller.stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void touTiaoIsSetUpOnceAndGivesOaid() throws Exception {
        // Resetting AppLog's started flag lets this start perform a fresh AppLog setup.
        ReflectionHelpers.setStaticField(AppLog.class, "started", false);
        start();
        assertTrue(AppLog.hasStarted());
        assertFalse(Preferences.getPrefer().getString("OAID_TWO", "").isEmpty());
        // A second touTiaoInit must not report step 733 again. Equal first and last positions mean
        // it appears exactly once.
        UpSdkData.touTiaoInit(app);
        String sent = received();
        assertEquals(sent.indexOf("button_id=733&"), sent.lastIndexOf("button_id=733&"));
        assertTrue(sent.contains("button_id=733&"));
    }

    @Test
    public void keyboardShowsBarsAndResizesContent() {
        start();
        View decor = activity.getWindow().getDecorView();
        View child = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int full = decor.getHeight();
        // Halving the display height shrinks the visible frame by more than a quarter of the root
        // height, so the keyboard counts as shown. System bars become visible, and the content
        // child's height is set to the frame height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full / 2);
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.height(), child.getLayoutParams().height);

        // Restoring the full height counts as the keyboard hidden: navigation is hidden again, and
        // the child height again follows the frame.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full);
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        child.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.height(), child.getLayoutParams().height);
    }

    @Test
    public void saveAccountDrawsImageIntoGallery() throws Exception {
        start();
        page("postMessage", "{\"type\":\"saveAccount\",\"param\":{\"acc\":\"u1\",\"pwd\":\"p1\"}}");
        // ImgTask runs inline and page() idles, so the media-scan broadcast for the saved file is
        // already the latest one when checked.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        assertEquals("账号密码已截屏保存到相册!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenShotAsksStoragePermissionFirst() throws Exception {
        start();
        // The first answer covers the phone-state request that start() makes; only after it does
        // the screenshot ask for storage.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        page("postMessage", "{\"type\":\"actionScreenShot\"}");
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("没有存储权限,截屏失败", ShadowToast.getTextOfLatestToast());

        // When a rationale should be shown, a dialog comes first. Its positive button leads to a
        // new request, and granting it saves the screenshot.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        page("postMessage", "{\"type\":\"actionScreenShot\"}");
        android.app.Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("保存截图需要存储权限",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals("截屏已保存到相册!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceIdentifiersAreRememberedAndReported() throws Exception {
        // Clears the identifiers held in WebViewActivity's static fields so this start collects
        // them again.
        WebViewActivity.ext = "";
        for (String name : new String[]{"imei", "uuid", "mac", "oaid", "oaid_two", "ua"}) {
            ReflectionHelpers.setStaticField(WebViewActivity.class, name, "");
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        start();
        // With phone state denied, steps 730 and 732 are still reported, but no IMEI is stored.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertTrue(sentStep(730));
        assertTrue(sentStep(732));
        assertEquals("", Preferences.getPrefer().getString("IMEI", ""));
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        shadowOf(app).grantPermissions(phone);
        // Calls onRequestPermissionsResult directly with request code 1 after granting, which
        // makes the activity collect and store the identifiers.
        activity.onRequestPermissionsResult(1, phone, new int[]{PackageManager.PERMISSION_GRANTED});

        Preferences prefer = Preferences.getPrefer();
        assertEquals("860000000000001", prefer.getString("IMEI", ""));
        assertEquals("aid-1", prefer.getString("UUID", ""));
        assertEquals(MacUtil.getMac(app), prefer.getString("MAC", ""));
        assertFalse(prefer.getString("EXT", "").isEmpty());
        assertFalse(prefer.getString("OAID", "").isEmpty());
        assertFalse(prefer.getString("UA", "").isEmpty());
        // The tt log form lists imei, an empty idfa, android_id and then oaid_two, in that order.
        assertTrue(received().contains("/v1/log/tt imei=860000000000001&idfa=&android_id=aid-1&oaid_two="));
    }
}
