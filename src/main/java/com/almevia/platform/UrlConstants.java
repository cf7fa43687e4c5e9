package com.almevia.platform;

public class UrlConstants {

    public final static String entryUrl = "https://platform.example/platform/v2/entry.php";
    public final static String payUrl = "https://platform.example/platform/v2/p_pay.php";
    public final static String userProtocolUrl = "https://platform.example/platform/v2/user_protocol.php";
    public final static String googlePlayCallbackUrl = "https://platform.example/platform/v2/googleplay_callback.php";
}
