package com.dorbetor.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbetor.IPayIHActivity;

/** Keeps the checkout pages in the web view; a page that cannot load ends the payment as failed. */
public class PaymentWebViewClient extends WebViewClient {

    private final IPayIHActivity activity;

    public PaymentWebViewClient(IPayIHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any load error on any page ends the payment with status 0 and the WebView's description.
        activity.onPaymentResult("Status:0;ErrDesc:" + description);
    }
}
