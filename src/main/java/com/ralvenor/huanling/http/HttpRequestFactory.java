/*
 * Builds the SDK's reporting requests on top of HttpRequest: a device-identifier upload,
 * button-click events, client error logs and extra info. Each method posts form parameters to a
 * path under baseUrl with the loading dialog turned off, and tags the request with
 * Constants.APP_ID and CHANNEL_ID. upGGData keeps state between calls in the DATA preference so
 * that unchanged identifiers are not sent again. updateErr also folds in errors saved under the
 * LOAD_ERROR preference.
 */
package com.ralvenor.huanling.http;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.huanling.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 构建网络请求入口url以及其他参数
 */

public class HttpRequestFactory {


    /**
     * Prefix for each relative path that HttpRequest sends, unless a request turns the base URL
     * off.
     */
    public static final String baseUrl = "https://sdk.gamestudio.example";

    /**
     * Synchronized on the class, so two calls cannot both read the stored DATA value at the same
     * time.
     */
    public static synchronized void upGGData(final String imei, final String androidId, String oaidTwo,  final String oaid, String mac,  final String uuid, String ua) {
        // Joins all the identifiers into one string, which serves as the fingerprint compared with
        // the stored copy.
        final String newData = "imei:" + imei + "   android_id:" + androidId + "    oaid:" + oaid + "   oaid_two:" + oaidTwo + "   mac:" + mac + "   ext:" + uuid + "   ua:" + ua;
        Logger.i("打包数据确认2-->"+ newData);
        String data = Preferences.getPrefer().getString("DATA","");

        // Returns early when the same identifier set was already uploaded successfully.
        if (!TextUtils.isEmpty(data)&&data.equals(newData))return;

        new HttpRequest(new HttpRequestCallback() {
            @Override
            public void onSuccess(boolean isSuccess, String description, JSONObject result) {
                super.onSuccess(isSuccess, description, result);
                // The fingerprint is saved only when the body's "data" field equals "success", so
                // other answers cause a resend on the next call.
                if (result.optString("data").equals("success")){
                    Preferences.getPrefer().putString("DATA",newData);
                }
            }

            @Override
            public void onFailure(String err_msg) {
                super.onFailure(err_msg);
            }
        }).post("/v1/log/tt")
                .param("imei", imei)
                .param("idfa", "")
                .param("android_id", androidId)
                .param("oaid_two", oaidTwo)
                .param("oaid", oaid)
                .param("mac", mac)
                .param("ua", ua)
                .param("uuid", uuid)
                .param("os", 0)
                .param("game_id", Constants.APP_ID)
                .param("channel_id", Constants.CHANNEL_ID)
                .param("ip", "")
                .showLoading(false).setHaveResult(true).setResultRule(false)
                .execute();
    }

    /**
     * Sends a button-click event; code becomes button_id, and the client time is sent in epoch
     * milliseconds.
     */
    public static synchronized void updateReq(final String uuid, String ext, int code,HttpRequestCallback httpRequestCallback) {
        Logger.i("埋点-->"+ uuid+"   "+ext+"    "+code);
        new HttpRequest(httpRequestCallback).post("/v1/log/button/click")
                .param("app_id", Constants.APP_ID)
                .param("uuid", uuid)
                .param("user_id", 0)
                .param("channel_id", Constants.CHANNEL_ID)
                .param("button_id", code)
                .param("ext", ext)
                .param("time", System.currentTimeMillis())
                .showLoading(false).setHaveResult(false)
                .execute();
    }

    public static void updateErr(final String code, final String error,HttpRequestCallback httpRequestCallback) {
        JSONArray jsonArray = new JSONArray();
        JSONObject entity = new JSONObject();
        try {
            // An empty error adds no entry of its own, but stored load errors can still fill the
            // array.
            if (!TextUtils.isEmpty(error)) {
                entity.put("errMsg", error);
                entity.put("timestamp", System.currentTimeMillis());
                entity.put("is_fp", 1);
                entity.put("ver", "");
                jsonArray.put(entity);
            }
            String loadingException = Preferences.getPrefer().getString("LOAD_ERROR","");
            if (!TextUtils.isEmpty(loadingException)) {
                // Stored load errors are separated by spaces, so "e1 e2" becomes two entries with
                // the same fields as above.
                String[] split = loadingException.split(" ");
                for (int i = 0; i < split.length; i++) {
                    JSONObject entity2 = new JSONObject();
                    entity2.put("errMsg", split[i]);
                    entity2.put("timestamp", System.currentTimeMillis());
                    entity2.put("is_fp", 1);
                    entity2.put("ver", "");
                    jsonArray.put(entity2);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        new HttpRequest(httpRequestCallback).post("/v1/log/err/client")
                .param("game_id", Constants.APP_ID)
                .param("channel_id", Constants.CHANNEL_ID)
                .param("user_id", 0)
                .param("phone_model", SystemUtil.getSystemModel())
                .param("phone_ver", SystemUtil.getSystemVersion() + "|" + code)
                .param("data", jsonArray)
                .showLoading(false)
                .setHaveResult(false)
                .execute();
    }


    public static void updateInfo(String imei, String ext, String client,HttpRequestCallback httpRequestCallback) {
        // A null or empty imei is sent as an empty string.
        imei = TextUtils.isEmpty(imei) ? "" :imei;
        new HttpRequest(httpRequestCallback).post("/v1/log/button/ext_info")
                .param("game_id", Constants.APP_ID)
                .param("channel_id", Constants.CHANNEL_ID)
                .param("ext", ext)
                .param("imei", imei)
                .param("client_only", client)
                .showLoading(false)
                .setHaveResult(false)
                .execute();
    }
}
