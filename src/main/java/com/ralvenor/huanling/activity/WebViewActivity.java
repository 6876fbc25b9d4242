/*
 * Hosts the H5 game in the shared bridge web view, with a second web view for payment pages, and
 * relays messages between the page and native services. onCreate registers for bus events and
 * reports device data, then loads the game URL once the notch height is measured. loadFinish hides
 * the splash and passes saved login data back to the page. Page messages reach DataListener as
 * JSON with a type and param and are routed to WeChat login or binding, report calls, the
 * clipboard, screenshots and account-image saving. Device ids are cached in static fields and
 * preferences by setIMEI, which every report call runs first.
 */
package com.ralvenor.huanling.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.applog.GameReportHelper;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.application.EventBusEvent;
import com.ralvenor.huanling.application.MyApplication;
import com.ralvenor.huanling.application.UpSdkData;
import com.ralvenor.huanling.http.HttpRequestFactory;
import com.ralvenor.huanling.utils.ISBangs;
import com.ralvenor.huanling.utils.MacUtil;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.huanling.utils.RuntimePermissionRequest;
import com.ralvenor.huanling.utils.ScreenShotUtils;
import com.ralvenor.huanling.utils.SystemUtil;
import com.ralvenor.huanling.utils.ToastUtils;
import com.ralvenor.huanling.utils.oaid.OaIdUtil;
import com.ralvenor.tzlibrary.View.IMyBridgeWebViewListener;
import com.ralvenor.tzlibrary.View.IMyWebViewListener;
import com.ralvenor.tzlibrary.View.MyWebView;
import com.ralvenor.tzlibrary.utils.ImgValues;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements IMyBridgeWebViewListener, IMyWebViewListener, SystemUtil.IImgSaveLisener {
    private RelativeLayout errorShow;
    private FrameLayout webSplash;
    private MyWebView payWebview;
    private IWXAPI api;

    @Override
    public int getLayoutId() {
        // getLayoutId runs inside BaseActivity.onCreate before initViews, so the API object exists
        // before any page message can reach sendWx.
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        api.registerApp(Constants.WX_APP_ID);
        return R.layout.activity_web_view;
    }

    @Override
    public void initViews() {
        // Set before the first updateReq, so setIMEI can pass this activity to the OAID lookup.
        MyApplication.curContext = this;
        webSplash = findViewById(R.id.web_splash);
        payWebview = findViewById(R.id.pay_webview);
        myWebview = findViewById(R.id.webview);
        errorShow = findViewById(R.id.web_error_ll);
        loadIng = findViewById(R.id.loading);
        // The error panel starts hidden; loadErrorListener shows it when the connection is lost or
        // aborted.
        errorShow.setVisibility(View.INVISIBLE);
        myWebview.setiMyBridgeWebViewListener(this);
        payWebview.setListener(this);
        payWebview.getSettings().setJavaScriptEnabled(true);
        myWebview.getSettings().setJavaScriptEnabled(true);
        findViewById(R.id.web_error_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error text brings back the splash and reloads the game; loadFinish
                // hides the splash again.
                webSplash.setVisibility(View.VISIBLE);
                errorShow.setVisibility(View.INVISIBLE);
                myWebview.reload();
            }
        });

        updateReq(722);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initViews, so the views that onMessage touches exist
        // before any event can arrive.
        EventBus.getDefault().register(this);

        // These first reports run before the phone-state permission is answered; getIMEI runs
        // initSdks and updateGGInfo again once the answer arrives.
        initSdks();
        updateGGInfo();
        keyboardListener();
        ImgValues.readAssetsTxt(this);
        // 上报设备信息
        updateInfo();

        // 获取刘海屏高度
        ISBangs.nochHeight(this, new ISBangs.INochHeightListener() {
            @Override
            public void Height(int notchHeight) {
                notch_height = notchHeight;
                // 加载网页模版
                loadWebUrl();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 1 matches the startup request in BaseActivity. Only the first permission name is
        // checked, and READ_PHONE_STATE is first in START_PERMISSIONS, so getIMEI runs on any
        // answer and checks the grant itself. Code 99 results are forwarded to
        // RuntimePermissionRequest.
        switch (requestCode) {
            case 1:
                if (permissions == null) {
                    return;
                }
                if (permissions.length == 0) {
                    return;
                }

                if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                    updateReq(730);
                    getIMEI();
                }
                break;
            case REQUEST_CODE_PERMISSIONS_REQUEST:
                RuntimePermissionRequest.invokeOnRequestPermissionsResultCallback(permissions, grantResults);
                break;
        }
    }

    private void initSdks(){
        updateReq(731);
        UpSdkData.touTiaoInit(this);
    }

    /**
     * True only between a bind request from the page (report type 4) and the next WeChat code, so
     * onMessage knows whether to call the page's bind callback or its login callback.
     */
    private boolean isBingWx = false;
    private void sendWx() {
        updateReq(761);
        // If the app is not installed, any pending bind is cancelled and a toast is shown instead
        // of sending the request.
        if (!api.isWXAppInstalled()) {
            updateReq(762);
            isBingWx = false;
            ToastUtils.show("您的设备未安装微信客户端");
            return;
        }
        // The result comes back through WXEntryActivity, which posts the code or an error event to
        // onMessage.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    public void ToastListener(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void LogListener(String msg) {
    }

    /**
     * Strings that mention the WeChat login path or the WeChat open platform address start login
     * directly. Anything else is parsed as JSON, and input that is not valid JSON is only printed.
     */
    @Override
    public void DataListener(String msg) {
        Logger.i("H5---->" + msg);
        if (msg.contains("login/wechat") || msg.contains("https://open.weixin.qq.com")) {
            sendWx();
        } else {
            try {
                JSONObject origObject = new JSONObject(msg);
                String keyType = origObject.optString("type", "");
                String keyParam = origObject.optString("param", "");
                // param may be a plain string, read into keyParam, or an object. When it is not an
                // object, an empty one is used, so the nested fields fall back to their defaults:
                // price becomes 1 and the others become empty.
                JSONObject jsonParam = origObject.optJSONObject("param");
                if (jsonParam == null) {
                    jsonParam = new JSONObject();
                }
                String account = jsonParam.optString("acc", "");
                String pwd = jsonParam.optString("pwd", "");
                String paramType = jsonParam.optString("type", "");
                String role = jsonParam.optString("data", "");
                int price = jsonParam.optInt("price", 1);
                if ("wxLogin".equals(keyType)) {
                    // A second tap within 1.5 s is dropped, with the web view's tag holding the
                    // last time.
                    if (!isFastMultiClick(myWebview)) {
                        sendWx();
                    }
                } else if ("actionLogin".equals(keyType)) {
                    UpSdkData.onLogin(keyParam);
                } else if ("actionRegister".equals(keyType)) {
                    UpSdkData.onRegister(keyParam);
                } else if ("actionPay".equals(keyType)) {
                    // 支付
                    UpSdkData.onPay(role, price);
                } else if ("actionLoginData".equals(keyType)) {
                    // 保存账号登录数据
                    Preferences.getPrefer().putString("LOGIN_DATA", keyParam);
                } else if ("actionScreenShot".equals(keyType)) {
                    ScreenShotUtils.shotPermission(this);
                } else if ("actionCopy".equals(keyType)) {
                    // 复制到剪贴板
                    saveDataToClip(keyParam);
                } else if ("actionPayFun".equals(keyType)) {
                    // 支付页面
                    if (paramType.equals("2")) {
                        // Reached only when param.type is 2; other actionPayFun types do nothing.
                        String keyPayUrl = jsonParam.optString("url", "");
                        payWebview.loadUrl(keyPayUrl);
                    }
                } else if ("actionReport".equals(keyType)) {
                    // param 里面的type 是上报类型  1：上报注册  2：上报登录  3：上报支付  4：绑定微信
                    // param 里面的data是上报需要的数据，里面前端保存的json
                    // param 里面的price是上报的价格
                    switch (paramType) {
                        case "1":
                            Logger.i("打包数据确认7-->上报注册");
                            UpSdkData.onRegister(role);
                            break;
                        case "2":
                            Logger.i("打包数据确认8-->上报登录");
                            UpSdkData.onLogin(role);
                            break;
                        case "3":
                            Logger.i("打包数据确认9-->上报支付--"+price);
                            UpSdkData.onPay(role, price);
                            break;
                        case "4":
                            // The flag is set before sending so the returned code goes to the bind
                            // callback; unknown report types match no case and do nothing.
                            isBingWx = true;
                            sendWx();
                            // 绑定微信
                            break;
                    }
                } else if ("saveAccount".equals(keyType)) {
                    // Draws the account and password onto the acc_pwd image in a background task;
                    // this activity is the listener, and its savePath handles the resulting file
                    // path.
                    SystemUtil.ImgTask task = new SystemUtil.ImgTask(getApplicationContext(), R.drawable.acc_pwd, account, pwd);
                    task.setListener(this);
                    task.execute();
                    // 保存账号
                } else if ("reportRoleInfo".equals(keyType)) {
                    // 开始下载资源
                    startDownResources();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void loadErrorListener(String msg) {
        // Step 753 is reported for every load error, but only a disconnected or aborted connection
        // shows the error panel, and only while it is hidden.
        updateReq(753);
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("net::ERR_INTERNET_DISCONNECTED") || msg.equals("net::ERR_CONNECTION_ABORTED")) {
                if (errorShow.getVisibility() == View.VISIBLE) {
                    return;
                }
                errorShow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back does nothing, so the back key cannot close the game.
     */
    @Override
    public void onBackPressed() {
    }

    protected void saveDataToClip(String data) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", data);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops bus events from reaching this activity once its web views are
        // destroyed.
        EventBus.getDefault().unregister(this);
        destroyWebView();
    }

    /**
     * Delivered on the main thread because the handlers call loadUrl on the web view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusEvent eventBusEvent) {
        switch (eventBusEvent.what) {
            case EventBusEvent.EVENT_WX_CODE:
                GameReportHelper.onEventRegister("wechat", true);
                hideBottomUIMenu();
                String code = (String) eventBusEvent.obj;
                if (isBingWx) {
                    // 绑定微信
                    String bindStr = code + " "+ Constants.WX_APP_ID;
                    myWebview.loadUrl("javascript:wxBindCallBack('" + bindStr + "')");
                    isBingWx = false;
                    updateReq(768);
                } else {
                    // 登录回调
                    myWebview.loadUrl("javascript:wxLoginCallBack('" + code + "')");
                    updateReq(764);
                }

                break;
            case EventBusEvent.EVENT_WX_AUTH_DENIED:
                updateReq(765);
                break;
            case EventBusEvent.EVENT_WX_USER_CANCEL:
                updateReq(766);
                break;
            case EventBusEvent.EVENT_WX_ERROR:
                updateReq(767);
                break;
        }
    }

    /**
     * Called after each page load. It sends the saved LOGIN_DATA to the page's callback, escaping
     * backslashes first and then single quotes so the string stays a valid JavaScript literal; for
     * example, it's becomes it\'s. If nothing is saved, it only hides the system bars again.
     */
    public void toJsSaveLogin() {
        if (myWebview == null) {
            return;
        }
        String loginData = Preferences.getPrefer().getString("LOGIN_DATA", "");
        if (!TextUtils.isEmpty(loginData)) {
            myWebview.loadUrl("javascript:getLoginDataCallBack('" + loginData.replace("\\", "\\\\").replace("'", "\\'") + "')");
        } else {
            hideBottomUIMenu();
        }
    }

    /**
     * Static so they are shared by all instances and by the static updateReq; they are mirrored in
     * preferences so they survive restarts.
     */
    private static String uuid = "";
    public static String imei = "";
    private static String mac;
    private static String oaid;
    private static String oaid_two;
    private static String ua;
    /**
     * Synchronized on the class, so concurrent callers fill the shared id fields one at a time
     * before sending the step.
     */
    public synchronized static void updateReq(int step) {
        setIMEI();
        HttpRequestFactory.updateReq(ext, uuid, step, null);
    }

    private void updateInfo() {
        setIMEI();
        HttpRequestFactory.updateInfo(
                imei,
                ext,
                uuid,
                null
        );
    }
    private void updateGGInfo() {
        setIMEI();
        HttpRequestFactory.upGGData(
                imei,
                uuid,
                oaid_two,
                oaid,
                mac,
                ext, ua);
    }
    /**
     * Fills each id lazily: from memory first, then preferences, then a fresh source. A missing
     * ext becomes the current millis followed by a random number below 6666666, e.g. 1000 and 42
     * give 100042, and is saved. imei is only read from preferences here. uuid falls back to the
     * Android id and is always saved, while mac and ua are saved only when non-empty.
     */
    private static void setIMEI() {
        if (TextUtils.isEmpty(ext)) {
            ext = Preferences.getPrefer().getString("EXT","");
        }
        if (TextUtils.isEmpty(ext)) {
            Random rand = new Random();
            ext = String.valueOf(System.currentTimeMillis()) + String.valueOf(rand.nextInt(6666666)) ;
            Preferences.getPrefer().putString("EXT", ext);
        }
        // 手机IMEI
        if (TextUtils.isEmpty(imei)) {
            imei = Preferences.getPrefer().getString("IMEI", "");
        }

        if (TextUtils.isEmpty(uuid)) {
            uuid = Preferences.getPrefer().getString("UUID","");
        }

        if (TextUtils.isEmpty(uuid)) {
            uuid = SystemUtil.getAndroidId(MyApplication.getAppContext());
            Preferences.getPrefer().putString("UUID", uuid);
        }

        // 获取手机mac
        if (TextUtils.isEmpty(mac)) {
            mac = Preferences.getPrefer().getString("MAC","");
        }
        if (TextUtils.isEmpty(mac)) {
            mac = MacUtil.getMac(MyApplication.getAppContext());
            if (!TextUtils.isEmpty(mac)) {
                Preferences.getPrefer().putString("MAC",mac);
            }
        }
        // oaid
        if (TextUtils.isEmpty(oaid)) {
            oaid = Preferences.getPrefer().getString("OAID", "");
        }

        // getOaid's result is not assigned here, so oaid stays empty for this call.
        if (TextUtils.isEmpty(oaid)) {
            if (MyApplication.curContext != null) {
                OaIdUtil.getOaid(MyApplication.curContext);
            }
        }
        // oaid_two is only read from preferences; this class never writes it.
        if (TextUtils.isEmpty(oaid_two)) {
            oaid_two = Preferences.getPrefer().getString("OAID_TWO", "");
        }

        // 获取手机ua
        if (TextUtils.isEmpty(ua)) {
            ua = Preferences.getPrefer().getString("UA", "");
        }
        if (TextUtils.isEmpty(ua)) {
            // The user agent can only be read once the shared web view exists, so early calls
            // leave ua empty and try again on the next call.
            if (myWebview != null) {
                ua = myWebview.getSettings().getUserAgentString();
                if (!TextUtils.isEmpty(ua)) {
                    Preferences.getPrefer().putString("UA", ua);
                }
            }
        }
    }
    /**
     * Builds the game URL with the platform, app and channel ids, the notch height, a fixed bottom
     * height of 0, the device model, the OS version and the CPU name. The uuid parameter prefers
     * ext, which earlier report calls have already filled, and falls back to the Android id.
     */
    private void loadWebUrl() {
        updateReq(751);
        String url = Constants.WEB_GAME_URL;
        Uri.Builder builder = Uri.parse(url).buildUpon();

        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("app_id", Constants.APP_ID);
        builder.appendQueryParameter("channel_id", Constants.CHANNEL_ID);
        builder.appendQueryParameter("notch_height", String.valueOf(notch_height));
        builder.appendQueryParameter("bottom_height", "0");
        if (!TextUtils.isEmpty(ext)) {
            builder.appendQueryParameter("uuid", ext);
        } else {
            builder.appendQueryParameter("uuid", uuid);
        }
        builder.appendQueryParameter("phone_model", SystemUtil.getSystemModel());
        builder.appendQueryParameter("sys_ver", SystemUtil.getSystemVersion());

        String cpuName = SystemUtil.getCpuName();
        if (TextUtils.isEmpty(cpuName)) {
            builder.appendQueryParameter("cpu_name", "");
        } else {
            // Spaces are removed from the CPU name, so "ARM v8" becomes "ARMv8".
            builder.appendQueryParameter("cpu_name", cpuName.replaceAll(" ", ""));
        }
        url = builder.toString();
        Logger.i("打包数据确认3-->load url start--" + url);
        Logger.i("打包数据确认4-->游戏Id--" + Constants.APP_ID);
        Logger.i("打包数据确认5-->CPS_ID--" + Constants.CHANNEL_ID);
        // 加载正式网址
        webSplash.setVisibility(View.VISIBLE);

        // If the web view has already been destroyed, step 754 is reported instead of loading.
        if (myWebview != null) {
            myWebview.loadUrl(url);
        } else {
            updateReq(754);
        }
    }

    @Override
    public void loadFinish(String msg) {
        Logger.i("打包数据确认6-->load url end-->" + msg);
        webSplash.setVisibility(View.GONE);
        toJsSaveLogin();
        updateReq(752);
    }

    /**
     * Blanks and clears the shared web view before destroying it, then nulls the static field so
     * the BaseActivity lifecycle hooks and toJsSaveLogin skip it afterwards.
     */
    public void destroyWebView() {
        if (myWebview != null) {
            myWebview.clearHistory();
            myWebview.clearCache(true);
            myWebview.loadUrl("about:blank");
            myWebview.freeMemory();
            myWebview.pauseTimers();
            myWebview.destroy();
            myWebview = null;
        }
        payWebview.destroy();
    }

    /**
     * With the permission granted, the IMEI is read through getDeviceId below API 26, or by
     * reflection on getImei from API 26, and stored in memory and preferences. A failure or a
     * denied permission leaves imei empty. Either way, the SDK init and device report run again
     * with whatever was found.
     */
    private void getIMEI() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(
                    TELEPHONY_SERVICE);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    imei = telephonyManager.getDeviceId();
                } else {
                    java.lang.reflect.Method method = telephonyManager.getClass().getMethod("getImei");
                    imei = (String) method.invoke(telephonyManager);
                }
                Preferences.getPrefer().putString("IMEI", imei);
            } catch (Exception e) {
                imei = "";
            }
        } else {
            updateReq(732);
            imei = "";
        }
        // 提交数据
        initSdks();
        updateGGInfo();
    }

    @Override
    public void savePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The media scanner broadcast makes the saved image show up in the gallery; an empty path
        // means nothing was saved, so no toast is shown.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

        ToastUtils.showSafely("账号密码已截屏保存到相册!");
    }
}
