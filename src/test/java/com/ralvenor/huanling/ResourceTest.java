/*
 * Checks resource downloading and the WebView's interception of game URLs. DownImg.downloadFile
 * fetches missing files only when there is a network, and a reportRoleInfo message from the page
 * starts it. The DOWN_RESOURCES preference marks completion even when a transfer breaks. The
 * WebView client serves game files from the download folder or from assets, and otherwise fetches
 * them, keeping only complete downloads.
 */
package com.ralvenor.huanling;

import android.net.ConnectivityManager;
import android.webkit.WebViewClient;

import com.ralvenor.huanling.http.DownImg;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.tzlibrary.utils.WebViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Scanner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResourceTest extends AppTestCase {

    /**
     * The \A delimiter matches only the start of input, so next() returns the whole stream; an
     * empty stream makes next() throw.
     */
    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders so nested paths such as dl/old.png can be written.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /** 只发出一半就断开的回答 */
    private static MockResponse cut(String body) {
        // Sends two-byte chunks and then drops the socket mid-body, so the client sees a broken
        // transfer.
        return new MockResponse().setChunkedBody(body, 2).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
    }

    private static void awaitDone() throws InterruptedException {
        // Polls up to 300 times, 10 ms apart; the assertion after the loop fails if the flag never
        // became true.
        for (int i = 0; i < 300 && !Preferences.getPrefer().getBoolean("DOWN_RESOURCES", false); i++) {
            Thread.sleep(10);
        }
        assertTrue(Preferences.getPrefer().getBoolean("DOWN_RESOURCES", false));
    }

    @Test
    public void missingResourcesAreDownloadedOnlyWithNetwork() throws Exception {
        String dir = DownImg.getDownPath(app);
        write(new File(dir, "dl/old.png"), "old");
        network(-1, 0, null);
        DownImg.downloadFile(app);
        idle();
        // Without a network nothing under /dl/ is requested and the flag stays unset.
        assertFalse(received().contains("/dl/"));
        assertFalse(Preferences.getPrefer().getBoolean("DOWN_RESOURCES", false));

        network(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        answer = cut("new-png");
        start();
        page("postMessage", "{\"type\":\"reportRoleInfo\"}");
        awaitDone();
        // The broken transfer still sets the flag but leaves no dl/new.png behind.
        assertFalse(new File(dir, "dl/new.png").exists());

        // Clearing the flag lets the next run download again and makes awaitDone wait for that
        // run.
        Preferences.getPrefer().remove("DOWN_RESOURCES");
        answer = new MockResponse().setBody("new-png");
        start();
        page("postMessage", "{\"type\":\"reportRoleInfo\"}");
        awaitDone();
        String sent = received();
        assertTrue(sent.contains("/dl/new.png"));
        // dl/old.png already exists and res/b.png is not requested, so only the missing file is
        // fetched.
        assertFalse(sent.contains("/dl/old.png") || sent.contains("/res/b.png"));
        assertEquals("new-png", read(new FileInputStream(new File(dir, "dl/new.png"))));
    }

    @Test
    public void gameResourcesAreServedFromDownloadsOrAssets() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String game = "https://sdk.gamestudio.example/huanling/";
        String dir = WebViewUtils.getDownPath(app);
        write(new File(dir, "huanling/res/a.png"), "downloaded-a");
        assertEquals("downloaded-a", read(client.shouldInterceptRequest(webView, game + "res/a.png?v=1").getData()));
        assertEquals("asset-b", read(client.shouldInterceptRequest(webView, game + "res/b.png?v=1").getData()));
        assertEquals("main", read(client.shouldInterceptRequest(webView, game + "main.js?012345").getData()));
        // A main.js query other than 012345, or a resource without a query, yields null, which
        // leaves the load to the WebView.
        assertNull(client.shouldInterceptRequest(webView, game + "main.js?54321"));
        assertNull(client.shouldInterceptRequest(webView, game + "res/a.png"));
        assertNull(client.shouldInterceptRequest(webView, game + "res/unknown.png?v=1"));
        assertFalse(received().contains("unknown"));

        answer = cut("net-c");
        // c.png is neither downloaded nor an asset, so it is fetched. The result is null either
        // way, and only the complete reply is saved to the download folder.
        assertNull(client.shouldInterceptRequest(webView, game + "res/c.png?v=1"));
        assertFalse(new File(dir, "huanling/res/c.png").exists());
        answer = new MockResponse().setBody("net-c");
        assertNull(client.shouldInterceptRequest(webView, game + "res/c.png?v=1"));
        assertEquals("net-c", read(new FileInputStream(new File(dir, "huanling/res/c.png"))));
    }
}
