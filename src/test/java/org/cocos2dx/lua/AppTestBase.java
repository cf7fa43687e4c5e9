package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.almevia.platform.server.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts the platform server stand-in once, points the app at it, and launches AppActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test in the run. Port 0 lets the system choose a free
     * port.
     */
    static PlatformServer server;

    static {
        try {
            server = new PlatformServer(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set before any test runs, so the app talks to this server.
        System.setProperty("jedi.platform.url", server.getUrl());
    }

    protected AppActivity app;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Lets the code's own worker threads end, so that none posts into the next test's main looper. */
    @After
    public void finishWorkers() {
        // Matches on the Thread subclass's class name, so threads of these packages' own classes
        // are waited for, while plain Thread instances are not.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().map(t -> t.getClass().getName())
                .noneMatch(name -> name.startsWith("org.cocos2dx.") || name.startsWith("com.almevia.")));
    }

    /** What the Lua scripts were handed, as "call FUNC VALUE" and "release FUNC". */
    protected static List<String> lua() {
        return logs("Cocos2dxLuaJavaBridge");
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, while worker threads do their requests. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds and fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Runs the tasks posted to the main looper, so callbacks posted by worker threads are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass, so work posted just as the condition became true still runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(app).getNextStartedActivityForResult();
    }

    /**
     * Takes the next started intent off the list. It returns null when none is left.
     */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
