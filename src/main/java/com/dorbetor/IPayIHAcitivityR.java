/*
 * Checks the status of an earlier payment with the gateway and hands the answer to the caller. It
 * reads a serialized request from the "rrr" extra and posts its merchant code, reference number
 * and amount as a form to the enquiry address on a worker thread. Back on the UI thread, it passes
 * those three values and the trimmed response body to the result delegate carried in the launching
 * intent, then finishes with RESULT_OK. A failure during the post, or inside the delegate
 * callback, finishes the activity without setting a result.
 */
package com.dorbetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.melnovex.util.ServerUrl;

public class IPayIHAcitivityR extends Activity {
    /**
     * Filled only in finishWithResult, from the same intent extra that the payment activity reads.
     */
    private ResultDelegate delegate;

    /**
     * Reads the delegate from the intent on each call and reports to it before finishing. The
     * returned intent holds only a fixed placeholder extra, so the caller gets the enquiry outcome
     * only through the delegate.
     */
    public void finishWithResult(String merchantCode,String refNo,String amount,String result) {
        Intent intent = new Intent();
        intent.putExtra("SOMETHING", "EXTRAS");

        delegate = (ResultDelegate) getIntent().getSerializableExtra("com.paypal.android.RESULT_DELEGATE");

        delegate.onEnquiryResult(merchantCode,refNo,amount,result);


        // When this activity is hosted inside a parent activity, the result has to be set on the
        // parent to reach the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }


    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a request under "rrr", nothing is posted and the activity is not finished here.
        final PaymentRequest request=(PaymentRequest)getIntent().getSerializableExtra("rrr");
        if(request==null)
        return;


        // The post goes to whatever address ServerUrl.of returns for this literal.
        final HttpPost httppost = new HttpPost(
                ServerUrl.of("https://www.payment-gateway.example/ePayment/enquiry.asp"));

        // the enquiry waits on the network: off the main thread, the answer handed back to it
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is made for each enquiry, and the finally block below shuts its
                // connections down whether or not the post succeeded.
                HttpClient httpclient = new DefaultHttpClient();
                try {

                    final String merchantCode = request.getMerchantCode();
                    final String refNo = request.getRefNo();
                    final String amount =request.getAmount();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                            3);
                    nameValuePairs.add(new BasicNameValuePair("MerchantCode",
                            merchantCode));
                    nameValuePairs.add(new BasicNameValuePair("RefNo", refNo));
                    nameValuePairs.add(new BasicNameValuePair("Amount", amount));

                    // The form entity constructor can throw on an unsupported encoding, which the
                    // outer catch handles.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    HttpResponse response = httpclient.execute(httppost);

                    // The body has been read completely into a String here, so shutting the client
                    // down in finally does not affect the value passed to the UI thread.
                    final String result=EntityUtils.toString(response.getEntity()).trim();

                    Log.i("sss333",result);


                    // The delegate call and finish run on the UI thread. An exception thrown from
                    // the delegate still closes the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishWithResult(merchantCode,refNo,amount,result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish();
                            }
                        }
                    });
                    // Returning here still runs the finally block, so the client is shut down once
                    // the posted UI task is queued.
                    return;

                } catch (Exception e) {
                    // Network, encoding or response errors end the activity without setResult, so
                    // the caller sees the default canceled result and no delegate call.
                    e.printStackTrace();
                    finish();
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

}
