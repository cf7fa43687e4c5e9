// Stand-in for Fabric (io.fabric.sdk.android): each kit is registered in the log, nothing more.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "registered " + kit.getClass().getSimpleName());
        }
    }
}
