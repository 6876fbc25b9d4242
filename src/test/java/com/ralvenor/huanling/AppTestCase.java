/*
 * Base class for the Robolectric tests. Before each test it makes AsyncTask work run inline on the
 * calling thread and starts a MockWebServer with TLS on the loopback address, port 443, that
 * answers every request with the current answer field. After each test it shuts the server down
 * and clears the Preferences singleton. Helpers fake connectivity, drain the main looper, launch
 * WebViewActivity, call the page bridge by reflection, and collect recorded requests into one
 * running list shared by received, request and sentStep.
 */
package com.ralvenor.huanling;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.ralvenor.huanling.activity.WebViewActivity;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.tzlibrary.View.MyBridgeWebView;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试公共部分: SDK 服务器 (sdk.gamestudio.example 经 hosts 指向本机 443 端口, 证书 sdk.p12 由 argLine 设为信任), 每个测试新的 Preferences, AsyncTask 同步执行
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected MockWebServer server = new MockWebServer();
    /** 服务器的回答 */
    protected volatile MockResponse answer = new MockResponse().setBody("{}");
    /**
     * Holds "path body" strings for every request drained so far. It is only appended to during a
     * test, so sentStep also sees steps from earlier calls.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Inline execution runs doInBackground synchronously on whichever thread calls execute.
        // Results posted to the main looper still need idle() to run.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer;
            }
        });
        // The PKCS12 store supplies the server's key and certificate. Only key managers are passed
        // because this context serves the server side.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("src/test/resources/sdk.p12"), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        // With protocol negotiation off, no ALPN is offered and connections stay on HTTP/1.1.
        server.setProtocolNegotiationEnabled(false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // 下一个测试的 MyApplication.onCreate 也要用新的 Preferences
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
    }

    /** 当前网络, type 小于 0 为没有网络 */
    protected void network(int type, int subtype, String typeName) {
        NetworkInfo info = null;
        // A null NetworkInfo makes the connectivity manager report no active network.
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                    NetworkInfo.State.CONNECTED);
            // The type name is written into the field directly so getTypeName returns the given
            // text, such as "WIFI" or "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    protected static void idle() {
        // Runs every task already queued on the paused main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected WebViewActivity activity;
    protected WebView webView;

    protected void start() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // work those steps posted.
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        idle();
        webView = (WebView) activity.findViewById(R.id.webview);
    }

    /** 网页经 JS 接口发消息 */
    protected void page(String method, String msg) throws Exception {
        // The bridge is found under JS_NAME and the named method is invoked by reflection.
        // setAccessible is needed because JsBridge is a private inner class, so its public methods
        // cannot otherwise be invoked from here. The trailing idle() runs the main-thread post
        // that toListener makes.
        Object bridge = shadowOf(webView).getJavascriptInterface(MyBridgeWebView.JS_NAME);
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, msg);
        idle();
    }

    /** 到目前为止服务器收到的请求: "路径 表单" */
    protected String received() throws InterruptedException {
        RecordedRequest request;
        // Each poll waits up to 400 ms, so the method returns only after a 400 ms gap with no
        // request. Every call therefore costs at least that long.
        while ((request = server.takeRequest(400, TimeUnit.MILLISECONDS)) != null) {
            received.add(request.getPath() + " " + request.getBody().readUtf8());
        }
        idle();
        return received.toString();
    }

    /** 等到服务器收到这个路径的请求 */
    protected RecordedRequest request(String path) throws InterruptedException {
        RecordedRequest request;
        // Requests for other paths are kept in the shared list. The matching request is returned
        // but not added to the list. null comes back after 2 seconds with nothing new.
        while ((request = server.takeRequest(2, TimeUnit.SECONDS)) != null && !path.equals(request.getPath())) {
            received.add(request.getPath() + " " + request.getBody().readUtf8());
        }
        return request;
    }

    protected boolean sentStep(int step) throws InterruptedException {
        // The trailing & keeps step 70 from matching "button_id=700&", and it requires button_id
        // not to be the last form field.
        return received().contains("button_id=" + step + "&");
    }
}
