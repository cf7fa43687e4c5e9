/*
 * Lazily creates one shared helper and turns each game milestone into a named event with its own
 * values map. Each event is sent through the analytics library using AppActivity's context.
 */
package org.cocos2dx.lua;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the game's events with AppsFlyer, one event a call.
 */
public class AppsFlyerHelper {
    private static AppsFlyerHelper sInstance = null;

    public static AppsFlyerHelper getInstance(){
        if (sInstance == null){
            sInstance = new AppsFlyerHelper();
        }
        return sInstance;
    }

    public void trackLevel(int level){
        Map<String, Object> values = new HashMap<String, Object>();
        // Each call builds a fresh map, so values from one event never carry into another.
        values.put("af_level", level);
        trackEvent("af_level_achieved", values);
    }

    public void trackTutorialCompletion(){
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_success", true);
        trackEvent("af_tutorial_completion", values);
    }

    public void trackPurchase(int revenue, String currency, String channel){
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_revenue", revenue);
        values.put("af_currency", currency);
        values.put("af_channel", channel);
        trackEvent("af_purchase", values);
    }

    private void trackEvent(String eventName, Map<String, Object> values){
        // The context comes from AppActivity's static getContext, so no caller has to pass one in.
        AppsFlyerLib.getInstance().trackEvent(AppActivity.getContext(), eventName, values);
    }
}
