/*
 * A WebView whose client lets the page load http and https URLs itself and sends every other
 * scheme to an app through an ACTION_VIEW intent. Both constructors install that client, so a view
 * created either way behaves the same. If no app can open a link, the view reports it through the
 * optional listener as a toast message. Without a listener, that failure is silent.
 */
package com.ralvenor.tzlibrary.View;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 支付页面: 非 http(s) 的链接 (weixin://, alipays://) 交给对应的 app 打开
 */
public class MyWebView extends WebView {

    private IMyWebViewListener listener;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(IMyWebViewListener listener) {
        this.listener = listener;
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Needed because the view's context may not be an Activity, and a non-Activity
                    // context cannot start an activity without a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (listener != null) {
                        listener.ToastListener("您的设备未安装对应的支付客户端");
                    }
                }
                // Returning true stops the WebView from loading the URL itself, even when no app
                // could open it.
                return true;
            }
        });
    }
}
