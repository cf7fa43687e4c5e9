/*
 * Builds the platform's endpoint addresses from one host. The property is read once, when the
 * class is first used, so it must be set before that.
 */
package com.almevia.platform;

public class UrlConstants {

    // the platform's host: the system property jedi.platform.url points it elsewhere
    private final static String host = System.getProperty("jedi.platform.url", "https://platform.example");

    public final static String entryUrl = host + "/platform/v2/entry.php";
    public final static String payUrl = host + "/platform/v2/p_pay.php";
    public final static String userProtocolUrl = host + "/platform/v2/user_protocol.php";
    public final static String googlePlayCallbackUrl = host + "/platform/v2/googleplay_callback.php";
}
