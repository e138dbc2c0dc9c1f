/*
 * Screen that collects a mobile number, product and amount, sends a top-up as a SOAP request, and
 * reports the outcome. onCreateView binds the views and session; a tap on submit runs submit(),
 * which validates input, disables the button and calls sendTopup(). sendTopup builds the envelope
 * and starts a SoapTask whose result arrives in onResult. The URL, action and request are kept in
 * fields so onResult can pass them to RemoteApi.sendLog with the response. onResult re-enables the
 * button, then on success calls the brand's home activity login method and shows the transaction
 * id and balance.
 */
package com.melnovex.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.ToneExcelHomeActivity;
import com.melnovex.TonePlusHomeActivity;
import com.melnovex.api.RemoteApi;
import com.melnovex.model.TopupResult;
import com.melnovex.net.SoapCallback;
import com.melnovex.net.SoapTask;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.SessionPrefs;

public class TopupFragment extends BaseFragment implements View.OnClickListener, SoapCallback {

    private SessionPrefs session;
    private AppCompatEditText mobileInput;
    private Button submitButton;
    private AppCompatSpinner productSpinner, amountSpinner;
    /**
     * Indexed by productSpinner's position, so the spinner must offer no more entries than this
     * array holds; with one entry only position 0 is valid.
     */
    String [] productCodes = {"TTE"};
    private String serviceUrl = "";
    private String soapRequest = "";
    private String soapAction = "";
    private String mobileNumber = "";
    private String amount = "";
    private String productCode = "";

    /**
     * Ignores its arguments and returns a fresh fragment.
     */
    public static TopupFragment newInstance (Object... params) {
        return new TopupFragment ();
    }

    private void sendTopup() {

        // session must already be set by onCreateView; calling this before then throws
        // NullPointerException.
        String sessionToken = session.getSessionToken();
        String memberId = session.getMemberId();
        // A short timestamp serves as the agent transaction id in the request header.
        String transactionId = CommonUtils.getShortTimestamp();
        String currentTimeStamp = CommonUtils.getCurrentTimestamp();

        // The productCode element is filled from this prefix, derived from AppState.brand, not
        // from the productCode field chosen in submit().
        String prefix = CommonUtils.getPrefixCode(AppState.brand);
        String memberSys =  CommonUtils.getShortCode(AppState.brand);

        serviceUrl = "https://api.topup.example:9047/topup?wsdl";
        soapAction = "http://soap.api.novatti.com/cws/service" + "/SubscriberTopup";

        // The header carries the session token, transaction id and timestamp; keyValues carries
        // mem_id and mem_sys; msisdn and value come from the fields set in submit().
        soapRequest = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:typ=\"http://soap.api.novatti.com/types\">\n" +
                "   <soap:Header/>\n" +
                "   <soap:Body>\n" +
                "      <typ:SoapSubscriberTopupRequest>\n" +
                "         <header>\n" +
                "        <authentication>\n" +
                "          <sessionToken>"+sessionToken+"</sessionToken>\n" +
                "        </authentication>\n" +
                "        <agentVersion>scp-3.22.26.4_S22_209</agentVersion>\n" +
                "        <agentTransactionId>"+transactionId+"</agentTransactionId>\n" +
                "        <agentTerminalId>1</agentTerminalId>\n" +
                "        <agentTimeStamp>"+currentTimeStamp+"</agentTimeStamp>\n" +
                "        <languageCode>en</languageCode>\n" +
                "      </header>\n" +
                "      <keyValues>\n" +
                "          <item>\n" +
                "            <key>mem_id</key>\n" +
                "            <value>"+memberId+"</value>\n" +
                "        </item>\n" +
                "        <item>\n" +
                "            <key>mem_sys</key>\n" +
                "            <value>"+memberSys+"</value>\n" +
                "        </item>\n" +
                "     </keyValues>\n" +
                "      <msisdn>"+mobileNumber+"</msisdn>\n" +
                "      <productCode>"+prefix+"</productCode>\n" +
                "      <value>"+amount+"</value>\n" +
                "      </typ:SoapSubscriberTopupRequest>\n" +
                "   </soap:Body>\n" +
                "</soap:Envelope>\n";

        // The task is given this fragment as its callback, so the outcome is handled in onResult
        // rather than here.
        SoapTask soapTask = new SoapTask (getActivity(), this, serviceUrl, soapAction, soapRequest, true);
        soapTask.execute();

    }
    
    /**
     * Validation stops at the first failing check, in the order mobile empty, phone format, amount
     * empty, product empty, and shows a toast for that check only.
     */
    private void submit() {

        int selectedProduct = productSpinner.getSelectedItemPosition();
        productCode = productCodes[selectedProduct];
        amount = amountSpinner.getSelectedItem().toString();
        mobileNumber = mobileInput.getText().toString();


        if (TextUtils.isEmpty(mobileNumber)) {
            showToast("Please enter Mobile Number");
            return;
        }

        if (!CommonUtils.isPhoneNumber(mobileNumber)) {
            showToast("Please enter Valid 10 or 11 Digit Mobile Number ");
            return;
        }

        if (TextUtils.isEmpty(amount)) {
            showToast("Please enter amount");
            return;
        }

        if (TextUtils.isEmpty(productCode)) {
            showToast("Please select Product");
            return;
        }

        // The button stays disabled and grey until onResult runs, so a second tap cannot start a
        // duplicate request.
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(Color.GRAY);

        sendTopup();

    }

    @Override
    public void onResult(Object result) {
        // Restored first so that every branch below, success or not, leaves the button usable
        // again.
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.button_purple_selector);
        // The result is cast without a check, so a result of any other type throws
        // ClassCastException.
        TopupResult topupResult = (TopupResult) result;
        if (topupResult.isSuccess()) {
            final String message = topupResult.getMessage();
            String resultDescription = CommonUtils.parseResultDescription(message);

            // Only responses flagged successful reach sendLog, together with the action, URL and
            // request stored by sendTopup.
            RemoteApi.sendLog(soapAction, serviceUrl, soapRequest, message);

            // Case-insensitive, so "SUCCESS" or "success" both count as accepted; any other
            // description is shown as is.
            if (resultDescription.equalsIgnoreCase("Success")) {
                String transactionId = CommonUtils.parseTransactionId(message);
                mobileInput.setText("");
                // The host activity type follows AppState.brand: "excel" means
                // ToneExcelHomeActivity, anything else TonePlusHomeActivity, and a mismatch throws
                // ClassCastException.
                if (AppState.brand.equalsIgnoreCase("excel")) {
                    ((ToneExcelHomeActivity) getActivity()).loginAgent();
                } else {
                    ((TonePlusHomeActivity) getActivity()).sendAgentLogin();
                }

                // Balance and transaction id are both parsed from the raw response message, not
                // from a TopupResponse.
                String closingBalance = CommonUtils.parseClosingBalance(message);
                CommonUtils.showAlert(getActivity(),"Alert","Transaction Accepted\nTransaction ID - "+transactionId+ "\n" + "Wallet Balance - "+closingBalance);
            } else {
                CommonUtils.showAlert(getActivity(),"Alert",resultDescription);
            }
        } else {
            CommonUtils.showAlert(getActivity(),"Alert",topupResult.getMessage());
        }
    }

    @Override
    public String getFragmentTag() {
        return TopupFragment.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit runs validation and the request; cancel asks the host to go back.
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_cancel:
                host.goBack();
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Without a host the base view is returned and none of the inputs, listeners or session
        // are set up.
        if (host == null)
            return v;
        // The inflated layout replaces the base view, so the view from super.onCreateView is
        // discarded on this path.
        v = inflater.inflate(R.layout.fragment_tunetalk_reload_new, container, false);
        mobileInput = (AppCompatEditText)v.findViewById(R.id.txt_mobile_number);
        productSpinner = (AppCompatSpinner) v.findViewById(R.id.sp_product);
        amountSpinner = (AppCompatSpinner) v.findViewById(R.id.sp_amount);
        submitButton = (Button)v.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        session = SessionPrefs.getInstance(getActivity());

        return v;
    }

}
