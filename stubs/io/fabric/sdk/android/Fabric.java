// Stand-in for Fabric (io.fabric.sdk.android): the kits are registered and logged, nothing more.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Kit> sKits = new ArrayList<Kit>();

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            sKits.add(kit);
            Log.i("Fabric", "registered " + kit.getClass().getSimpleName());
        }
    }
}
