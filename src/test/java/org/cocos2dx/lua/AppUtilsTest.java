/*
 * Calls the static AppUtils, AppUpdate and SharedUtils entry points directly and checks what they
 * produce. That includes returned values, started intents, dialogs, toasts and the bridge log that
 * lua() returns. Dialog buttons are pressed through click, which then idles the main looper so
 * work they post runs before the asserts. Download tests serve or refuse files on local sockets
 * and wait for the worker threads with waitFor.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.almevia.share.SharedUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Device facts, clipboard, links, update prompts and rate prompts, as the scripts call them. */
public class AppUtilsTest extends AppTestBase {

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back must not dismiss an update prompt, so the choice cannot be skipped.
     */
    private static void backLeavesThePromptOpen() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
    }

    @Test
    public void deviceAndAppFacts() {
        // The shadow TelephonyManager supplies the IMEI that getDeviceInfo and getDeviceIMEI are
        // expected to report.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals("1.0", AppUtils.getAppVersionName());
        assertEquals("com.almevia.p16g.googleplay", AppUtils.getPackageName());
        assertTrue(AppUtils.getDeviceInfo(app).contains("\"device_id\":\"356938035643809\""));
        assertEquals("356938035643809", AppUtils.getDeviceIMEI());
        // 36 characters is the length of a UUID string in its standard dashed form, and repeated
        // calls return the same value.
        assertEquals(36, AppUtils.getDeviceUUID().length());
        assertEquals(AppUtils.getDeviceUUID(), AppUtils.getDeviceUUID());
        assertEquals(36, AppUtils.getDeviceAAID().length());
        assertEquals("googleplay", AppUtils.getServerData(app, "channel"));

        // Without the phone-state permission, the device info still carries a device_id key and a
        // UUID is still produced.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertTrue(AppUtils.getDeviceInfo(app).contains("\"device_id\":"));
        assertEquals(36, AppUtils.getDeviceUUID().length());
    }

    @Test
    public void netStateTellsWifiFromMobileFromNone() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            // Wifi is expected as 1 and mobile as 2: i = 0 checks TYPE_WIFI against 1 and i = 1
            // checks TYPE_MOBILE against 2; no active network gives 0.
            assertEquals(i + 1, AppUtils.getNetState());
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, AppUtils.getNetState());
    }

    @Test
    public void clipboardIsWrittenAndRead() {
        // Reading before anything is written hands Lua an empty string, so the log line is "call 2
        // " with a trailing space.
        AppUtils.getClipText(2);
        AppUtils.setClipText("invite-code 42");
        AppUtils.getClipText(3);
        assertEquals(Arrays.asList("call 2 ", "release 2", "call 3 invite-code 42", "release 3"), lua());
    }

    @Test
    public void linksOpenOutsideAndInside() {
        // openUrl leaves the app through an ACTION_VIEW intent, while openUrlInApp starts
        // WebViewActivity with the url extra.
        AppUtils.openUrl("https://example.com/news");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        SharedUtils.openPlatformStoreUrl();
        assertEquals("market://details?id=com.almevia.p16g.googleplay", nextStarted().getDataString());

        AppUtils.openUrlInApp("https://example.com/event");
        Intent inApp = nextStarted();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, inApp).setup().get();
        // The WebView is the only child of the content frame, since WebViewActivity sets it
        // directly as the content view.
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/event", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void helpPageCarriesTheFormattedParametersAndTheAdviceType() throws Exception {
        JSONObject params = new JSONObject("{sid:3,uid:77,uname:'ann',curVersion:'1.2',ulevel:12,vip:2,ustate:1,lang:'en',isAdvice:true}");
        // In the expected query, curVersion becomes uversion, ulevel becomes ulv and vip becomes
        // uvip. Fixed pid, pltid, uphone and platform values are added, and deviceID is "1_" plus
        // the device UUID.
        String common = "pid=p16&pltid=0&sid=3&uid=77&uname=ann&uversion=1.2&uphone=android&ulv=12&uvip=2&platform=googleplay&ustate=1&deviceID=1_"
                + AppUtils.getDeviceUUID() + "&lang=en";
        String page = "http://game-server.example/p16g_kefu/client/main.php";

        SharedUtils.openHelpAdviceUrl(params.toString());
        // isAdvice true puts type=7 first in the query; false leaves it out.
        assertEquals(page + "?type=7&" + common, nextStarted().getStringExtra("url"));
        SharedUtils.openHelpAdviceUrl(params.put("isAdvice", false).toString());
        assertEquals(page + "?" + common, nextStarted().getStringExtra("url"));

        try {
            // A non-numeric sid makes openHelpAdviceUrl throw JSONException and start nothing.
            SharedUtils.openHelpAdviceUrl(params.put("sid", "three").toString());
            fail();
        } catch (JSONException expected) {
        }
        assertEquals(null, nextStarted());
    }

    @Test
    public void storeUpdatePromptCancelsOrOpensTheStore() {
        // For a type 0 prompt, positive answers the Lua function with an empty string and keeps
        // the app running, while negative opens the store listing.
        AppUtils.callUpdate("https://example.com/game.apk", 0, "", 5);
        backLeavesThePromptOpen();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("call 5 ", "release 5"), lua());
        assertFalse(app.isFinishing());

        AppUtils.callUpdate("https://example.com/game.apk", 0, "", 6);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(nextStarted().getDataString().endsWith("?id=com.example.game.googleplay"));

        // For type 1, positive finishes the app instead.
        AppUtils.callUpdate("https://example.com/game.apk", 1, "", 7);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void apkUpdateDownloadsAndStartsTheInstall() throws Exception {
        // Only the length matters: 3000 / 1024 = 2.9297, shown rounded as 2.93KB at the start of
        // the prompt message.
        byte[] apk = new byte[3000];
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        files.start();
        try {
            AppUpdate.callUpdate("http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk", 0, "", 8);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("新版本大小2.93KB,"));
            // Here negative starts the download, and the app is finishing once the file is saved.
            click(AlertDialog.BUTTON_NEGATIVE);
            waitFor(() -> app.isFinishing());
        } finally {
            files.stop(0);
        }
        // The download is saved as mj.apk in the app's files directory and handed to the installer
        // by path with the package-archive MIME type.
        File file = new File(app.getFilesDir(), "mj.apk");
        assertEquals(apk.length, file.length());
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());

        AppUpdate.callNoUpdate();
        assertFalse(file.exists());
    }

    @Test
    public void apkUpdatePromptWaitsForAnAnswerAndAFailedDownloadSaysSo() throws Exception {
        ReflectionHelpers.setStaticField(AppUpdate.class, "sAppActivity", null);
        File old = new File(app.getFilesDir(), "mj.apk");
        assertTrue(old.createNewFile());
        AppUpdate.callNoUpdate();
        assertFalse(old.exists());

        // Opening and closing a server socket yields a local port with nothing listening, so the
        // download is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        closed.close();
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/game.apk";
        AppUpdate.callUpdate(url, 0, "", 9);
        backLeavesThePromptOpen();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("call 9 ", "release 9"), lua());

        AppUpdate.callUpdate(url, 0, "", 10);
        click(AlertDialog.BUTTON_NEGATIVE);
        // A failed download shows a toast with this text and hides the progress bar pBar.
        waitFor(() -> "下载失败，请检查网络重新下载".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUpdate.pBar.isShowing());
    }

    @Test
    public void ratePromptsAnswerEachButton() {
        // Both rate prompts map positive to close, negative to yes and neutral to feedback, each
        // followed by a release of handle 4.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : buttons) {
            AppUtils.rateApp(4);
            click(button);
            AppUtils.rateApp2("Rate us", "Enjoying it?", "Later", "Five stars", "Tell us why", 4);
            click(button);
        }
        assertEquals(Arrays.asList("call 4 close", "release 4", "call 4 close", "release 4", "call 4 yes", "release 4",
                "call 4 yes", "release 4", "call 4 feedback", "release 4", "call 4 feedback", "release 4"), lua());
        // Exactly two started intents point at the store listing for this package.
        assertTrue(nextStarted().getDataString().contains("id=com.almevia.p16g.googleplay"));
        assertTrue(nextStarted().getDataString().contains("id=com.almevia.p16g.googleplay"));
    }
}
