// Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): one product of the app's catalog.
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    /**
     * Unlike the library, there are no price, title or type getters here.
     */
    public String getProductId() {
        return productId;
    }
}
