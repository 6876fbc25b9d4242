package com.ralvenor.huanling;

import android.app.Application;
import android.os.Looper;

import com.ralvenor.huanling.activity.WebViewActivity;
import com.ralvenor.huanling.utils.Preferences;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试公共部分: SDK 服务器 (sdk.gamestudio.example 经 hosts 指向本机 80 端口), 新的 Preferences, AsyncTask 同步执行
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected MockWebServer server = new MockWebServer();
    /** 服务器的回答 */
    protected volatile MockResponse answer = new MockResponse().setBody("{}");
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUpApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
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
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected WebViewActivity startGame() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        idle();
        return activity;
    }

    /** 到目前为止服务器收到的请求: "路径 表单" */
    protected String received() throws InterruptedException {
        RecordedRequest request;
        while ((request = server.takeRequest(400, TimeUnit.MILLISECONDS)) != null) {
            received.add(request.getPath() + " " + request.getBody().readUtf8());
        }
        idle();
        return received.toString();
    }

    protected boolean sentStep(int step) throws InterruptedException {
        return received().contains("button_id=" + step + "&");
    }
}
