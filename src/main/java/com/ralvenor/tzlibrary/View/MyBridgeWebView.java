/*
 * A WebView that exposes a JsBridge object to pages under JS_NAME and forwards its three message
 * kinds to an IMyBridgeWebViewListener on the main thread. The same listener also receives
 * page-finished URLs and load-error descriptions. Resource requests whose URI CertifiUtils.isHave
 * accepts are first served from WebViewUtils; when that gives null, the response comes from
 * DownResources.writeUrlToStream. All other requests load normally. The listener may be set or
 * replaced at any time, and every callback checks it for null before use.
 */
package com.ralvenor.tzlibrary.View;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvenor.tzlibrary.utils.CertifiUtils;
import com.ralvenor.tzlibrary.utils.DownResources;
import com.ralvenor.tzlibrary.utils.WebViewUtils;

/**
 * 游戏页面: 网页通过 JS 接口 TZBridge 发消息, 资源优先从本地读取
 */
public class MyBridgeWebView extends WebView {

    public static final String JS_NAME = "TZBridge";

    private IMyBridgeWebViewListener iMyBridgeWebViewListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public MyBridgeWebView(Context context) {
        super(context);
        init();
    }

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setiMyBridgeWebViewListener(IMyBridgeWebViewListener listener) {
        iMyBridgeWebViewListener = listener;
    }

    private void init() {
        // Registered before any page loads, so the object is visible from the first page. Only
        // methods annotated with @JavascriptInterface are callable from script.
        addJavascriptInterface(new JsBridge(), JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (iMyBridgeWebViewListener != null) {
                    iMyBridgeWebViewListener.loadFinish(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (iMyBridgeWebViewListener != null) {
                    iMyBridgeWebViewListener.loadErrorListener(description);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!CertifiUtils.isHave(uri)) {
                    return super.shouldInterceptRequest(view, url);
                }
                // 先读下载的资源, 再读 assets
                WebResourceResponse response = WebViewUtils.getInstance().shouldInterceptRequest(getContext(), uri.getPath());
                if (response != null) {
                    return response;
                }
                // 本地没有: 保存一份下次用, 这次由 WebView 从网络加载
                return new DownResources(getContext()).writeUrlToStream(url);
            }
        });
    }

    /**
     * 暂停网页声音
     */
    public void stopMusic() {
        // Relies on WebView.onPause, which pauses the page's processing, so everything on the page
        // stops, not just audio; resumeMusic undoes it with onResume.
        onPause();
    }

    public void resumeMusic() {
        onResume();
    }

    /**
     * 网页消息转到主线程: 0 数据, 1 提示, 2 日志
     */
    private void toListener(final int what, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (iMyBridgeWebViewListener == null) {
                    return;
                }
                // Any code other than 0 or 1 falls through to LogListener, not just 2.
                switch (what) {
                    case 0:
                        iMyBridgeWebViewListener.DataListener(msg);
                        break;
                    case 1:
                        iMyBridgeWebViewListener.ToastListener(msg);
                        break;
                    default:
                        iMyBridgeWebViewListener.LogListener(msg);
                        break;
                }
            }
        });
    }

    /**
     * Pages call these as TZBridge.postMessage(text) and similar. Each call hops to the main
     * thread through toListener, so listener code can touch views.
     */
    private class JsBridge {

        @JavascriptInterface
        public void postMessage(String msg) {
            toListener(0, msg);
        }

        @JavascriptInterface
        public void showToast(String msg) {
            toListener(1, msg);
        }

        @JavascriptInterface
        public void showLog(String msg) {
            toListener(2, msg);
        }
    }
}
