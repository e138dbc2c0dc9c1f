package com.dorbetor.util;

import android.view.View;

import java.io.UnsupportedEncodingException;

public class PaymentEndpoints {

    /**
     * The id will not collide with the build-time R.id values, so it suits views created in code.
     */
    public static int nextViewId() {
        return View.generateViewId();
    }

    /** The addresses are held plainly (PaymentUrls): the argument is returned as it is. */
    public static String decode(String url) throws UnsupportedEncodingException {
        return url;
    }
}
