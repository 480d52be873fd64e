package com.raldevo.billing;

/** One in-app purchase: its sku, token and the developer payload it was bought with. */
public class Purchase {
    private final String sku, token, developerPayload;

    public Purchase(String sku, String token, String developerPayload) {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + sku + ")";
    }
}
