/*
 * Runs MyPlatform.PlatformPay against the billing flow and the local PlatformServer. pay() starts
 * a purchase and checks its request code and that the order id travels as developerPayload. It
 * then answers the buy intent with RESULT_CANCELED or with purchase JSON in the IabHelper extras.
 * The server gives orderState 1 only to a non-empty purchaseToken and replies "invalid purchase"
 * when none qualifies, so the token chosen here decides acceptance. Stopping the server leaves a
 * purchase unconsumed for the inventory path.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.almevia.platform.server.PlatformServer;
import com.googleplay.iab.util.IabHelper;

import java.net.URI;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MyPlatform.PlatformPay through billing, the pay-callback server and consumption. */
public class PayTest extends AppTestBase {

    /** Starts a pay and hands back what the store would: paid, with this purchase token, or cancelled. */
    private void pay(String orderId, String sku, String purchaseToken) throws Exception {
        // 9 reappears as the "call 9" lines the scripts receive.
        MyPlatform.PlatformPay(orderId, sku, "Gems", 9);
        ShadowActivity.IntentForResult buy = nextForResult();
        assertEquals(10001, buy.requestCode);
        assertEquals(orderId, buy.intent.getStringExtra("developerPayload"));
        // A null token stands for a cancelled store screen: no purchase data is sent.
        if (purchaseToken == null) {
            shadowOf(app).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // The payload the scripts get back ("order-1") is this developerPayload, which the server
        // echoes.
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + orderId).put("productId", sku)
                .put("developerPayload", orderId).put("purchaseToken", purchaseToken);
        Intent paid = new Intent().putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchase.toString());
        shadowOf(app).receiveResult(buy.intent, Activity.RESULT_OK, paid);
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndDelivered() throws Exception {
        pay("order-1", "gem_300", "token-1");
        // Delivery follows the request to the local server, so the test waits for a line instead
        // of checking at once.
        waitFor(() -> !lua().isEmpty());
        assertEquals(Arrays.asList("call 9 {\"code\":1,\"sku\":\"gem_300\",\"payload\":\"order-1\"}"), lua());

        // consumed, so the same item can be bought again
        pay("order-2", "gem_300", null);
        // The first purchase's line stays at index 0. Reaching a buy screen at all, which pay()
        // asserts, shows gem_300 was consumed; an owned item yields none (see below).
        assertEquals("call 9 {\"code\":0}", lua().get(1));
    }

    @Test
    public void cancelledPurchaseReportsAFailedPayEnd() throws Exception {
        pay("order-3", "gem_500", null);
        assertEquals(Arrays.asList("call 9 {\"code\":0}"), lua());
    }

    @Test
    public void ownedPurchaseIsDeliveredThroughTheInventory() throws Exception {
        // The port is kept so a new server can take the same address the app already uses.
        int port = URI.create(server.getUrl()).getPort();
        server.stop();
        try {
            pay("order-4", "gem_1000", "token-4");
            waitFor(() -> "Connection refused".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(lua().isEmpty());
        } finally {
            // In finally, so the rest of the test and later tests have a server even if an
            // assertion fails.
            server = new PlatformServer(port);
        }

        // the unconsumed purchase is still owned: the store answers 7 and the inventory delivers it
        MyPlatform.PlatformPay("order-5", "gem_1000", "Gems", 9);
        assertNull(nextForResult());
        waitFor(() -> !lua().isEmpty());
        // The payload is order-4, not order-5: the delivered purchase is the old one.
        assertEquals(Arrays.asList("call 9 {\"code\":1,\"sku\":\"gem_1000\",\"payload\":\"order-4\"}"), lua());
    }

    @Test
    public void serverRefusalShowsItsMessageAndConsumesNothing() throws Exception {
        // An empty token gives orderState 0 and no checked purchase, so the server fails with
        // "invalid purchase", which is toasted.
        pay("order-6", "gem_100", "");
        waitFor(() -> "invalid purchase".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lua().isEmpty());
        MyPlatform.PlatformPay("order-7", "gem_100", "Gems", 9);
        // No buy screen for order-7 means gem_100 is still owned, so the refused purchase was not
        // consumed.
        assertNull(nextForResult());
    }
}
