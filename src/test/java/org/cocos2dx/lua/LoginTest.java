/*
 * Drives the login path from MyPlatform.PlatformLogin(7) to the started LoginActivity, which
 * Robolectric builds from the captured intent. signIn clicks a button, requires the screen to
 * finish, then answers the intent that was started for result with RESULT_OK and a chosen Intent.
 * The stub sign-in APIs read "id" and "idToken" (Google) or "user_id" and "access_token"
 * (Facebook) from that Intent, so the extras alone decide success.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.almevia.p16g.googleplay.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MyPlatform.PlatformLogin, the login screen's buttons, the sign-in results, logout. */
public class LoginTest extends AppTestBase {

    private LoginActivity openLoginScreen() {
        // The 7 passed here reappears in the expected "call 7" and "release 7" lines.
        MyPlatform.PlatformLogin(7);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void signIn(int button, Intent result) {
        LoginActivity login = openLoginScreen();
        login.findViewById(button).performClick();
        // The screen must close before the result is delivered.
        assertTrue(login.isFinishing());
        ShadowActivity.IntentForResult started = nextForResult();
        // The result goes to app, not to LoginActivity. RESULT_OK is sent even in the failure
        // test, so failure there comes only from the missing extras.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void loginScreenIsSizedAsComputed() {
        LoginActivity login = openLoginScreen();
        int width = app.getWindowManager().getDefaultDisplay().getWidth();
        int height = app.getWindowManager().getDefaultDisplay().getHeight();
        // The expectations use the same truncating casts.
        assertEquals((int) (height * 0.3), login.findViewById(R.id.blank_layout).getLayoutParams().height);
        assertEquals((int) (height * 0.7), login.findViewById(R.id.login_layout).getLayoutParams().height);
        for (int id : new int[] {R.id.btn_facebook, R.id.btn_google}) {
            ViewGroup.LayoutParams button = login.findViewById(id).getLayoutParams();
            assertEquals((int) (width * 0.7), button.width);
            // Integer division truncates: a button 336 wide must be 336*78/347 = 26208/347, giving
            // 75.
            assertEquals(button.width * 78 / 347, button.height);
        }
    }

    @Test
    public void googleButtonSignsInAndAnswersTheScripts() {
        signIn(R.id.btn_google, new Intent().putExtra("id", "g-42").putExtra("idToken", "tok-g"));
        // uid and token in the expected JSON are the extras passed above.
        assertEquals(Arrays.asList("call 7 {\"code\":1,\"uid\":\"g-42\",\"token\":\"tok-g\",\"channel\":\"google\"}", "release 7"), lua());
    }

    @Test
    public void facebookButtonSignsInAndAnswersTheScripts() {
        signIn(R.id.btn_facebook, new Intent().putExtra("user_id", "fb-9").putExtra("access_token", "tok-f"));
        assertEquals(Arrays.asList("call 7 {\"code\":1,\"uid\":\"fb-9\",\"token\":\"tok-f\",\"channel\":\"facebook\"}", "release 7"), lua());
    }

    @Test
    public void signInWithoutAnAccountFails() {
        signIn(R.id.btn_google, new Intent());
        assertEquals("Login Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(lua().isEmpty());
        signIn(R.id.btn_facebook, new Intent());
        // A count of 2 shows the Facebook failure raised its own toast instead of leaving the
        // Google one as the latest.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Login Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(lua().isEmpty());
    }

    @Test
    public void logoutSignsOutOfGoogle() {
        // No sign-in happens first; only the stub's "signed out" log line under its own tag is
        // checked.
        MyPlatform.PlatformLogout();
        assertEquals(Arrays.asList("signed out"), logs("GoogleSignInApi"));
    }
}
