/*
 * Looks up resource ids by name at run time through getIdentifier in the context's own package, so
 * SDK views, layouts, styles and strings can be found without generated R constants. getIdentifier
 * returns 0 for a name that does not exist.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ResourceHelper {

    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The context must be an Activity, since it is cast before findViewById.
     */
    public static View findView(Context context, String id) {
        return ((Activity)context).findViewById(getIdResource(context, id));
    }

    public static int getIdResource(Context context, String id) {
        return getResourceId(context, id, "id");
    }

    public static int getLayoutResource(Context context, String layout) {
        return getResourceId(context, layout, "layout");
    }

    public static int getAnimResource(Context context, String anim) {
        return getResourceId(context, anim, "anim");
    }

    public static int getStyleResource(Context context, String style) {
        return getResourceId(context, style, "style");
    }

    public static int getStringResource(Context context, String str) {
        return getResourceId(context, str, "string");
    }

    public static int getDrawableResource(Context context, String picture) {
        return getResourceId(context, picture, "drawable");
    }

    /**
     * Resolves the string id by name and then reads the text for the current locale.
     */
    public static String getString(Context context, String idName) {
        return context.getString(getStringResource(context, idName));
    }
}
