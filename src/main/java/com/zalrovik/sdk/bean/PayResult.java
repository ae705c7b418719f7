/*
 * Holds one pending Google Play purchase as an immutable record: every field is final and set only
 * by the constructor. PayResultDbHelper both writes it as a table row and rebuilds it from one,
 * column by column, in the constructor's parameter order.
 */
package com.zalrovik.sdk.bean;

import android.content.Context;

/**
 * A Google Play purchase the SDK server has not accepted yet, as kept by PayResultDbHelper.
 */
public class PayResult {

    private final String productId;
    private final String userId;
    private final String roleId;
    /**
     * Stored per record rather than read from config, so a record keeps the game code it was
     * created with.
     */
    private final String gameCode;
    private final String orderId;
    private final String googleOrderId;
    /**
     * The purchase data and its signature are kept unchanged here so they can be sent along with
     * the purchase again.
     */
    private final String originalJson;
    private final String signature;
    private final String serverCode;
    /**
     * Free text; no value is checked or interpreted anywhere in this class.
     */
    private final String status;

    /**
     * The context is not kept. orderId is the SDK server's order id, googleOrderId the purchase's
     * own; serverCode is sent as sc when the purchase is resent.
     */
    public PayResult(Context context, String productId, String userId, String roleId, String gameCode,
                     String orderId, String googleOrderId, String originalJson, String signature,
                     String serverCode, String status) {
        this.productId = productId;
        this.userId = userId;
        this.roleId = roleId;
        this.gameCode = gameCode;
        this.orderId = orderId;
        this.googleOrderId = googleOrderId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.serverCode = serverCode;
        this.status = status;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getStatus() {
        return status;
    }
}
