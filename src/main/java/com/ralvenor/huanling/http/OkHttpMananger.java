package com.ralvenor.huanling.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.orhanobut.logger.Logger;
import com.ralvenor.huanling.dialog.ProgressDialog;
import com.ralvenor.huanling.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpMananger {

    private OkHttpClient client;

    private Handler handler;
    private Gson gson;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static volatile OkHttpMananger mInstance;

    public static OkHttpMananger getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpMananger.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpMananger();
                }
            }
        }
        return mInstance;
    }

    private OkHttpMananger() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        gson = new Gson();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 网络请求回调，结果类型由泛型参数决定
     */
    @SuppressWarnings("rawtypes")
    public static abstract class ResultCallback<T> {
        private boolean isShowLoading = true;
        private boolean isShowErrorToast = true;
        private String loadingMsg;
        private ProgressDialog progressDialog;
        private boolean isHaveResult = true;
        private boolean isResultRule = true;
        public Type type;

        public ResultCallback() {
            type = getSuperclassTypeParameter(getClass());
        }

        public void setShowLoading(boolean showLoading) {
            isShowLoading = showLoading;
        }

        public void setShowError(boolean showError) {
            isShowErrorToast = showError;
        }

        public void setloadingMsg(String msg) {
            loadingMsg = msg;
        }

        public void setHaveResult(boolean haveResult) {
            isHaveResult = haveResult;
        }

        public void setResultRule(boolean resultRule) {
            isResultRule = resultRule;
        }

        public void onBefore() {
            if (isShowLoading) {
                progressDialog = new ProgressDialog();
                progressDialog.setMessage(loadingMsg);
                progressDialog.show();
            }
        }

        public void onAfter() {
            if (progressDialog != null) {
                progressDialog.close();
            }
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                return String.class;
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public void onSuccess(boolean isSuccess, String description, JSONObject jsonObject) {
        }

        public void onFailure(String error) {
            if (isShowErrorToast) {
                ToastUtils.show(error);
            }
        }

        public void onResponse(T res) {
        }
    }

    public static void httpGet(String url, ResultCallback callback) {
        Request request = new Request.Builder().url(url).build();
        doRequest(request, callback);
    }

    private static void doRequest(final Request request, final ResultCallback mCallback) {
        if (mCallback != null) {
            mCallback.onBefore();
        }
        getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    if (msg.contains("No address associated with hostname")) {
                        msg = "网络异常,请检查网络!";
                    } else if (msg.contains("after 30000ms")) {
                        msg = "网络异常,连接超时！";
                    } else if (msg.contains("Failed to connect")) {
                        msg = "网络连接失败！";
                    }
                }
                uiFailure(mCallback, msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mCallback == null) {
                    response.close();
                    return;
                }
                if (response.code() != 200) {
                    response.close();
                    uiFailure(mCallback, "访问服务器出错: " + response.code());
                    return;
                }
                try {
                    if (!mCallback.isHaveResult) {//无返回结果不走解析
                        response.close();
                        uiSuccess(mCallback, true, "", new JSONObject());
                        return;
                    }
                    String string = response.body().string();
                    Logger.i(string, "MyLogger");
                    Logger.json(string);
                    JSONObject jsonObject = new JSONObject(string);
                    if (!mCallback.isResultRule) {//无约定的接口返回
                        uiSuccess(mCallback, true, "", jsonObject);
                        return;
                    }
                    boolean isSuccess = jsonObject.optBoolean("IsSuccess", false);
                    String description = jsonObject.optString("Description", "");
                    uiSuccess(mCallback, isSuccess, description, jsonObject);
                    if (isSuccess) {
                        if (mCallback.type == JSONObject.class) {
                            JSONObject o = jsonObject.optJSONObject("result");
                            uiResponse(mCallback, o);
                        } else {
                            Object result = getInstance().gson.fromJson(jsonObject.optString("result", ""), mCallback.type);
                            uiResponse(mCallback, result);
                        }
                    } else {
                        uiFailure(mCallback, description);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiFailure(mCallback, e.getMessage());
                }
            }
        });
    }

    /**
     * 将onSuccess回调到UI线程
     */
    private static void uiSuccess(final ResultCallback callback, final boolean isSuccess,
                                  final String description, final JSONObject jsonObject) {
        getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(isSuccess, description, jsonObject);
                    callback.onAfter();
                }
            }
        });
    }

    /**
     * 将onFailure回调到UI线程
     */
    private static void uiFailure(final ResultCallback callback, final String error) {
        getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(error);
                    callback.onAfter();
                }
            }
        });
    }

    /**
     * 将onResponse回调到UI线程
     */
    private static void uiResponse(final ResultCallback callback, final Object o) {
        getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(o);
                    callback.onAfter();
                }
            }
        });
    }

    public static void httpPost(String url, final Object obj, final ResultCallback mCallback) {
        final RequestBody body;
        if (obj instanceof String) {
            String str = (String) obj;
            body = RequestBody.create(JSON, str);
            Logger.i(str, "MyLogger");
            Logger.json(str);
        } else {
            body = (RequestBody) obj;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        doRequest(request, mCallback);
    }

    /**
     * 记录当前请求log
     */
    private static String setRequestLog(Request request, String Url) {
        JSONObject logObj = new JSONObject();
        try {
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    logObj.put(body.encodedName(i), body.encodedValue(i));
                }
            }
            logObj.put("url", Url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logObj.toString();
    }

    public static void httpUpLoadFile(String url, RequestBody obj, final ResultCallback callback) {
        callback.onBefore();
        Request request = new Request.Builder()
                .url(url)
                .post(obj)
                .build();
        getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uiFailure(callback, "上传失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    try {
                        String string = response.body().string();
                        Logger.json(string);
                        JSONObject jsonObject = new JSONObject(string);
                        boolean isSuccess = jsonObject.optBoolean("status", false);
                        String description = jsonObject.optString("code", "");
                        uiSuccess(callback, isSuccess, description, jsonObject);
                        if (isSuccess) {
                            String result = jsonObject.optString("content", "");
                            if (TextUtils.isEmpty(result)) {
                                uiFailure(callback, "上传失败！");
                            } else {
                                ToastUtils.showSafely("上传成功！");
                                uiResponse(callback, result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        uiFailure(callback, "上传失败！");
                    }
                } else {
                    response.close();
                    uiFailure(callback, "上传失败！");
                }
            }
        });
    }
}
