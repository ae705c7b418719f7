/*
 * Drives the SDK's purchase flow under Robolectric against the local test server of AppTestBase,
 * whose logged requests reqs matches by substring. Each test starts from a MainActivity launched
 * with an empty request log. buy may queue a Purchase in the billing client, then calls
 * ZALROVIK.pay with a callback that counts into paid, and returns the YREPayActivity that pay
 * started. Outcomes are read from server requests, recorded Adjust revenue events, rows left in
 * the PayResult database and purchases the billing client still owns. server.override swaps a
 * path's answer and is emptied after every test, so a failing endpoint cannot leak into the next
 * one.
 */
package com.zalrovik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obravex.drongo.AppTestBase;
import com.obravex.drongo.MainActivity;
import com.zalrovik.sdk.bean.PayResult;
import com.zalrovik.sdk.dbhelper.PayResultDbHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Payments, stored orders and pre-registration rewards. */
public class PaymentTest extends AppTestBase {

    /**
     * Play product id that item code gems_60 is sold as, as the AddToCart, revenue and callback
     * assertions show.
     */
    private static final String GEMS60 = "app.vallalin.ad1.pw.gems60";
    /**
     * The trailing space ends the path in a logged request line, so only this exact endpoint
     * matches.
     */
    private static final String CALLBACK = "POST /gateway/google/callback ";

    private MainActivity host;
    /**
     * Counts calls of the success callback that buy passes to pay; JUnit builds a new instance per
     * test, so each test starts at zero.
     */
    private int paid;

    @Before
    public void launchHost() {
        host = launchMain();
        // Cleared so that requests sent while the host started, such as init, are not counted.
        server.clearRequests();
    }

    @After
    public void dropOverrides() {
        server.override.clear();
    }

    @Test
    public void pageActionPayOpensThePayScreenWhoseUnpaidFlowShowsTheFailureDialog() throws Exception {
        callJs(webViewOf(host), "NativeOcClass", "action", "pay", "{\"itemCode\":\"gems_60\",\"itemName\":\"60 gems\","
                + "\"passport\":\"u1\",\"serverCode\":\"7\",\"roleId\":\"r1\",\"roleLevel\":\"3\",\"tokenParams\":\"tk\"}");
        YREPayActivity pay = startNext(YREPayActivity.class);

        Bundle b = pay.getIntent().getExtras();
        // The extras carry the JSON fields in order; icd holds the item name, not the item code.
        assertEquals("gems_60|60 gems|u1|7|60 gems|r1|3|tk", String.join("|", b.getString("ic"), b.getString("in"),
                b.getString("uid"), b.getString("sc"), b.getString("icd"), b.getString("ri"), b.getString("rl"), b.getString("tp")));
        // The server code 7 is sent as drongo7.
        assertEquals(1, reqs("POST /gateway/order/create ", "psd=u1", "icd=gems_60", "sc=drongo7", "desc=60 gems").size());
        assertEquals(1, reqs("event=ADJUST_AddToCart", "productId=" + GEMS60, "money=0.99").size());
        // No purchase was queued in the billing client, so the flow ends unpaid with this dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Play is not available on this device.", shadowOf(dialog).getMessage().toString());
        // OK closes the screen, and no Google callback is sent for an unpaid flow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(pay.isFinishing());
        assertTrue(reqs(CALLBACK).isEmpty());
    }

    @Test
    public void boughtItemIsSentAndCompletedWithAdjustRevenueForNewUsersOnly() throws Exception {
        YREPayActivity pay = buy("gems_60", "u1", purchase(GEMS60, "tok1"));

        List<AdjustEvent> revenue = revenueEvents();
        assertEquals(1, revenue.size());
        String order = revenue.get(0).getDeduplicationId();
        assertEquals(0.99, revenue.get(0).getRevenue(), 0);
        assertEquals(1, reqs(CALLBACK, "\"obfuscatedAccountId\":\"" + order + "\"", "sign=sig-tok1", "uid=u1", "rid=r1").size());
        // Once the callback is accepted the purchase is neither stored nor still owned, so it was
        // consumed.
        assertTrue(stored().isEmpty());
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertTrue(pay.isFinishing());
        assertEquals(1, paid);
        assertEquals(0.99, FirebaseAnalytics.lastParams("purchase").getDouble("value"), 0);
        assertEquals(1, reqs("event=ADJUST_PAY_KEY", "orderId=" + order + " ", "money=0.99").size());

        // With isNewUser set to 1 the next purchase still pays and reports ADJUST_PAY_KEY but adds
        // no revenue event.
        SharedPreferencesSingleton.getInstance(app()).saveInt("isNewUser", 1);
        buy("gems_60", "u1", purchase(GEMS60, "tok2"));
        assertEquals(2, paid);
        assertEquals(2, reqs("event=ADJUST_PAY_KEY").size());
        assertEquals(1, revenueEvents().size());
    }

    @Test
    public void unacceptedPurchasesAreKeptAndTheStoredOrdersResentAtStart() throws Exception {
        server.override.put("/gateway/google/callback", "Service Unavailable");
        YREPayActivity refused = buy("gems_60", "u1", purchase(GEMS60, "tokA"));
        // Attempts are one second apart: after the first retry no repay event has been sent yet.
        advance(1000);
        assertEquals(0, reqs("event=repay").size());
        advance(1000);
        server.override.clear();
        // Three callbacks: the first try and two retries, after which the purchase is reported as
        // repay and as a paycallbackfail bug.
        assertEquals(3, reqs(CALLBACK).size());
        assertEquals(1, reqs("event=repay", "tokA").size());
        assertEquals(1, reqs("event=bug", "bugType=paycallbackfail").size());
        // The screen finishes although the purchase was refused; it stays stored for a later
        // resend.
        assertTrue(refused.isFinishing());

        // The product differs from the order's: the server answers a failure code three times.
        YREPayActivity rejected = buy("gems_60", "u1", purchase("app.vallalin.ad1.pw.gems300", "tokB"));
        advance(1000);
        advance(1000);
        // Three attempts for the rejected purchase too; both purchases are now stored and paid
        // stays 0.
        assertEquals(6, reqs(CALLBACK).size());
        assertTrue(rejected.isFinishing());
        assertEquals(2, stored().size());
        assertEquals(0, paid);

        // Resends each stored purchase once: tokA's fourth callback succeeds and removes its row,
        // tokB is rejected again and stays.
        GoogleIabOrdersHandler.start(app());
        settle();
        assertEquals(8, reqs(CALLBACK).size());
        assertEquals(4, reqs(CALLBACK, "sign=sig-tokA", "uid=u1", "rid=r1").size());
        List<PayResult> left = stored();
        assertEquals(1, left.size());
        assertTrue(left.get(0).getOriginalJson().contains("tokB"));
        // The accepted resend runs the pay callback and adds the only revenue event.
        assertEquals(1, paid);
        assertEquals(1, revenueEvents().size());
    }

    @Test
    public void webItemOpensThePayPageWhoseBridgeTracksPaysAndCloses() throws Exception {
        YREPayActivity pay = buy("gems_300", "u1", null);
        WebView page = webViewOf(pay);
        // The order id created for a web item starts with LP and is handed to the page with the
        // item code.
        assertTrue(lastUrl(page), lastUrl(page).matches("http://127\\.0\\.0\\.1:18080/gateway/page/pay\\?orderId=LP\\d+&icd=gems_300"));

        // commitData forwards the page's event with the page's own order id and channel.
        callJs(page, "Callback", "commitData", "{\"eventName\":\"ADJUST_AddToCart\",\"lunplayOrderId\":\"LP7\",\"lpoint\":\"300\","
                + "\"channelType\":\"card\",\"paymentType\":\"visa\",\"money\":\"4.99\"}");
        settle();
        assertEquals(1, reqs("event=ADJUST_AddToCart", "orderId=LP7 ", "channelType=card").size());

        // The page's pay creates a web order and reports AddToCart over Google Play; with nothing
        // queued the Play flow ends in the failure dialog.
        callJs(page, "Callback", "pay", "{}");
        settle();
        assertEquals(1, reqs("POST /gateway/order/web ", "psd=u1", "icd=gems_300").size());
        assertEquals(1, reqs("event=ADJUST_AddToCart", "productId=app.vallalin.ad1.pw.gems300", "channelType=Google Play").size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        callJs(page, "Callback", "close");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payScreenClosesOnCancelOnOtherCodesWithTheTipAndForAnEmptyPassport() throws Exception {
        // A cancelled flow finishes the screen with no dialog and no toast.
        BillingClient.cancelNextFlow();
        assertTrue(buy("gems_60", "u1", null).isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        // An item code the SDK does not sell closes the screen with the tocat_pay_tip toast.
        assertTrue(buy("nope", "u1", null).isFinishing());
        assertEquals(app().getString(R.string.tocat_pay_tip), ShadowToast.getTextOfLatestToast());

        assertTrue(buy("gems_60", "", null).isFinishing());
        assertEquals(2, reqs("POST /gateway/order/create ").size());
    }

    @Test
    public void orderCreationTakesTheBackupWhenThePrimaryRefusesAndReportsWhenBothFail() throws Exception {
        // The primary refuses, so the order is created on the backup with the same item.
        server.refusePrimary = true;
        buy("gems_60", "u1", null);
        assertEquals(1, reqs("POST /gateway/order/create ").size());
        assertEquals(1, reqs("POST /backup/order/create ", "icd=gems_60").size());
        assertEquals(1, reqs("event=ADJUST_AddToCart").size());

        // With the backup failing too, the screen finishes, a createorderfail bug is sent and no
        // further AddToCart.
        server.override.put("/backup/order/create", null);
        assertTrue(buy("gems_60", "u1", null).isFinishing());
        assertEquals(2, reqs("POST /backup/order/create ").size());
        assertEquals(1, reqs("event=bug", "bugType=createorderfail").size());
        assertEquals(1, reqs("event=ADJUST_AddToCart").size());
    }

    @Test
    public void preRegistrationRewardIsConsumedOnCodeOneAndLeftoversWithoutAnId() throws Exception {
        String prereg = "app.vallalin.ad1.pw.prereg";
        BillingClient.addOwnedPurchase(purchase(prereg, "pre1"));
        BillingClient.addOwnedPurchase(purchase(GEMS60, "left1"));
        // googlePreRegistrationBonus hands its 5th argument to initData as the SKU; "no id" empties 2nd and 5th.
        ZALROVIK.getInstance().googlePreRegistrationBonus(app(), prereg, "u1", "r1", "7", "3");
        settle();
        // Both owned purchases reach the callback, but only the reward is consumed; left1 stays
        // owned.
        assertEquals(1, reqs(CALLBACK, "pre1").size());
        assertEquals(1, reqs(CALLBACK, "left1").size());
        assertEquals(List.of("left1"), BillingClient.ownedPurchases().stream()
                .map(Purchase::getPurchaseToken).collect(Collectors.toList()));

        // Without an id the leftover is consumed with no further callback, so the count stays at
        // two.
        ZALROVIK.getInstance().googlePreRegistrationBonus(app(), "", "u1", "r1", "", "3");
        settle();
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertEquals(2, reqs(CALLBACK).size());
    }

    private YREPayActivity buy(String item, String passport, Purchase purchase) {
        if (purchase != null) {
            // Queued before pay so the billing flow that pay starts returns it.
            BillingClient.setNextPurchase(purchase);
        }
        ZALROVIK.getInstance().pay(host, item, "Gems", passport, "7", "desc", "r1", "3", "tk", () -> paid++);
        return startNext(YREPayActivity.class);
    }

    /**
     * Order id is GPA. plus the token, and the signature sig- plus the token, which the callback
     * sends as sign.
     */
    private static Purchase purchase(String product, String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"app.vallalin.ad1.pw\",\"productId\":\""
                + product + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"quantity\":1}", "sig-" + token);
    }

    /** Logged requests that contain every part. */
    private static List<String> reqs(String... parts) {
        // A request matches only if it contains every part; with no parts every logged request is
        // returned.
        return server.requests().stream().filter(r -> {
            for (String p : parts) {
                if (!r.contains(p)) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
    }

    private static List<AdjustEvent> revenueEvents() {
        return Adjust.trackedEvents().stream().filter(e -> e.getRevenue() != null).collect(Collectors.toList());
    }

    private List<PayResult> stored() {
        // A fresh helper per call, closed in finally even when the read throws.
        PayResultDbHelper db = new PayResultDbHelper(app());
        try {
            return db.getAllPayResults();
        } finally {
            db.close();
        }
    }
}
