/*
 * Checks the HTTP layer against a mock server. The HttpRequestFactory report helpers must post
 * their form fields to fixed paths, and device data is resent until the server answers success.
 * HttpRequest callbacks must follow the IsSuccess, Description and result rules. Calls records
 * every callback into one string and await polls it, so each assertion compares a whole callback
 * sequence.
 */
package com.ralvenor.huanling;

import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.http.HttpRequest;
import com.ralvenor.huanling.http.HttpRequestCallback;
import com.ralvenor.huanling.http.HttpRequestFactory;
import com.ralvenor.huanling.http.OkHttpMananger;
import com.ralvenor.huanling.utils.Preferences;

import java.io.File;
import java.io.FileWriter;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpTest extends AppTestCase {

    /** 记录回调的顺序与内容 */
    private static class Calls<T> extends HttpRequestCallback<T> {
        /**
         * Each entry ends in ';', so a sequence reads as one string, e.g. success true ok;response
         * {"n":1}; for a successful result.
         */
        final StringBuilder log = new StringBuilder();

        @Override
        public void onSuccess(boolean isSuccess, String description, JSONObject jsonObject) {
            log.append("success ").append(isSuccess).append(' ').append(description).append(';');
        }

        @Override
        public void onFailure(String error) {
            // The base handler runs first; after a failed result the test finds the error text as
            // the latest toast.
            super.onFailure(error);
            log.append("failure ").append(error).append(';');
        }

        @Override
        public void onResponse(T res) {
            log.append("response ").append(res).append(';');
        }
    }

    /**
     * Posts a=1 to /v1/x with body as the reply and returns the log once it ends with until.
     */
    private String call(String body, Calls<?> calls, String until) throws Exception {
        answer = new MockResponse().setBody(body);
        new HttpRequest(calls).post("/v1/x").param("a", 1).execute();
        return await(calls, until);
    }

    private static String await(Calls<?> calls, String until) throws InterruptedException {
        // Tries at most 300 rounds of 10 ms plus idle(); on timeout the partial log is returned,
        // so the assertion shows what arrived instead of hanging.
        for (int i = 0; i < 300 && !calls.log.toString().endsWith(until); i++) {
            Thread.sleep(10);
            idle();
        }
        return calls.log.toString();
    }

    @Test
    public void reportsGoToTheirPathsWithTheirFields() throws Exception {
        String channel = Constants.CHANNEL_ID;
        HttpRequestFactory.updateReq("ext1", "uuid1", 701, null);
        // The first argument is sent as uuid, the second as ext and 701 as button_id; the check
        // stops at time= because that value changes on each run.
        assertTrue(received().contains("/v1/log/button/click app_id=1001&uuid=ext1&user_id=0&channel_id="
                + channel + "&button_id=701&ext=uuid1&time="));
        HttpRequestFactory.updateInfo(null, "ext1", "uuid1", null);
        // A null first argument gives an empty imei; ext1 goes to ext and uuid1 to client_only.
        assertTrue(received().contains("/v1/log/button/ext_info game_id=1001&channel_id=" + channel
                + "&ext=ext1&imei=&client_only=uuid1"));

        // LOAD_ERROR holds earlier errors separated by spaces; the data array puts the new error
        // boom first, so e2 lands at index 2.
        Preferences.getPrefer().putString("LOAD_ERROR", "e1 e2");
        HttpRequestFactory.updateErr("404", "boom", null);
        String form = request("/v1/log/err/client").getBody().readUtf8();
        assertTrue(form.contains("phone_ver=15%7C404&"));
        // data= is the last field, so everything after it is decoded as the JSON array.
        JSONArray data = new JSONArray(java.net.URLDecoder.decode(form.substring(form.indexOf("data=") + 5), "UTF-8"));
        assertEquals("boom", data.getJSONObject(0).getString("errMsg"));
        assertEquals("e2", data.getJSONObject(2).getString("errMsg"));
    }

    @Test
    public void deviceDataIsSentUntilServerConfirmsIt() throws Exception {
        answer = new MockResponse().setBody("{\"data\":\"fail\"}");
        HttpRequestFactory.upGGData("im", "aid", "o2", "o1", "mac", "ext", "ua");
        assertTrue(received().contains("/v1/log/tt imei=im&idfa=&android_id=aid&oaid_two=o2&oaid=o1&mac=mac&ua=ua&uuid=ext&os=0"));
        assertEquals("", Preferences.getPrefer().getString("DATA", ""));

        answer = new MockResponse().setBody("{\"data\":\"success\"}");
        HttpRequestFactory.upGGData("im", "aid", "o2", "o1", "mac", "ext", "ua");
        // Splitting on the path and subtracting one counts the sends: twice, the second answered
        // with success.
        assertEquals(2, received().split("/v1/log/tt").length - 1);
        assertTrue(Preferences.getPrefer().getString("DATA", "").startsWith("imei:im   android_id:aid"));
        HttpRequestFactory.upGGData("im", "aid", "o2", "o1", "mac", "ext", "ua");
        // Once DATA is stored, the same call sends nothing and the count stays at 2.
        assertEquals(2, received().split("/v1/log/tt").length - 1);
    }

    @Test
    public void resultRulesAndErrorTexts() throws Exception {
        // IsSuccess true gives onSuccess with Description, then onResponse with result as the
        // callback's type: an object here, the integer 7 next. A missing Description shows as
        // empty.
        assertEquals("success true ok;response {\"n\":1};", call("{\"IsSuccess\":true,\"Description\":\"ok\",\"result\":{\"n\":1}}",
                new Calls<JSONObject>() { }, "response {\"n\":1};"));
        assertEquals("success true ;response 7;", call("{\"IsSuccess\":true,\"result\":7}", new Calls<Integer>() { }, "response 7;"));
        // IsSuccess false calls onSuccess(false), then onFailure with the Description text.
        assertEquals("success false 密码错误;failure 密码错误;", call("{\"IsSuccess\":false,\"Description\":\"密码错误\"}",
                new Calls<JSONObject>() { }, "failure 密码错误;"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        Calls<JSONObject> noRule = new Calls<JSONObject>() { };
        // Without the result rule, a body lacking IsSuccess still counts as success and no
        // onResponse follows.
        noRule.setResultRule(false);
        assertEquals("success true ;", call("{\"data\":1}", noRule, ";"));
        Calls<JSONObject> noResult = new Calls<JSONObject>() { };
        // Without a result, even a body that is not JSON counts as success; with the defaults the
        // same body ends in failure.
        noResult.setHaveResult(false);
        assertEquals("success true ;", call("not json", noResult, ";"));
        received();
        assertTrue(call("not json", new Calls<JSONObject>() { }, ";").startsWith("failure "));
        // 上一个回答已关闭, 连接放回连接池再用
        assertTrue(request("/v1/x").getSequenceNumber() > 0);

        Calls<JSONObject> calls = new Calls<JSONObject>() { };
        answer = new MockResponse().setResponseCode(500);
        new HttpRequest(calls).get("/v1/g").execute();
        assertEquals("failure 访问服务器出错: 500;", await(calls, ";"));
        assertEquals("GET", request("/v1/g").getMethod());

        // With the server shut down the request cannot connect, and the connection-failure text is
        // reported.
        server.shutdown();
        calls = new Calls<JSONObject>() { };
        new HttpRequest(calls).get("/v1/g").execute();
        assertEquals("failure 网络连接失败！;", await(calls, ";"));
    }

    @Test
    public void jsonPostAndFileUpload() throws Exception {
        Calls<JSONObject> json = new Calls<JSONObject>() { };
        answer = new MockResponse().setBody("{\"IsSuccess\":true,\"result\":{}}");
        // httpPost sends the string as the raw body with a JSON content type.
        OkHttpMananger.httpPost(HttpRequestFactory.baseUrl + "/v1/j", "{\"k\":1}", json);
        await(json, "response {};");
        RecordedRequest request = request("/v1/j");
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"k\":1}", request.getBody().readUtf8());

        File file = File.createTempFile("shot", ".png");
        FileWriter writer = new FileWriter(file);
        writer.write("PNG");
        writer.close();
        Calls<String> up = new Calls<String>() { };
        answer = new MockResponse().setBody("{\"status\":true,\"code\":\"0\",\"content\":\"http://cdn.example/f.png\"}");
        // The upload reply uses status, code and content: code becomes the description and content
        // the result, followed by a success toast.
        new HttpRequest(up).showLoading(false).upLoad("/v1/up").upParam("uid", 9).upParam("file", file).executeUp();
        assertEquals("success true 0;response http://cdn.example/f.png;", await(up, "f.png;"));
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        String body = request("/v1/up").getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("name=\"uid\"") && body.contains("PNG"));
    }
}
