/*
 * Lets the platform's current uid get an account and password attached. The button posts the
 * platform's base parameters, plus that uid, the typed account and the hashed password, to the
 * entry URL. On success, the server's user data goes to loginCallback and the screen closes.
 */
package com.almevia.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBind extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutResource(this, "jd_bind"));

        final EditText accountEdit = (EditText) ResourceHelper.findView(this, "jd_bind_account");
        final EditText passwordEdit = (EditText) ResourceHelper.findView(this, "jd_bind_password");

        ResourceHelper.findView(this, "jd_bind_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> params = JediPlatform.getInstance().getPostParams();
                params.put("uid", JediPlatform.getInstance().getUid());
                params.put("account", accountEdit.getText().toString());
                // Only the MD5 hash of the password goes into the request; the typed text is not
                // sent.
                params.put("password", Md5Util.md5(passwordEdit.getText().toString()));

                HttpRequestHelper.post(ActivityBind.this, UrlConstants.entryUrl, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object responseObject) throws JSONException {
                        UserInfo userInfo = new UserInfo(((JSONObject) responseObject).getJSONObject("data"));
                        // Code 1 reports success; this call passes no bind flag, unlike the one in
                        // ActivityLogin.entry.
                        JediPlatform.getInstance().loginCallback(1, userInfo.getUid(), userInfo.getToken(), userInfo.getAccount());
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        });
    }
}
