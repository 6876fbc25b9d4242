/*
 * Robolectric tests of application start-up and of shared dialog and network helpers, using
 * AppTestCase's local HTTPS server, inline AsyncTask execution and a fresh Preferences per test.
 * The first test checks values read from the manifest and how a channel id found on the clipboard
 * is adopted only while no COPY_CPS_ID marker is stored, after which it sticks. The second drives
 * AlertDialog, ProgressDialog and the loading dialog that HttpRequest shows while a delayed
 * response is pending. The third fakes connectivity and LTE signal strength to check NetworkUtils'
 * type codes, the signal toast and the isDownResources flag.
 */
package com.ralvenor.huanling;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.dialog.AlertDialog;
import com.ralvenor.huanling.dialog.ProgressDialog;
import com.ralvenor.huanling.http.HttpRequest;
import com.ralvenor.huanling.http.HttpRequestCallback;
import com.ralvenor.huanling.utils.NetworkUtils;
import com.ralvenor.huanling.utils.Preferences;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestCase {

    @Test
    public void settingsComeFromManifestAndCopiedChannelIdIsKept() throws Exception {
        assertEquals("https://h5.gamestudio.example/huanling/index.html", Constants.WEB_GAME_URL);
        assertEquals("1001", Constants.APP_ID);
        assertEquals("wx0000000000000000", Constants.WX_APP_ID);
        assertEquals(100000, Constants.TOUTIAO_APP_ID);
        assertTrue(Constants.isTouTiao && Constants.playAndDown);
        assertEquals("bugly00000", Constants.BUGLY_APPID);
        assertEquals("2001", Constants.CHANNEL_ID);
        // The marker is already "over" after the start-up that ran with an empty clipboard.
        assertEquals("over", Preferences.getPrefer().getString("COPY_CPS_ID", ""));

        // With the marker set, a new onCreate ignores the clipboard text and keeps the manifest
        // channel id, yet still reports step 700 to the server.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("cps", "xmsy_cps:555"));
        app.onCreate();
        assertEquals("2001", Constants.CHANNEL_ID);
        assertTrue(sentStep(700));

        // Once the marker is cleared, the next onCreate takes the part after the colon, 555, and
        // stores it. A later clipboard text without that form does not replace it, and the game
        // URL then carries 555 as channel_id.
        Preferences.getPrefer().remove("COPY_CPS_ID");
        app.onCreate();
        assertEquals("555", Preferences.getPrefer().getString("COPY_CPS_ID", ""));
        clipboard.setPrimaryClip(ClipData.newPlainText("cps", "other"));
        app.onCreate();
        start();
        assertEquals("555", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("channel_id"));
    }

    @Test
    public void dialogsShowOverCurrentActivity() throws Exception {
        start();
        final StringBuilder answers = new StringBuilder();
        AlertDialog.OnDialogListener listener = new AlertDialog.OnDialogListener() {
            @Override
            public void onListener(boolean isSure) {
                answers.append(isSure).append(' ');
            }
        };
        AlertDialog alert = new AlertDialog("退出游戏?").setSure(R.string.ok).setOnDialogListener(listener);
        assertTrue(alert.show());
        idle();
        assertEquals("退出游戏?", ((TextView) alert.getView().findViewById(R.id.alert_message)).getText().toString());
        // Cancel reports false and the single known button reports true, giving "false true ".
        // After their buttons are pressed, neither dialog fragment is still added.
        alert.getView().findViewById(R.id.alert_cancel).performClick();
        AlertDialog known = new AlertDialog("已保存").setOnDialogListener(listener);
        known.showKnow();
        idle();
        // showKnow hides the sure/cancel pair and shows only the known button.
        assertEquals(View.GONE, known.getView().findViewById(R.id.alert_sure_cancel).getVisibility());
        known.getView().findViewById(R.id.alert_known).performClick();
        idle();
        assertEquals("false true ", answers.toString());
        assertFalse(alert.isAdded() || known.isAdded());

        ProgressDialog progress = new ProgressDialog().setMessage("请稍候").setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answers.append("cancel");
            }
        });
        progress.setCancelable(true);
        progress.show();
        idle();
        assertEquals("请稍候", ((TextView) progress.getView().findViewById(R.id.progress_dialog_text)).getText().toString());
        // The close button is expected to call the cancel listener and dismiss the fragment.
        progress.getView().findViewById(R.id.progress_dialog_close).performClick();
        idle();
        assertTrue(answers.toString().endsWith("cancel"));
        assertFalse(progress.isAdded());

        // 请求期间的等待框
        answer = new MockResponse().setBody("{}").setBodyDelay(300, TimeUnit.MILLISECONDS);
        // HttpRequestCallback is abstract, so an empty anonymous subclass is enough. setLoadingMsg
        // makes the request show the loading dialog, found here by the tag "".
        new HttpRequest(new HttpRequestCallback<String>() { }).setLoadingMsg(R.string.loading).post("/v1/p").execute();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(""));
        // received() drains the request. Sleeping past the 300 ms body delay and then idling lets
        // the response callback remove the dialog.
        received();
        Thread.sleep(400);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void networkStateAndSignalToasts() {
        // A type below 0 clears the active network: every check is false and getNetWorkType gives
        // 3. WIFI gives 0, LTE mobile gives 1 and EDGE gives 2.
        network(-1, 0, null);
        assertFalse(NetworkUtils.isAvailable(app) || NetworkUtils.isConnected(app) || NetworkUtils.isWifiConnected(app));
        assertEquals(3, NetworkUtils.getNetWorkType());
        network(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        assertTrue(NetworkUtils.isConnected(app) && NetworkUtils.isWifiConnected(app) && !NetworkUtils.is4G(app));
        assertEquals(0, NetworkUtils.getNetWorkType());

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(NetworkUtils.is4G(app) && !NetworkUtils.isWifiConnected(app));
        assertEquals(1, NetworkUtils.getNetWorkType());
        // The signal toasts below are asserted only after getAPNType has run.
        NetworkUtils.getAPNType(app);
        // An empty SignalStrength is reported as level 0 and leaves isDownResources false. LTE
        // with RSRP -80 and RSSNR 300 is reported as level 4 and sets the flag.
        telephony.setSignalStrength(new SignalStrength());
        idle();
        assertEquals("当前网络为4G移动网络,信号强度为：0", ShadowToast.getTextOfLatestToast());
        assertFalse(NetworkUtils.isDownResources);
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).setRssnr(300).build())).build());
        idle();
        assertEquals("当前网络为4G移动网络,信号强度为：4", ShadowToast.getTextOfLatestToast());
        assertTrue(NetworkUtils.isDownResources);

        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(2, NetworkUtils.getNetWorkType());
    }
}
