/*
 * Runs one SOAP call in the background and hands its result to a callback. Android calls
 * onPreExecute on the UI thread, which may show a modal "Please wait" dialog. doInBackground then
 * checks connectivity and either calls SoapClient.postSoap or returns a failed TopupResult.
 * onPostExecute, back on the UI thread, closes the dialog and passes the result to the callback.
 */
package com.melnovex.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.melnovex.model.TopupResult;
import com.melnovex.util.NetworkUtils;

//asynctask class
public class SoapTask extends AsyncTask<Object, Void, Object> {
    private Context context;
    private SoapCallback callback;
    private String url, soapAction, body;
    private ProgressDialog progressDialog;
    private boolean showProgress;

    public SoapTask(Context context, SoapCallback callback, String url, String soapAction, String body, boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.soapAction = soapAction;
        this.body = body;
        this.showProgress = showProgress;
    }

    public void showDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected Object doInBackground(Object... params) {
        synchronized (this) {
            // Without a connected network no request is attempted, and the callback still gets a
            // failed TopupResult instead of null.
            if (NetworkUtils.isNetworkConnected(context)) {
                return SoapClient.postSoap(url, soapAction, body);
            } else {
                return new TopupResult(false, "No Internet Connection");
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Clearing the flag means a later call of this method leaves the dialog alone.
        if (showProgress) {
            dismissDialog();
            showProgress = false;
        }
        callback.onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        if (showProgress) showDialog();
    }
}
