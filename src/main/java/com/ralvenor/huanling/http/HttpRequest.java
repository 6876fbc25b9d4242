/*
 * Fluent builder that collects a URL and parameters for one request and hands them to
 * OkHttpMananger along with a result callback. The caller picks the mode first with post, get or
 * upLoad, because post and upLoad create the builders that param and upParam write into.
 * Parameters and callback options come next, and execute or executeUp sends the request.
 */
package com.ralvenor.huanling.http;

import com.ralvenor.huanling.application.MyApplication;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 网络请求类,构建实际上参数传递的对象
 */

public class HttpRequest {

    private String url;
    private boolean postOrGet;//如果为true 就是post请求 ，false则为get请求
    private FormBody.Builder builder;
    private MultipartBody.Builder upBuilder;
    private OkHttpMananger.ResultCallback callback;
    /**
     * Read when post runs, to choose between a JSONObject body and a form body.
     */
    private boolean isJson = false;
    /**
     * When true, execute puts HttpRequestFactory.baseUrl in front of url.
     */
    private boolean isHaveBaseUrl = true;
    JSONObject requestJson;

    //使用方法 ，第一步,创建请求 传入一个callback，第二步 post传入接口名称
    //第三步添加参数，第四部执行
    public HttpRequest(OkHttpMananger.ResultCallback callback) {
        this.callback = callback;
    }

    //post请求
    public HttpRequest post(String str) {
        url = str;
        postOrGet = true;
        // Resets the body on each call, so parameters added before post are dropped.
        if (isJson) {
            requestJson = new JSONObject();
        } else {
            builder = new FormBody.Builder();
        }
        return this;
    }

    //get请求
    public HttpRequest get(String str) {
        url = str;
        postOrGet = false;
        return this;
    }

    public HttpRequest upLoad(String url) {
        this.url = url;
        // Multipart form body; upParam must be called only after this.
        upBuilder = new MultipartBody.Builder();
        upBuilder.setType(MultipartBody.FORM);
        return this;
    }

    public HttpRequest upParam(String key, Object value) {
        // A File becomes a file part named after the file, with no media type; any other value is
        // sent as its toString text.
        if (!(value instanceof File)) {
            upBuilder.addFormDataPart(key, value.toString());
        } else {
            upBuilder.addFormDataPart(key, ((File) value).getName(), RequestBody.create(null, (File) value));
        }
        return this;
    }

    //添加参数
    public HttpRequest param(String key, Object value) {
        // Needs post first. Form values go through String.valueOf, so a null value is sent as the
        // text "null".
        if (isJson) {
            try {
                requestJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            builder.add(key, String.valueOf(value));
        }
        return this;
    }

    //是否显示等待窗口
    public HttpRequest showLoading(boolean bool) {
        // These option setters only forward to the callback and do nothing when it is null.
        if (callback != null)
            callback.setShowLoading(bool);
        return this;
    }


    //设置等待窗口的提示文字
    public HttpRequest setLoadingMsg(String msg) {
        if (callback != null)
            callback.setloadingMsg(msg);
        return this;
    }

    //设置等待窗口的提示文字（字符串资源id）
    public HttpRequest setLoadingMsg(int msg) {
        // Resolves the string resource through the application context, then uses the String
        // overload.
        setLoadingMsg(MyApplication.getAppContext().getResources().getString(msg));
        return this;
    }

    //是否准备弹出错误信息,也包括你非法的错误信息。
    public HttpRequest showErrorToast(boolean bool) {
        if (callback != null)
            callback.setShowError(bool);
        return this;
    }

    //设置回调是否有返回值
    public HttpRequest setHaveResult(boolean bool) {
        if (callback != null)
            callback.setHaveResult(bool);
        return this;
    }

    //设置回调规则是否是统一的
    public HttpRequest setResultRule(boolean bool) {
        if (callback != null)
            callback.setResultRule(bool);
        return this;
    }

    public HttpRequest setHaveBaseUrl(boolean bool) {
        isHaveBaseUrl = bool;
        return this;
    }

    //执行请求
    public void execute() {
        // For example, url "/v1/log/tt" is sent to baseUrl + "/v1/log/tt" unless
        // setHaveBaseUrl(false) was called.
        String urls = url;
        if (isHaveBaseUrl)
            urls = HttpRequestFactory.baseUrl + url;
        if (postOrGet) {
            if (isJson) {
                OkHttpMananger.httpPost(urls, requestJson.toString(), callback);
            } else {
                OkHttpMananger.httpPost(urls, builder.build(), callback);
            }
        } else {
            OkHttpMananger.httpGet(urls, callback);
        }
    }

    public void executeUp() {
        // Always puts baseUrl in front, whatever setHaveBaseUrl was given.
        OkHttpMananger.httpUpLoadFile(HttpRequestFactory.baseUrl + url, upBuilder.build(), callback);
    }

    private String setRequestJson(FormBody body) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < body.size(); i++) {
                jsonObject.put(body.encodedName(i), body.encodedValue(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
