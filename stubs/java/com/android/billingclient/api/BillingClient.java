// Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): a Play store where nothing is bought unless a test hands over a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection always succeeds. Every product asked for is in the catalog. No Play store is here,
 * so a purchase flow ends with BILLING_UNAVAILABLE and no purchase, unless a test called
 * setNextPurchase: then that flow ends OK with that purchase, carrying the flow's obfuscated account
 * id as the store's does, and the account owns it; or cancelNextFlow: then it ends USER_CANCELED.
 * Owned purchases (flows' purchases and addOwnedPurchase) are what queryPurchasesAsync lists, until
 * consumeAsync consumes them. Listeners are called on the main looper, as the real client calls
 * them on the main thread. Calls before the connection is set up, or after endConnection, answer
 * SERVICE_DISCONNECTED.
 */
public class BillingClient {

    private static final String TAG = "BillingClient";

    /**
     * Unlike the library, which keeps purchases in the user's Play account, this state is static,
     * shared by every client and lost when the process ends.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static Purchase nextPurchase;
    private static boolean cancelNext;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready = false;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the library's builder needs it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final boolean connected = ready;
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>());
                } else {
                    listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
                }
            }
        });
    }

    /**
     * The activity is ignored, while the library shows Play's purchase screen over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final Purchase purchase;
        final boolean canceled;
        synchronized (owned) {
            purchase = withAccountId(nextPurchase, params.obfuscatedAccountId);
            canceled = cancelNext;
            nextPurchase = null;
            cancelNext = false;
            if (purchase != null) {
                owned.add(purchase);
            }
        }
        Log.i(TAG, "launchBillingFlow " + params.productDetailsParamsList.get(0).productDetails.getProductId()
                + " obfuscatedAccountId=" + params.obfuscatedAccountId
                + (purchase == null ? ": nothing bought" : ": bought " + purchase.getOriginalJson()));
        post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null);
                } else if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play is not available on this device."), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final boolean connected = ready;
        final List<Purchase> purchases;
        synchronized (owned) {
            // Only INAPP lists owned purchases; SUBS, which the library answers with owned
            // subscriptions, gets an empty list here.
            purchases = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(owned) : new ArrayList<Purchase>();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
                } else {
                    listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult answer;
        if (!ready) {
            answer = disconnected();
        } else {
            boolean removed = false;
            synchronized (owned) {
                for (int i = 0; i < owned.size(); i++) {
                    if (params.getPurchaseToken().equals(owned.get(i).getPurchaseToken())) {
                        owned.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
            answer = removed ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        Log.i(TAG, "consumeAsync " + params.getPurchaseToken() + " => " + answer);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.getPurchaseToken());
            }
        });
    }

    /** Test hook: the next purchase flow ends OK with this purchase, which the account then owns. */
    public static void setNextPurchase(Purchase purchase) {
        synchronized (owned) {
            nextPurchase = purchase;
        }
    }

    /** Test hook: the next purchase flow ends USER_CANCELED. */
    public static void cancelNextFlow() {
        synchronized (owned) {
            cancelNext = true;
        }
    }

    private static Purchase withAccountId(Purchase purchase, String accountId) {
        if (purchase == null || accountId == null) {
            return purchase;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(purchase.getOriginalJson());
            if (!json.has("obfuscatedAccountId")) {
                json.put("obfuscatedAccountId", accountId);
            }
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (org.json.JSONException e) {
            return purchase;
        }
    }

    /** Test hook: the account owns this purchase (e.g. a pre-registration reward) until it is consumed. */
    public static void addOwnedPurchase(Purchase purchase) {
        synchronized (owned) {
            owned.add(purchase);
        }
    }

    /** Test hook: the purchases the account owns now, i.e. not consumed yet. */
    public static List<Purchase> ownedPurchases() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    /** Test hook: no owned purchases and no next purchase. */
    public static void reset() {
        synchronized (owned) {
            owned.clear();
            nextPurchase = null;
            cancelNext = false;
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected. Call startConnection() first.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @Deprecated
        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            pendingPurchasesEnabled = params.oneTimeProducts;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Only some of the library's codes are here; ITEM_ALREADY_OWNED and DEVELOPER_ERROR, among
     * others, are missing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Only INAPP is here; the library also defines SUBS.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
    }
}
