// Stand-in for the AppsFlyer SDK (com.appsflyer): each event is recorded in the log, under the
// tag "AppsFlyer", with its values.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs here, unlike the real SDK, which reports the event to AppsFlyer.
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }
}
