// Stand-in for the advertising id (com.google.android.gms.ads.identifier): this device's id is
// made once, at random, and kept for the life of the process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info sInfo = new Info(UUID.randomUUID().toString());

    /**
     * Never fails here, unlike Play services, which throws when this is called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return sInfo;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
