/*
 * Reads a user record from a JSON reply into fields, using null for missing strings and 0 for
 * missing numbers.
 */
package com.almevia.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private int points = 0;
    private int charge = 0;
    private String nickName;
    private String uid;
    private String token;
    private String account;
    private String phone;


    public UserInfo(JSONObject userInfo) {
        try {
            account = userInfo.optString("account", null);
            uid = userInfo.optString("uid", null);
            token = userInfo.optString("token", null);
            phone = userInfo.optString("phone", null);
            nickName = userInfo.optString("nick_name", null);
            // jifen is optional and gives 0 when absent.
            points = userInfo.optInt("jifen");
            // charge is read last and strictly: if it is missing, getString throws, the catch
            // keeps the fields already read, and charge stays 0.
            charge = Integer.valueOf(userInfo.getString("charge"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    String getAccount() {
        return account;
    }

    void setPhone(String phone) {
        this.phone = phone;
    }

    String getUid() {
        return uid;
    }

    String getToken() {
        return token;
    }

    String getPhone() {
        return phone;
    }

    String getNickName() {
        return nickName;
    }

    int getPoints() {
        return points;
    }
}
