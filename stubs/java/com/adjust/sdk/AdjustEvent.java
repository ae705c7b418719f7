// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): one event to track.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the SDK's event, this one has no partner parameters.
 */
public class AdjustEvent {

    private final String eventToken;
    private Double revenue;
    private String currency;
    private String deduplicationId;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setDeduplicationId(String deduplicationId) {
        this.deduplicationId = deduplicationId;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public String getEventToken() {
        return eventToken;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getDeduplicationId() {
        return deduplicationId;
    }

    public Map<String, String> getCallbackParameters() {
        return callbackParameters;
    }

    @Override
    public String toString() {
        return "token=" + eventToken + (revenue != null ? " revenue=" + revenue + " " + currency : "")
                + (deduplicationId != null ? " deduplicationId=" + deduplicationId : "")
                + (callbackParameters.isEmpty() ? "" : " callbackParams=" + callbackParameters);
    }
}
