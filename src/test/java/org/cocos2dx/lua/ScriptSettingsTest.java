/*
 * Checks what SelfUtils and SharedUtils hand the game scripts: price and language JSON, game name,
 * help page URL and function switches. It also checks the AppsFlyer events tracking calls log, and
 * the report BrowseAppsInfo builds. Events are read back with logs("AppsFlyer"), matching the stub
 * that logs each event name with its value map. For the report test, the nested shadow replaces
 * ActivityManager so process memory has known values.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Debug;

import com.almevia.process.BrowseAppsInfo;
import com.almevia.self.SelfUtils;
import com.almevia.share.SharedUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The game's settings, tracking, and the process and app report. */
public class ScriptSettingsTest extends AppTestBase {

    /** The host's answer that Robolectric lacks: each process's memory, here 100 times its pid. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        /**
         * Fills only dalvikPrivateDirty, one MemoryInfo per pid in the same order; pid 42 gives
         * 4200, the third field of the report line checked below.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = pids[i] * 100;
            }
            return infos;
        }
    }

    @Test
    public void settingsForTheScripts() throws Exception {
        JSONObject prices = new JSONObject(SelfUtils.getPriceInfo());
        assertEquals("$%.2f", prices.getString("tag"));
        // Comparing JSON text also pins number forms: an entry stored as 2.0 instead of 2 would
        // fail.
        assertEquals("[5.99,2,300]", prices.getJSONArray("price").get(0).toString());
        assertEquals("[39.99,226,2000,159.99]", prices.getJSONObject("gift").getJSONArray("price").get(25).toString());
        // The expected side is reparsed from single-quoted text, so it is compared in org.json's
        // double-quoted form rather than as the literal.
        assertEquals(new JSONArray("[['gen_us','English','Choose your language','OK']]").toString(), SelfUtils.getLanguageMap());
        assertEquals("P16G", SharedUtils.getGameName());
        assertEquals("http://game-server.example/p16g_kefu/client/main.php", SelfUtils.getKefuPageUrl());
    }

    @Test
    public void functionSwitchesAreFoundThroughSelfUtils() {
        // All three return values appear: 1, 0 and -1.
        assertEquals(1, SharedUtils.isFunctionOpen("rateApp"));
        assertEquals(0, SharedUtils.isFunctionOpen("chargeDiscount"));
        assertEquals(1, SharedUtils.isFunctionOpen("jedi_flash"));
        assertEquals(-1, SharedUtils.isFunctionOpen("naverCafeMenu"));
    }

    @Test
    public void levelTenAlsoRecordsTheTutorial() {
        SelfUtils.trackPlayerLevelUp(9);
        SelfUtils.trackPlayerLevelUp(10);
        SelfUtils.trackPlayerLevelUp(11);
        // Levels 9 and 11 log one event each. 10 adds the tutorial event right after its level
        // event, so the list order is checked.
        assertEquals(Arrays.asList("af_level_achieved {af_level=9}", "af_level_achieved {af_level=10}",
                "af_tutorial_completion {af_success=true}", "af_level_achieved {af_level=11}"), logs("AppsFlyer"));
    }

    @Test
    public void thirdPartyPayIsRecordedInDollars() {
        SelfUtils.logThirdPay("mycard", 5499);
        List<String> events = logs("AppsFlyer");
        assertEquals(1, events.size());
        // Only prefixes and substrings are checked, because the printed order of the value map is
        // not relied on.
        assertTrue(events.get(0), events.get(0).startsWith("af_purchase {"));
        // The test checks only that 5499 arrives as revenue 10 in USD, with the channel.
        assertTrue(events.get(0), events.get(0).contains("af_revenue=10") && events.get(0).contains("af_currency=USD")
                && events.get(0).contains("af_channel=mycard"));
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void reportListsProcessesThenInstalledApps() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.almevia.p16g.googleplay", 42,
                new String[] {"com.almevia.p16g.googleplay", "com.almevia.p16g.shared"});
        process.uid = 10077;
        // Robolectric then reports this single process as running.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));

        String report = BrowseAppsInfo.browseAppsInfo();
        // The line is name, uid, memory and package count: 10077 from process.uid, 4200 from the
        // shadow (42 × 100), 2 from the two packages, each then listed after "-".
        assertTrue(report, report.startsWith("running:\ncom.almevia.p16g.googleplay,10077,4200,2\n-com.almevia.p16g.googleplay\n"
                + "-com.almevia.p16g.shared\ninstalled:\n"));
        // The app's own package must also appear among the installed lines.
        assertTrue(report, report.contains("\ncom.almevia.p16g.googleplay,1.0\n"));
    }
}
