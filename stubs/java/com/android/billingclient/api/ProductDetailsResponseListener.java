// Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): listener for product details.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
