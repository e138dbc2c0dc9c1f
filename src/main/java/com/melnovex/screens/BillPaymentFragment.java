/*
 * Collects a biller, account number and amount, builds a SubscriberTopup SOAP envelope by joining
 * strings, and hands it to SoapTask, which calls back onResult. onClick checks the input, disables
 * submit, and stores the endpoint, action and request in fields so that onResult can log them
 * later. onResult re-enables the button and reads the result description from the reply. On
 * "Success" it clears the inputs, asks the hosting activity to redo the agent login, and shows the
 * transaction id and closing balance. Any other outcome shows the description or error message in
 * an alert.
 */
package com.melnovex.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.TonePlusHomeActivity;
import com.melnovex.ToneExcelHomeActivity;
import com.melnovex.api.RemoteApi;
import com.melnovex.model.TopupResult;
import com.melnovex.net.SoapCallback;
import com.melnovex.net.SoapTask;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.SessionPrefs;

/**
 * Pays a bill to the chosen biller for an account number and amount through the SOAP
 * SubscriberTopup call (biller code as the product code, account number as the msisdn).
 */
public class BillPaymentFragment extends BaseFragment implements View.OnClickListener, SoapCallback {

    /**
     * These are parallel arrays: the spinner shows the names, and the selected position indexes
     * the codes, so both must keep the same order and length. For example, position 1 shows "Air
     * Selangor (Water)" and sends AIRSEL.
     */
    private String billerNames[] = {"TNB (Electricity)", "Air Selangor (Water)", "TM Unifi (Internet)", "Astro (TV)"};
    private String billerCodes[] = {"TNB", "AIRSEL", "UNIFI", "ASTRO"};

    private SessionPrefs session;
    private Spinner billerSpinner;
    private EditText accountInput;
    private EditText amountInput;
    private Button submitButton;

    /**
     * Fields rather than locals because onResult passes them to RemoteApi.sendLog after the
     * asynchronous call returns; each submit overwrites them.
     */
    private String endpointUrl = "";
    private String soapRequest = "";
    private String soapAction = "";

    public static BillPaymentFragment newInstance(Object... params) {
        return new BillPaymentFragment();
    }

    @Override
    public String getFragmentTag() {
        return BillPaymentFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no host, the base view is returned and no form is built.
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_bill_payment, container, false);
        session = SessionPrefs.getInstance(getActivity());
        billerSpinner = (Spinner) view.findViewById(R.id.sp_biller);
        accountInput = (EditText) view.findViewById(R.id.txt_account_number);
        amountInput = (EditText) view.findViewById(R.id.txt_amount);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, billerNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        billerSpinner.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel is handled first, and any other click is treated as a submit.
        if (v.getId() == R.id.btn_cancel) {
            host.goBack();
            return;
        }
        // Both values are trimmed, so input made only of spaces is rejected as empty below.
        String accountNumber = accountInput.getText().toString().trim();
        String amount = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(accountNumber)) {
            showToast("Please enter Account Number");
            return;
        }
        if (TextUtils.isEmpty(amount)) {
            showToast("Please enter Amount");
            return;
        }
        String billerCode = billerCodes[billerSpinner.getSelectedItemPosition()];

        // Stays disabled until onResult runs, so a second tap cannot send another request in the
        // meantime.
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(Color.GRAY);

        String token = session.getSessionToken();
        String agentTimeStamp = CommonUtils.getCurrentTimestamp();
        String agentTransactionId = CommonUtils.getShortTimestamp();

        endpointUrl = "https://api.topup.example:9047/topup?wsdl";
        soapAction = "http://soap.api.novatti.com/cws/service" + "/SubscriberTopup";
        soapRequest = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
                "    <soap:Body><ns2:SoapSubscriberTopupRequest xmlns:ns2=\"http://soap.api.novatti.com/types\">\n" +
                "    <header>\n" +
                "    <authentication>\n" +
                "    <sessionToken>"+token+"</sessionToken>\n" +
                "    </authentication>\n" +
                "    <agentTransactionId>"+agentTransactionId+"</agentTransactionId>\n" +
                "    <agentTimeStamp>"+agentTimeStamp+"</agentTimeStamp>\n" +
                "    </header>\n" +
                "    <msisdn>"+accountNumber+"</msisdn>\n" +
                "    <productCode>"+billerCode+"</productCode>\n" +
                "    <value>"+amount+"</value>\n" +
                "    </ns2:SoapSubscriberTopupRequest>\n" +
                "    </soap:Body>\n" +
                "    </soap:Envelope>";

        // Runs asynchronously, and the reply comes back to onResult because this fragment is the
        // SoapCallback.
        new SoapTask(getActivity(), this, endpointUrl, soapAction, soapRequest, true).execute();
    }

    @Override
    public void onResult(Object result) {
        // Re-enabled before any parsing, so the button comes back even when the reply is an error.
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.button_purple_selector);

        // SoapTask must deliver a TopupResult here; any other type throws ClassCastException.
        TopupResult topupResult = (TopupResult) result;
        if (topupResult.isSuccess()) {
            String description = CommonUtils.parseResultDescription(topupResult.getMessage());
            RemoteApi.sendLog(soapAction, endpointUrl, soapRequest, topupResult.getMessage());

            // The match ignores case, so "SUCCESS" also counts; any other description is shown as
            // it stands.
            if (description.equalsIgnoreCase("Success")) {
                String tranId = CommonUtils.parseTransactionId(topupResult.getMessage());
                accountInput.setText("");
                amountInput.setText("");
                // brand decides which home activity is assumed to host this fragment, and the cast
                // fails if the actual activity does not match the brand.
                if (AppState.brand.equalsIgnoreCase("excel")) {
                    ((ToneExcelHomeActivity) getActivity()).loginAgent();
                } else {
                    ((TonePlusHomeActivity) getActivity()).sendAgentLogin();
                }
                // Parsed from this reply rather than from the login refresh started above.
                String closingBalance = CommonUtils.parseClosingBalance(topupResult.getMessage());
                CommonUtils.showAlert(getActivity(), "Alert", "Transaction Accepted" + "\n" +
                        "Transaction ID - " + tranId + "\n" +
                        "Wallet Balance - " + closingBalance);
            } else {
                CommonUtils.showAlert(getActivity(), "Alert", description);
            }
        } else {
            CommonUtils.showAlert(getActivity(), "Alert", topupResult.getMessage());
        }
    }
}
