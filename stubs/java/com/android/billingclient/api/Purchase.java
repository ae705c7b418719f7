// Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): a purchase, read from Play's purchase JSON as the real class reads it.
package com.android.billingclient.api;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from the purchase JSON and its signature, e.g.
 * {"orderId":"GPA.1234","packageName":"app.vallalin.ad1.pw","productId":"gem_1","purchaseState":0,
 * "purchaseToken":"tok-1","obfuscatedAccountId":"order-9"}.
 * purchaseState 4 in the JSON is PENDING; any other value, or none, is PURCHASED.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** Null when the JSON has no order id (e.g. a promo-code purchase). */
    public String getOrderId() {
        String orderId = json.optString("orderId");
        return TextUtils.isEmpty(orderId) ? null : orderId;
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
