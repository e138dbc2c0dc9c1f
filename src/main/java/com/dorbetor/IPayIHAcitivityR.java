package com.dorbetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
    private ResultDelegate delegate;

    public void finishWithResult(String merchantCode,String refNo,String amount,String result) {
        Intent intent = new Intent();
        intent.putExtra("SOMETHING", "EXTRAS");

        delegate = (ResultDelegate) getIntent().getSerializableExtra("com.paypal.android.RESULT_DELEGATE");

        delegate.onEnquiryResult(merchantCode,refNo,amount,result);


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

        PaymentRequest r=(PaymentRequest)getIntent().getSerializableExtra("rrr");
        if(r==null)
        return;


        HttpPost httppost = new HttpPost(
                ServerUrl.of("https://www.payment-gateway.example/ePayment/enquiry.asp"));

        try {

            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            String merchantCode = r.getMerchantCode();
            String refNo = r.getRefNo();
            String amount =r.getAmount();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);
            nameValuePairs.add(new BasicNameValuePair("MerchantCode",
                    merchantCode));
            nameValuePairs.add(new BasicNameValuePair("RefNo", refNo));
            nameValuePairs.add(new BasicNameValuePair("Amount", amount));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpClient httpclient = new DefaultHttpClient();


            HttpResponse response = httpclient.execute(httppost);

            String result=EntityUtils.toString(response.getEntity()).trim();

            Log.i("sss333",result);


            finishWithResult(merchantCode,refNo,amount,result);
            return;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
