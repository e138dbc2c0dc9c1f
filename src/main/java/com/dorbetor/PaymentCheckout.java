/*
 * Builds, without starting it, the Intent that opens IPayIHActivity with the payment, the result
 * delegate and the method code as extras. Both objects go in as Serializable values. One eager
 * instance is shared through getInstance.
 */
package com.dorbetor;

import android.app.Activity;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

/** Starts the gateway checkout: the Intent for IPayIHActivity with the payment and its delegate. */
public class PaymentCheckout {

    private static final PaymentCheckout instance = new PaymentCheckout();

    public static PaymentCheckout getInstance() {
        return instance;
    }

    public Intent checkoutIntent(PaymentInfo info, Activity activity, ResultDelegate delegate, int method)
            throws UnsupportedEncodingException {
        Intent intent = new Intent(activity, IPayIHActivity.class);
        intent.putExtra("com.dorbetor.android.IPAY_PAYMENT", info);
        intent.putExtra("com.paypal.android.RESULT_DELEGATE", delegate);
        intent.putExtra("com.dorbetor.android.IPAY_METHOD", method);
        return intent;
    }
}
