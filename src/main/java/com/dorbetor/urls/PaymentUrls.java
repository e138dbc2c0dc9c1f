package com.dorbetor.urls;

import com.melnovex.util.ServerUrl;

/** The gateway's checkout addresses; the server setting points them at the payment stand-in. */
public class PaymentUrls {

    /**
     * Both addresses pass through ServerUrl.of, so the address actually used is whatever it
     * returns.
     */
    public static String getPrimaryUrl() {
        return ServerUrl.of("https://gateway.invalid/gateway/checkout");
    }

    public static String getSecondaryUrl() {
        return ServerUrl.of("https://backup.gateway.invalid/gateway/checkout");
    }
}
