// Stand-in for Stripe's GooglePayConfig (see model/CardBrand): the Google Pay tokenization
// specification for Stripe as the payment gateway, built from the publishable key.
package com.stripe.android;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayConfig {
    private final String publishableKey;

    public GooglePayConfig(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public JSONObject getTokenizationSpecification() throws JSONException {
        // Stripe's version also adds a stripe:version parameter, which this one omits.
        return new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", "stripe")
                        .put("stripe:publishableKey", publishableKey));
    }
}
