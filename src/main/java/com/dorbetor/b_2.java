package com.dorbetor;

import android.app.Activity;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

/** Starts the gateway checkout: the Intent for IPayIHActivity with the payment and its delegate. */
public class b_2 {

    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public Intent a(PaymentInfo info, Activity activity, ResultDelegate delegate, int method)
            throws UnsupportedEncodingException {
        Intent intent = new Intent(activity, IPayIHActivity.class);
        intent.putExtra("com.dorbetor.android.IPAY_PAYMENT", info);
        intent.putExtra("com.paypal.android.RESULT_DELEGATE", delegate);
        intent.putExtra("com.dorbetor.android.IPAY_METHOD", method);
        return intent;
    }
}
