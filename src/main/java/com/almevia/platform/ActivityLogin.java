/*
 * Login screen with three ways in: account and password, guest, and Google when the platform
 * enables it. Each path starts from the platform's base POST parameters, adds its own credentials
 * and hands them to entry, which posts them to the entry URL. On success, entry saves the returned
 * account, the typed password and the channel in AccountStorage. It then reports the user to
 * loginCallback with the server's bind flag and finishes. onCreate prefills both fields from
 * AccountStorage, so the last successful login is shown next time. Google sign-in results arrive
 * through onActivityResult.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutResource(this, "jd_login"));

        accountEdit = (EditText) ResourceHelper.findView(this, "jd_login_account");
        passwordEdit = (EditText) ResourceHelper.findView(this, "jd_login_password");
        accountEdit.setText(AccountStorage.getAccount());
        passwordEdit.setText(AccountStorage.getPassword());

        ResourceHelper.findView(this, "jd_login_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain password is kept so entry can save it after a success, while only its
                // MD5 hash is sent.
                String password = passwordEdit.getText().toString();
                Map<String,String> params = JediPlatform.getInstance().getPostParams();
                params.put("account", accountEdit.getText().toString());
                params.put("password", Md5Util.md5(password));
                entry(params, password, "account");
            }
        });

        ResourceHelper.findView(this, "jd_guest_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> params = JediPlatform.getInstance().getPostParams();
                params.put("device_uuid", AccountStorage.getDeviceUuid(ActivityLogin.this));
                // Guests send only the stored device UUID, so entry saves a null password with the
                // "guest" channel.
                entry(params, null, "guest");
            }
        });

        View googleBtn = ResourceHelper.findView(this, "jd_google_btn");
        // With Google login off, no helper is created here and the button is hidden.
        if (JediPlatform.getInstance().showGoogleplayLogin()) {
            new GoogleLoginHelper().init(this, new IJediCallback() {
                @Override
                public void callback(int code, String openId, String idToken) {
                    Map<String,String> params = JediPlatform.getInstance().getPostParams();
                    params.put("open_id", openId);
                    params.put("id_token", idToken);
                    params.put("provider", GoogleLoginHelper.providerName);
                    entry(params, null, GoogleLoginHelper.providerName);
                }
            }, JediPlatform.getInstance().getGoogleClientId());

            googleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleLoginHelper.getInstance().startSignIn();
                }
            });
        } else {
            googleBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the Google helper only if an instance exists; that is how the callback set
        // up in onCreate receives the sign-in outcome.
        if (GoogleLoginHelper.getInstance() != null) {
            GoogleLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void entry(Map<String,String> params, final String password, final String channel) {

        HttpRequestHelper.post(this, UrlConstants.entryUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object responseObject) throws JSONException {
                JSONObject userData = ((JSONObject) responseObject).getJSONObject("data");
                UserInfo userInfo = new UserInfo(userData);

                AccountStorage.setAccount(userInfo.getAccount());
                AccountStorage.setPassword(password);
                AccountStorage.setChannel(channel);

                JediPlatform.getInstance().loginCallback(1, userInfo.getUid(), userInfo.getToken(),
                        userInfo.getAccount(), userData.optInt("bind"));
                finish();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
