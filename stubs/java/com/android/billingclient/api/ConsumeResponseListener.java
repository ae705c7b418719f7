// Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): listener for a consumption.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
