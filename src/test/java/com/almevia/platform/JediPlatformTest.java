/*
 * Each test opens the login screen the way a game does, through doLogin, and drives the real
 * activities with Robolectric. The doLogin callback appends "code account check" to answers; check
 * is true when the reported uid equals the platform's current uid and a token is present. Requests
 * run on worker threads, so each step waits with waitFor until answers, dialogs or started intents
 * appear. initPlatform reinitialises the shared singleton before every test, with Google login
 * off.
 */
package com.almevia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.almevia.p16g.googleplay.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppTestBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JediPlatform as a caller uses it, against the platform server stand-in. */
public class JediPlatformTest extends AppTestBase {
    private final JediPlatform platform = JediPlatform.getInstance();
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void initPlatform() {
        platform.init(app, "p16", "app-key", "googleplay");
        // A null client id keeps the Google button hidden, as accountLoginIsSavedForNextTime
        // checks.
        platform.initGoogleClientId(null);
    }

    private ActivityLogin openLogin() {
        platform.doLogin((code, uid, token, account) -> answers.add(code + " " + account + " " + (uid.equals(platform.getUid()) && token != null)));
        // doLogin starts ActivityLogin from the app activity; the intent is popped here and used
        // to build that screen.
        Intent intent = nextStarted();
        assertEquals(ActivityLogin.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void guestLoginAsksToBindThenBinds() {
        // The guest entry leads to a bind prompt before any answer reaches the caller.
        openLogin().findViewById(R.id.jd_guest_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Bind your account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Declining to bind still completes the login, with an account of guest_ followed by
        // digits.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).matches("1 guest_\\d+ true"));

        // Clears the last dialog so the next waitFor sees the new prompt, not the old one.
        ShadowAlertDialog.reset();
        openLogin().findViewById(R.id.jd_guest_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting starts ActivityBind, whose answer comes through the same doLogin callback with
        // the account typed there.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityBind bind = Robolectric.buildActivity(ActivityBind.class, nextStarted()).setup().get();
        type(bind, R.id.jd_bind_account, "guest-bound");
        type(bind, R.id.jd_bind_password, "secret");
        bind.findViewById(R.id.jd_bind_btn).performClick();
        waitFor(() -> answers.size() == 2);
        assertEquals("1 guest-bound true", answers.get(1));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void accountLoginIsSavedForNextTime() {
        ActivityLogin login = openLogin();
        assertEquals(View.GONE, login.findViewById(R.id.jd_google_btn).getVisibility());
        type(login, R.id.jd_login_account, "ann");
        type(login, R.id.jd_login_password, "pw-1");
        login.findViewById(R.id.jd_login_btn).performClick();
        // The loading dialog is on screen while the request runs and is closed once it answers.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> answers.size() == 1);
        assertEquals("1 ann true", answers.get(0));
        assertFalse(loading.isShowing());
        assertTrue(login.isFinishing());

        // A fresh login screen is prefilled from what entry saved on success, including the plain
        // password.
        ActivityLogin again = openLogin();
        assertEquals("ann", field(again, R.id.jd_login_account));
        assertEquals("pw-1", field(again, R.id.jd_login_password));
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStays() {
        ActivityLogin login = openLogin();
        type(login, R.id.jd_login_account, "ben");
        type(login, R.id.jd_login_password, "right");
        login.findViewById(R.id.jd_login_btn).performClick();
        // The first login succeeds with ben, so the second screen opens with that account and only
        // the password is changed.
        waitFor(() -> answers.size() == 1);

        ActivityLogin again = openLogin();
        type(again, R.id.jd_login_password, "wrong");
        again.findViewById(R.id.jd_login_btn).performClick();
        // The refusal shows the server's message as a toast, adds no answer and leaves the screen
        // open.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, answers.size());
        assertFalse(again.isFinishing());
    }

    @Test
    public void userWithoutAccountOrPhoneKeepsItsOtherFields() throws Exception {
        // The JSON has no account or phone field; building UserInfo must not throw, and the given
        // fields must survive.
        UserInfo user = new UserInfo(new JSONObject("{uid:'7',token:'t-1',nick_name:'Ann',jifen:5,charge:'30'}"));
        assertEquals("7", user.getUid());
        assertEquals("t-1", user.getToken());
        assertEquals("Ann", user.getNickName());
        assertEquals(5, user.getPoints());
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndReachTheCaller() {
        ResponseCallback caller = new ResponseCallback() {
            public void onSuccess(Object data) {
                answers.add("success");
            }

            public void onFailure(String error) {
                answers.add("failure " + error);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // A null value still ends in onFailure, and the loading dialog the request opened is
        // closed.
        params.put("account", null);
        HttpRequestHelper.post(app, UrlConstants.entryUrl, params, caller);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0).startsWith("failure"));
        assertFalse(loading.isShowing());

        // The same map is reused: an empty account gets the server's required-fields message, and
        // the protocol URL answers 404.
        params.put("account", "");
        HttpRequestHelper.post(app, UrlConstants.entryUrl, params, caller);
        waitFor(() -> answers.size() == 2);
        HttpRequestHelper.post(app, UrlConstants.userProtocolUrl, params, caller);
        waitFor(() -> answers.size() == 3);
        assertEquals(Arrays.asList("failure account and password are required", "failure error http status code:404"),
                answers.subList(1, 3));
    }

    @Test
    public void googleLoginThenLogout() {
        // A client id turns the Google button on for this test only, since initPlatform clears it
        // again.
        platform.initGoogleClientId("client-1.apps.googleusercontent.com");
        ActivityLogin login = openLogin();
        login.findViewById(R.id.jd_google_btn).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Delivering the result to the login screen runs its onActivityResult, then the Google
        // helper's callback, then entry with the Google provider.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-7").putExtra("idToken", "id-tok"));
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).matches("1 google_\\d+ true"));

        // Logout clears the uid and signs out of Google, which shows in the log.
        platform.doLogout();
        assertNull(platform.getUid());
        assertTrue(logs("GoogleSignInApi").contains("signed out"));
    }

    @Test
    public void payOpensThePayPage() {
        // Starts a guest login and waits only for the bind prompt, leaving it unanswered, before
        // paying.
        openLogin().findViewById(R.id.jd_guest_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        PayInfo payInfo = new PayInfo();
        payInfo.cpUid = "77";
        payInfo.cpServerId = "3";
        payInfo.cpOrderId = "cp-order-9";
        payInfo.cpPayFee = "599";
        payInfo.cpProductId = "gem_300";
        payInfo.cpProductName = "300 gems";
        // doPay opens the pay page as an ACTION_VIEW intent carrying a server order id and the
        // game's own order id.
        platform.doPay(payInfo, (code, msg, token, account) -> answers.add(code + " " + msg));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/platform/v2/pay_page\\.php\\?order_id=\\d+&cp_order_id=cp-order-9"));
    }

    @Test
    public void twitterKitIsRegistered() {
        // Twitter keys make showTwitterLogin true and register the kit, the first message under
        // the Fabric log tag.
        platform.initTwitter("consumer-key", "consumer-secret");
        assertTrue(platform.showTwitterLogin());
        assertEquals("registered Twitter", logs("Fabric").get(0));
    }
}
