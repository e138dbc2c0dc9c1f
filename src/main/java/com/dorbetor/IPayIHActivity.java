/*
 * Runs a payment in a WebView and reports the outcome to a delegate supplied by the caller.
 * onCreate loads the payment details, a method number and the delegate from the intent first,
 * because showPaymentPage reads them. That method collects installer, device and app identifiers,
 * replaces missing ones with "na", and appends them to the payment fields. It encrypts the
 * combined string and posts it as "platform=android&key=..." to one of two gateway URLs. The page
 * reports back through the "cpjs" JavaScript bridge. The bridge parses a "Key:Value;" reply into
 * fields, calls the delegate's cancel, success or failure method, and finishes. Popups the page
 * opens are shown as nested WebViews.
 */
package com.dorbetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import org.apache.http.util.EncodingUtils;

import com.dorbetor.urls.PaymentUrls;
import com.dorbetor.util.PaymentEndpoints;
import com.dorbetor.web.PaymentWebViewClient;
import com.payment.ui.R;

/**
 * full Activity that handles intents
 */
public class IPayIHActivity extends Activity {

    private static final String TAG = "IPayIHActivity";

    public static PaymentConfig sharedConfig;
    /**
     * Null when the intent lacks the payment extra. showPaymentPage then shows a dialog and posts
     * nothing.
     */
    PaymentInfo paymentInfo;
    /**
     * Defaults to 0 when the extra is absent. It selects the URL in getMethodUrl.
     */
    private int paymentMethod;

    /**
     * Reply fields filled by parseResponse. A key missing from the reply leaves its field as the
     * empty string.
     */
    private String refNo = "";
    private String amount = "";
    private String remark = "";
    private String transId = "";
    private String authCode = "";
    private String status = "";
    private String errDesc = "";
    private String ccName = "";
    private String ccNo = "";
    private String bankName = "";
    private String country = "";

    private ResultDelegate delegate;

    /**
     * Maps 0 to the primary URL and 1 to the secondary URL. Any other value yields "", which is
     * still passed on to PaymentEndpoints.decode.
     */
    private String getMethodUrl(final int method) {
        String url = "";

        switch (method) {
            case 0:
                url = PaymentUrls.getPrimaryUrl();
                break;
            case 1:
                url = PaymentUrls.getSecondaryUrl();
                break;
        }

        return url;
    }
    /**
     * With no intent, every field keeps its default: null payment info, null delegate, method 0.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            paymentInfo = (PaymentInfo) intent.getSerializableExtra("com.dorbetor.android.IPAY_PAYMENT");
            delegate = (ResultDelegate) intent.getSerializableExtra("com.paypal.android.RESULT_DELEGATE");
            paymentMethod = intent.getIntExtra("com.dorbetor.android.IPAY_METHOD", 0);
        }
    }

    /**
     * Splits the reply on ';' and then each pair on ':'. Keys are matched ignoring case, unknown
     * keys are skipped, and a repeated key overwrites the earlier value. For example,
     * "RefNo:A1;Status:1;ErrDesc:" gives refNo "A1" and status "1". ErrDesc is set to "" because
     * split drops the trailing empty piece. Only the text between the first and second colon is
     * kept, so "Remark:a:b" gives "a". Neither keys nor values are trimmed.
     */
    private void parseResponse(String respString) {
        String fields[] = respString.split(";");
        String response[] = new String[fields.length];

        for (int i = 0; i < fields.length; i++) {
            response[i] = "";
            String temp[] = fields[i].split(":");
            // A pair with no colon at all gets the empty value.
            if (temp.length > 1) {
                response[i] = temp[1];
            }

            if (temp[0].toString().equalsIgnoreCase("RefNo")) {
                refNo = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("Amount")) {
                amount = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("Remark")) {
                remark = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("TransId")) {
                transId = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("AuthCode")) {
                authCode = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("Status")) {
                status = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("ErrDesc")) {
                errDesc = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("CCName")) {
                ccName = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("CCNo")) {
                ccNo = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("S_bankname")) {
                bankName = response[i];
            } else if (temp[0].toString().equalsIgnoreCase("S_country")) {
                country = response[i];
            }
        }
    }

    /**
     * Builds the screen, gathers request data, and posts it. Cookies are cleared first so no
     * session from an earlier visit goes with the post.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showPaymentPage() {
        // On older Android versions, the sync manager must exist before CookieManager is used.
        CookieSyncManager.createInstance(IPayIHActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();


        // Null when the app was not installed through a store. It becomes "na" further down.
        String storeNameStr=IPayIHActivity.this.getPackageManager().getInstallerPackageName(IPayIHActivity.this.getPackageName());
        // IMEIStr and IMSIStr are not assigned below, so they are sent as "na".
        String IMEIStr="";
        String IMSIStr="";
        String ANDROIDIDStr="";
        String Serial1Str="";
        String Serial2Str="";
        String MACStr="";
        String Line1Str="";
        String SimSerialStr="";

        TelephonyManager telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Read outside the try block, so the Android ID is collected even if the reads below fail.
        ANDROIDIDStr = Settings.Secure.getString(
                this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);



        // a failure skips all remaining device values
        try
        {
            // Reads the hidden SystemProperties.get(key, default) through reflection, asking for
            // "ro.serialno" with "unknown" as the fallback.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            Serial1Str = (String)(get.invoke(c, "ro.serialno", "unknown" ));

            Class<?> c2 = Class.forName("android.os.SystemProperties");
            Method[] methods = c2.getMethods();
            // Invokes whichever method sits at index 2 of getMethods(), with the same key and the
            // default "Unknown".
            Serial2Str = (String)methods[2].invoke(c2, new Object[] { new String("ro.serialno"), new String("Unknown") });
            WifiInfo wInfo = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            MACStr=wInfo.getMacAddress();

            Line1Str=telephonyManager.getLine1Number();

            SimSerialStr=telephonyManager.getSimSerialNumber();
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }



        // A vertical full-screen column: the toolbar on top, the WebView filling the rest.
        LinearLayout compLinearLayout = new LinearLayout(this);
        compLinearLayout.setOrientation(LinearLayout.VERTICAL);
        compLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflated without a parent, so layout params on the XML root are not applied.
        Toolbar toolBarLayout = (Toolbar) LayoutInflater.from(this).inflate(R.layout.tool_bar, null, false);
        ImageView ivBack = (ImageView) toolBarLayout.findViewById(R.id.iv_back);
        compLinearLayout.addView(toolBarLayout);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back arrow finishes without any delegate call or setResult,
                // so the caller sees a canceled result.
                close();
            }
        });

        final WebView webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setId(PaymentEndpoints.nextViewId());
        // A scale of 0 lets the WebView use its default zoom.
        webView.setInitialScale(0);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // These two settings send window.open calls to onCreateWindow below instead of ignoring
        // them.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);



        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView win) {
                // Removes the main WebView's most recently added child, which is the top popup.
                webView.removeViewAt(webView.getChildCount() - 1);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Shows page alerts as a native dialog that cannot be cancelled. Page script stays
                // blocked until OK calls confirm. Returning true tells the WebView the alert was
                // handled.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The window progress scale runs 0 to 10000 and WebView reports 0 to 100, so 45
                // becomes 4500.
                setProgress(newProgress * 100);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog,
                                          boolean userGesture, Message resultMsg) {
                // opens pages that request a new window in a child WebView
                final WebView newView = new WebView(IPayIHActivity.this);
                newView.setInitialScale(0);
                newView.setId(PaymentEndpoints.nextViewId());
                newView.getSettings().setJavaScriptEnabled(true);
                newView.getSettings().setDomStorageEnabled(true);
                newView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                newView.getSettings().setSupportMultipleWindows(true);
                newView.setWebChromeClient(new WebChromeClient() {
                    // Holds the latest second-level popup. A newer one replaces the reference,
                    // while the earlier view stays attached.
                    private WebView _mView = null;

                    @Override
                    public void onCloseWindow(WebView window) {
                        // Closes the second-level popup if one was opened. Otherwise it removes
                        // the main WebView's last child, which is this popup.
                        if (_mView != null) {
                            newView.removeView(_mView);
                        } else {
                            webView.removeViewAt(webView.getChildCount() - 1);
                        }
                    }

                    @Override
                    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                        _mView = new WebView(IPayIHActivity.this);
                        _mView.setInitialScale(0);
                        _mView.setId(PaymentEndpoints.nextViewId());
                        _mView.getSettings().setJavaScriptEnabled(true);
                        _mView.getSettings().setDomStorageEnabled(true);
                        // Reuses this same chrome client, so popups opened from a second-level
                        // window also land here and replace _mView.
                        _mView.setWebChromeClient(this);
                        _mView.setWebViewClient(new WebViewClient());
                        _mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        newView.addView(_mView);
                        // The transport must receive the new view before sendToTarget, otherwise
                        // the opened window has nowhere to load.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(_mView);
                        _mView.requestFocus(View.FOCUS_DOWN);

                        // Gives focus on touch down and up so page inputs in the popup can take
                        // keyboard input. Returning false lets the WebView still handle the touch.
                        _mView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN: // Down
                                    case MotionEvent.ACTION_UP: // Up
                                        if (!v.hasFocus()) {
                                            v.requestFocus();
                                        }
                                        break;
                                }
                                return false;
                            }
                        });
                        resultMsg.sendToTarget();
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        new AlertDialog.Builder(view.getContext())
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setCancelable(false).create().show();
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        setProgress(newProgress * 100);
                    }
                });
                // A plain client keeps popup navigation inside the popup, without the payment
                // client's handling.
                newView.setWebViewClient(new WebViewClient());
                newView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // The popup is a child of the main WebView, so the main onCloseWindow removes it
                // by position.
                webView.addView(newView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                newView.requestFocus(View.FOCUS_DOWN);

                newView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: // Down
                            case MotionEvent.ACTION_UP: // Up
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });
                resultMsg.sendToTarget();

                return true;
            }
        });

        // Only the main page uses the payment client, which is built with this activity.
        webView.setWebViewClient(new PaymentWebViewClient(IPayIHActivity.this));
        compLinearLayout.addView(webView);
        setContentView(compLinearLayout);

        // The layout is already set, so the dialog appears over an empty page. Dismissing it
        // leaves the activity open with nothing posted.
        if (paymentInfo == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IPayIHActivity.this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.msg_transition_empty));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.strOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.create().show();
            return;
        }

        // Fields are joined as name=value pairs with '&', using each getter's value as-is; a null
        // becomes "null". The whole string is encrypted below and not sent as a form.
        String paymentRequest = "MerchantCode=" + paymentInfo.getMerchantCode();
        paymentRequest += "&MerchantKey=" + paymentInfo.getMerchantKey();
        paymentRequest += "&PaymentId=" + paymentInfo.getPaymentId();
        paymentRequest += "&RefNo=" + paymentInfo.getRefNo();
        paymentRequest += "&Amount=" + paymentInfo.getAmount();
        paymentRequest += "&Currency=" + paymentInfo.getCurrency();
        paymentRequest += "&ProdDesc=" + paymentInfo.getProdDesc();
        paymentRequest += "&UserName=" + paymentInfo.getUserName();
        paymentRequest += "&UserEmail=" + paymentInfo.getUserEmail();
        paymentRequest += "&UserContact=" + paymentInfo.getUserContact();
        paymentRequest += "&Remark=" + paymentInfo.getRemark();
        paymentRequest += "&Lang=" + paymentInfo.getLang();
        paymentRequest += "&Country=" + paymentInfo.getCountry();
        paymentRequest += "&BackendURL=" + paymentInfo.getBackendUrl();
        paymentRequest += "&ResponseURL=" + paymentInfo.getResponseUrl();
        paymentRequest += "&xfield1=" + paymentInfo.getXfield1();
        paymentRequest += "&TerminalID=" + paymentInfo.getTerminalId();
        paymentRequest += "&env=" + paymentInfo.getEnv();


        // unavailable device values are sent as "na"
        if (storeNameStr == null) {
            storeNameStr = "na";
        }
        if (IMEIStr == null) {
            IMEIStr = "na";
        }
        if (IMSIStr == null) {
            IMSIStr = "na";
        }
        if (ANDROIDIDStr == null) {
            ANDROIDIDStr = "na";
        }
        if (Serial1Str == null) {
            Serial1Str = "na";
        }
        if (Serial2Str == null) {
            Serial2Str = "na";
        }
        if (MACStr == null) {
            MACStr = "na";
        }
        if (Line1Str == null) {
            Line1Str = "na";
        }
        if (SimSerialStr == null) {
            SimSerialStr = "na";
        }
        // Blank or whitespace-only values also become "na". This runs after the null checks
        // because trim would throw on null.
        if (storeNameStr.trim().equalsIgnoreCase("")) {
            storeNameStr = "na";
        }
        if (IMEIStr.trim().equalsIgnoreCase("")) {
            IMEIStr = "na";
        }
        if (IMSIStr.trim().equalsIgnoreCase("")) {
            IMSIStr = "na";
        }
        if (ANDROIDIDStr.trim().equalsIgnoreCase("")) {
            ANDROIDIDStr = "na";
        }
        if (Serial1Str.trim().equalsIgnoreCase("")) {
            Serial1Str = "na";
        }
        if (Serial2Str.trim().equalsIgnoreCase("")) {
            Serial2Str = "na";
        }
        if (MACStr.trim().equalsIgnoreCase("")) {
            MACStr = "na";
        }
        if (Line1Str.trim().equalsIgnoreCase("")) {
            Line1Str = "na";
        }
        if (SimSerialStr.trim().equalsIgnoreCase("")) {
            SimSerialStr = "na";
        }

        paymentRequest += "&StoreNameStr=" + storeNameStr;
        paymentRequest += "&IMEIStr=" + IMEIStr;
        paymentRequest += "&IMSIStr=" + IMSIStr;
        paymentRequest += "&ANDROIDIDStr=" + ANDROIDIDStr;
        paymentRequest += "&Serial1Str=" + Serial1Str;
        paymentRequest += "&Serial2Str=" + Serial2Str;
        paymentRequest += "&MACStr=" + MACStr;
        paymentRequest += "&Line1Str=" + Line1Str;
        paymentRequest += "&SimSerialStr=" + SimSerialStr;



        String pname="";
        String pvcode="";
        String pvname="";
        try {

            // Reads this app's own package name, version code and version name for the request.
            PackageInfo pinfo = IPayIHActivity.this.getPackageManager().getPackageInfo(IPayIHActivity.this.getPackageName(), 0);
            pname= pinfo.packageName;
            pvcode=pinfo.versionCode+"";
            pvname=pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pvname="";
        }

        if (pname == null) {
            pname = "na";
        }
        if (pvname == null) {
            pvname = "na";
        }
        if (pname.trim().equalsIgnoreCase("")) {
            pname = "na";
        }
        // pvcode is built by string concatenation, so it is never null and only the blank check
        // applies.
        if (pvcode.trim().equalsIgnoreCase("")) {
            pvcode = "na";
        }
        if (pvname.trim().equalsIgnoreCase("")) {
            pvname = "na";
        }

        paymentRequest += "&pname=" + pname;
        paymentRequest += "&pvcode=" + pvcode;
        paymentRequest += "&pvname=" + pvname;



        String keyStr="";

        StringEncryptor encryptor=new StringEncryptor();
        try {
            // Encrypts the whole request and encodes the ciphertext. If either step fails, key is
            // sent empty and the post still goes ahead.
            keyStr=StringEncryptor.encode(encryptor.encrypt(paymentRequest));

        } catch (Exception e) {
            e.printStackTrace();
            keyStr="";
        }


        // The payment fields and identifiers travel only inside key; the body otherwise names just
        // the platform.
        String platformStr="platform=android&key="+keyStr;

        byte[] post = EncodingUtils.getBytes(platformStr, "BASE64");


        // Registered before postUrl because a bridge becomes visible to page script only from the
        // next page load. The page reaches it as the global object cpjs.
        webView.addJavascriptInterface(new JsBridge(), "cpjs");
        // Logs only the request length, not its contents.
        Log.d(TAG, "postString length: " + paymentRequest.length());

        // Forgets earlier choices to proceed past SSL errors, so they do not carry over to this
        // load.
        webView.clearSslPreferences();
        try {

            // Decoding can throw UnsupportedEncodingException. The user is then shown an error and
            // the activity closes on OK.
            webView.postUrl(PaymentEndpoints.decode(getMethodUrl(paymentMethod)), post);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IPayIHActivity.this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.msg_decode_error));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.strOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            close();
                        }
                    });
            alertDialogBuilder.show();
        }
    }

    /**
     * Only finishes; it reports nothing to the delegate and sets no result.
     */
    public void close() {
        finish();
    }

    /**
     * The cancel text in ErrDesc is checked first, so a canceled reply counts as canceled even
     * with status "1". Status "1" means success; any other status, including a missing one, means
     * failure. Success passes authCode; the other two pass errDesc. RESULT_OK is set whatever the
     * outcome, and the intent has no extras.
     */
    public void onPaymentResult(String result) {
        parseResponse(result);

        Intent intent = new Intent();

        if (errDesc.toLowerCase().indexOf(
                "customer cancel transaction") > -1) {

            delegate.onPaymentCanceled(transId, refNo, amount, remark,
                    errDesc, ccName, ccNo, bankName, country);

        } else if (status.equalsIgnoreCase("1")) {

            delegate.onPaymentSucceeded(transId, refNo, amount, remark,
                    authCode, ccName, ccNo, bankName, country);

        } else {

            delegate.onPaymentFailed(transId, refNo, amount, remark,
                    errDesc, ccName, ccNo, bankName, country);

        }

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        close();
    }

    /**
     * loadIntentExtras must run first, because showPaymentPage reads payment info and method, and
     * the bridge later uses the delegate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadIntentExtras();
        showPaymentPage();
    }

    /**
     * Exposed to page script as cpjs. The annotation is what makes these methods callable on newer
     * Android versions. WebView invokes them on its own background thread, not the UI thread.
     */
    class JsBridge {
        @JavascriptInterface
        public void ActivateNextScreen(final String result) {
            // The page passes the raw "Key:Value;" reply here. It is parsed and dispatched, and
            // the activity finishes.
            onPaymentResult(result);
        }

        @JavascriptInterface
        public void sendToAndroid(String txt) {
            // Shows text sent by the page as a long toast.
            Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
            return;
        }
    }

}
