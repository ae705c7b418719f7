package com.zalrovik.sdk;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zalrovik.sdk.utils.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * Google Play 内购：连接、查询商品、拉起支付、消耗已购商品
 */
public class YREGooglePay {

    private static YREGooglePay instance;

    private YREPayActivity mActivity;
    private BillingClient billingClient;
    private GPPurchasesListener mListener;

    private YREGooglePay() {
    }

    /**
     * Keeps the activity of the latest call; the purchase flow is launched from it.
     */
    public static YREGooglePay getInstance(YREPayActivity activity) {
        if (instance == null) {
            instance = new YREGooglePay();
        }
        instance.mActivity = activity;
        return instance;
    }

    /**
     * Connects a new billing client, finds the in-app product and launches its purchase with the
     * SDK order id as the obfuscated account id. The listener gets the bought purchase, a cancel,
     * or a failure message.
     */
    public void startBilling(final String productId, final String orderId, GPPurchasesListener listener) {
        mListener = listener;
        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProduct(productId, orderId);
                } else {
                    fail("billing setup", billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.logInfo("google billing service disconnected");
            }
        });
    }

    private void queryProduct(String productId, final String orderId) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null && !productDetailsList.isEmpty()) {
                    launchBilling(productDetailsList.get(0), orderId);
                } else {
                    fail("query product " + productId, billingResult);
                }
            }
        });
    }

    private void launchBilling(ProductDetails productDetails, String orderId) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .setObfuscatedAccountId(orderId)
                .build();
        // launchBillingFlow must run on the UI thread.
        mActivity.runOnUiThread(() -> {
            BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                fail("launch billing flow", billingResult);
            }
        });
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        mListener.onSuccess(purchase);
                        consume(purchase);
                    } else {
                        LogUtils.logInfo("google purchase not completed, state => " + purchase.getPurchaseState());
                        mListener.onFailed("purchase pending");
                    }
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                LogUtils.logInfo("google purchase canceled by the user");
                mListener.onCancel();
            } else {
                fail("purchase", billingResult);
            }
        }
    };

    /**
     * The purchase is consumed so the product can be bought again; the result is only logged.
     */
    private void consume(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.logInfo("google purchase consumed => code " + billingResult.getResponseCode());
            }
        });
    }

    private void fail(String step, BillingResult billingResult) {
        LogUtils.logError("google pay " + step + " failed => [ code " + billingResult.getResponseCode()
                + ", msg = " + billingResult.getDebugMessage() + " ]");
        mListener.onFailed(billingResult.getDebugMessage());
    }

    /**
     * 支付结果回调
     */
    public interface GPPurchasesListener {
        void onSuccess(Purchase purchases);

        void onFailed(String msg);

        void onCancel();
    }
}
