/*
 * Keeps the login account, password, channel and a first-registration flag as strings in the
 * private preferences of the activity held by JediPlatform, and derives a device identifier from
 * telephony and settings values. Every getter and setter goes through readPreference or
 * savePreference, so JediPlatform.init must have supplied the activity before any of them runs. A
 * reader returns null for a key that was never saved.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class AccountStorage {


    private static final String firstRegistKey = "jedi_first_regist";
    private static final String accountKey = "jedi_account";
    private static final String passwordKey = "jedi_password";
    private static final String channelKey = "jedi_channel";

    static String getFirstRegistFlag() {
        return readPreference(firstRegistKey);
    }

    /**
     * Builds a UUID whose high 64 bits come from the hash of the Android ID and whose low bits
     * combine the device-id hash, shifted up 32 bits, with the SIM serial hash. Prefixing with ""
     * turns a null value into the text "null", so a missing id still hashes to a fixed number.
     */
    public static String getDeviceUuid(Activity activity) {

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(),
                                                                    android.provider.Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    static void setFirstRegistFlag(String f) {
        savePreference(firstRegistKey, f);
    }

    private static void savePreference(String key, String value) {

        SharedPreferences sp = JediPlatform.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so a read straight after a save sees the
        // new value.
        editor.commit();
    }

    static String getAccount() {
        return readPreference(accountKey);
    }

    static void setAccount(String account) {
        savePreference(accountKey, account);
    }

    static String getPassword() {
        return readPreference(passwordKey);
    }

    static void setPassword(String password) {
        savePreference(passwordKey, password);
    }

    static String getChannel() {
        return readPreference(channelKey);
    }

    static void setChannel(String channel) {
        savePreference(channelKey, channel);
    }

    private static String readPreference(String key) {

        SharedPreferences sp = JediPlatform.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
