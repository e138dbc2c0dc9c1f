/*
 * Sends a mobile top-up through a SOAP request and reports the outcome in an alert. The product
 * spinner's position picks both a code from productCodes and, through loadAmountOptions, the
 * amounts offered. Submit checks the number, fixes code and amount, disables the button and starts
 * a SoapTask with the envelope built in submitTopup. onResult re-enables the button and logs any
 * successful call. On an accepted transaction it asks the brand's home activity to refresh, then
 * shows the transaction id and balance. The endpoint, action and body are kept in fields so
 * onResult logs exactly what was sent.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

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

import java.util.ArrayList;
import java.util.List;

public class OtherReloadFragment extends BaseFragment implements View.OnClickListener, SoapCallback {

    private SessionPrefs session;
    private AppCompatEditText mobileNumberInput;
    private AppCompatSpinner productSpinner;
    private AppCompatSpinner amountSpinner;
    private Button submitButton;

    /**
     * Set by submitTopup and read again by onResult for the log call.
     */
    private String endpointUrl = "";
    private String soapRequest = "";
    private String soapAction = "";

    /**
     * Copied from the form at submit time and placed into the envelope.
     */
    private String mobileNumber = "";
    private String amount = "";
    private String productCode = "";
/**
 * Indexed by product spinner position, so the spinner must list five entries in this order.
 * loadAmountOptions uses the same positions 0 to 4.
 */
private String productCodes[] = {"CEL","DGE","MXC","MTA","UMB"};

    public static OtherReloadFragment newInstance(Object... params) {
        OtherReloadFragment fragment = new OtherReloadFragment();

        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return OtherReloadFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Without a host the base class's view is returned and no widgets are wired.
        if(host==null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_other_reload_new, container, false);

        submitButton = (Button)rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Holds the session token that submitTopup places in the request header.
        session = SessionPrefs.getInstance(getActivity());
        mobileNumberInput = (AppCompatEditText)rootView.findViewById(R.id.txt_mobile_number);
        productSpinner = (AppCompatSpinner)rootView.findViewById(R.id.sp_product);
        amountSpinner = (AppCompatSpinner) rootView.findViewById(R.id.sp_amount);

        // Each product choice replaces the amount list, so the amounts shown follow the selected
        // product.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadAmountOptions(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
                // Cancel leaves the screen through the host without sending anything.
                host.goBack();
                break;
            case R.id.btn_submit:
                validateAndSubmit();
                break;
            default:
                break;

        }
    }

    private void validateAndSubmit() {
        mobileNumber = mobileNumberInput.getText().toString();
        // The empty check comes first so an empty field gets its own message before the format
        // check.
        if (TextUtils.isEmpty(mobileNumber)) {
            showToast("Please enter Mobile Number");
            return;
        } else if (!CommonUtils.isPhoneNumber(mobileNumber)) {
            showToast("Please enter Valid 10 or 11 Digit Mobile Number ");
            return;
        }

        int productPosition = productSpinner.getSelectedItemPosition();
        // For example, spinner position 2 picks the third code in productCodes.
        productCode = productCodes[productPosition];
        // Read from the adapter most recently set by loadAmountOptions.
        amount = amountSpinner.getSelectedItem().toString();

        // The first code paired with an amount of "5" is sent as "CEL5". Every other pair keeps
        // the plain code.
        if(productCode.equalsIgnoreCase("CEL") && amount.equalsIgnoreCase("5"))
        {

            productCode = "CEL5";
        }


        // Stays disabled until onResult runs, which blocks a second submit while the request is in
        // flight.
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(Color.GRAY);

        submitTopup();
    }

    private void submitTopup() {
        String token = session.getSessionToken();
        String agentTimeStamp = CommonUtils.getCurrentTimestamp();
        // Both the agent timestamp and the transaction id come from the current time at submit.
        String agentTransactionId = CommonUtils.getShortTimestamp();

        endpointUrl = "https://api.topup.example:9047/topup?wsdl";
        soapAction = "http://soap.api.novatti.com/cws/service" + "/SubscriberTopup";

        // A SOAP 1.2 envelope built by concatenation, so each value appears as raw text, e.g.
        // amount 30 gives <value>30</value>.
        soapRequest = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
                "    <soap:Body><ns2:SoapSubscriberTopupRequest xmlns:ns2=\"http://soap.api.novatti.com/types\">\n" +
                "    <header>\n" +
                "    <authentication>\n" +
                "    <sessionToken>"+token+"</sessionToken>\n" +
                "    </authentication>\n" +
                "    <agentTransactionId>"+agentTransactionId+"</agentTransactionId>\n" +
                "    <agentTimeStamp>"+agentTimeStamp+"</agentTimeStamp>\n" +
                "    </header>\n" +
                "    <msisdn>"+mobileNumber+"</msisdn>\n" +
                "    <productCode>"+productCode+"</productCode>\n" +
                "    <value>"+amount+"</value>\n" +
                "    </ns2:SoapSubscriberTopupRequest>\n" +
                "    </soap:Body>\n" +
                "    </soap:Envelope>";

        // Runs asynchronously; the outcome comes back through onResult because this fragment is
        // passed as the callback.
        new SoapTask(getActivity(), this, endpointUrl, soapAction, soapRequest, true).execute();
    }

    @Override
    public void onResult(Object result) {
        // The button is restored first, so it recovers whichever branch follows.
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.button_purple_selector);

        // The cast relies on SoapTask delivering a TopupResult.
        TopupResult topupResult = (TopupResult) result;
        boolean success = topupResult.isSuccess();
        if (success) {
            String description = CommonUtils.parseResultDescription(topupResult.getMessage());

            // Only successful calls are logged, with the raw response, whether the description
            // says accepted or not.
            RemoteApi.sendLog(soapAction, endpointUrl, soapRequest, topupResult.getMessage());

            // The parsed description must equal "Success", ignoring case, for the transaction to
            // count as accepted.
            if (description.equalsIgnoreCase("Success")) {
                String tranId = CommonUtils.parseTransactionId(topupResult.getMessage());
                // The number is cleared only when the top-up is accepted.
                mobileNumberInput.setText("");
                // The balance is refreshed by the home activity that matches the brand. The
                // cast throws if the fragment is hosted by any other activity.
                if (AppState.brand.equalsIgnoreCase("excel")) {
                    ((ToneExcelHomeActivity) getActivity()).loginAgent();
                } else {
                    ((TonePlusHomeActivity) getActivity()).sendAgentLogin();

                }

                // Parsed from the same raw response as the transaction id.
                String closingBalance = CommonUtils.parseClosingBalance(topupResult.getMessage());

                CommonUtils.showAlert(getActivity(), "Alert", "Transaction Accepted" + "\n" +
                        "Transaction ID - " + tranId + "\n" +
                        "Wallet Balance - " + closingBalance);


            } else {
                // Call succeeded but was not accepted: the parsed description is shown.
                CommonUtils.showAlert(getActivity(), "Alert", description);
            }
        } else {
            // Call failed: the raw message is shown unparsed.
            CommonUtils.showAlert(getActivity(), "Alert", topupResult.getMessage());
        }
    }


    /**
     * Replaces the amount spinner's adapter with the amounts for a product position. Positions 2
     * and 3 share one list, and a position outside 0 to 4 gives an empty list. Setting a new
     * adapter selects its first amount.
     */
    public void loadAmountOptions(int position){
        List<String> spinnerArray = new ArrayList<String>();

        if (position == 0) {
            spinnerArray.add("10");
            spinnerArray.add("30");
            spinnerArray.add("50");
            spinnerArray.add("100");
            spinnerArray.add("150");
            spinnerArray.add("200");
        } else if (position == 1) {
            // Position 1 offers 5, 10, 30 and 50.
            spinnerArray.add("5");
            spinnerArray.add("10");
            spinnerArray.add("30");
            spinnerArray.add("50");
        } else if (position == 2 || position == 3) {
            spinnerArray.add("5");
            spinnerArray.add("10");
            spinnerArray.add("20");
            spinnerArray.add("30");
            spinnerArray.add("50");
            spinnerArray.add("100");
        }  else if (position == 4) {
            spinnerArray.add("5");
            spinnerArray.add("10");
            spinnerArray.add("30");
            spinnerArray.add("50");
            spinnerArray.add("100");
            spinnerArray.add("150");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amountSpinner.setAdapter(adapter);

    }

}
