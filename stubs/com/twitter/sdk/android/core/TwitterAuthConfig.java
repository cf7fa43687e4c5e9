// Stand-in for the Twitter kit's app credentials (com.twitter.sdk.android.core).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /**
     * Ignores both keys, unlike the real config, which keeps them.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
