/*
 * Runs a wallet top-up screen with two modes chosen by a spinner: position 0 pays online through a
 * checkout activity, and position 1 uploads a bank receipt photo. For an online payment, Submit
 * leads through validateOnlineInput and a fee confirmation dialog to the checkout launch. The
 * result comes back to onActivityResult under request code 1006, and a success there sends a SOAP
 * wallet transfer whose onResult callback records the outcome with saveOnlineWallet. For an
 * upload, Submit checks the inputs and posts the amount, reference, bank and picture file in
 * submitUploadWallet. The camera or gallery result first sets receiptPath, which the upload then
 * reads. Shared state between these steps lives in this fragment's fields and in AppState's
 * payment status, transaction id and ref no.
 */
package com.melnovex.screens;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.api.RemoteApi;
import com.melnovex.model.TopupResult;
import com.melnovex.net.SoapCallback;
import com.melnovex.net.SoapTask;
import com.melnovex.params.PaymentResponse;
import com.melnovex.params.PaymentResultDelegate;
import com.melnovex.ui.PictureDialog;
import com.melnovex.ui.PictureDialogListener;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.SessionPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Implements the picture dialog's camera and gallery callbacks and the SOAP task callback, so all
 * of these results come back into this one fragment.
 */
public class WalletFragment extends BaseFragment implements View.OnClickListener,
        PictureDialogListener, SoapCallback, Serializable {

    private AppCompatEditText amountField;
    private AppCompatEditText receiptReferenceField;
    private AppCompatEditText bankNameField;
    private AppCompatSpinner paymentTypeSpinner;
    /**
     * Filled from the amount field each time Submit is validated, and then reused by the checkout,
     * the SOAP transfer, both wallet posts and every log line.
     */
    private String amount;
    private String receiptReference;
    private String bankName;

    private AppCompatEditText descriptionField;
    private AppCompatEditText userNameField;
    private AppCompatEditText emailField;
    private AppCompatEditText mobileField;
    private AppCompatEditText remarkField;

    private Button submitButton;
    private ImageView receiptImage;
    private LinearLayout uploadReceiptLayout;
    private LinearLayout payOnlineLayout;

    /**
     * The camera, gallery and storage-permission results are told apart by these request codes and
     * the literals 105 and 1006, so each must stay distinct.
     */
    private int pickRequestCode = 104;
    private int captureRequestCode = 103;

    /**
     * Empty means no receipt. The camera path is set before the camera starts, the gallery path
     * after the image is copied, and either one is replaced by the compressed file's path.
     */
    private String receiptPath = "";

    private String description = "";
    private String userName = "";
    private String email = "";
    private String mobileNo = "";
    private String remarks = "";

    private String soapRequest = "";
    private String soapUrl = "";
    private String soapAction = "";
    /**
     * Spinner position: 0 is online payment and 1 is receipt upload. It starts at 0, so Submit
     * takes the online path until another position is picked.
     */
    private int paymentType = 0;
    /**
     * Added to the entered amount before checkout. It matches the RM1.50 shown in the confirmation
     * dialog and is reset to this value whenever position 0 is selected.
     */
    double transactionFee = 1.5;
    /**
     * Read when the checkout result arrives, and copied into a PaymentResponse only when non-null.
     */
    public static String paymentResultCode;
    public static String paymentResultMessage;
    public static String paymentResultSignature;
    /**
     * Order reference sent to checkout and written into every log line. A new one is made for each
     * confirmation dialog.
     */
    private String refNo = "";

    /**
     * Ignores its arguments; all state comes from AppState and the form fields.
     */
    public static WalletFragment newInstance(Object... params) {
        return new WalletFragment();
    }

    @Override
    public void onViewClick() {

    }

    @Override
    public String getFragmentTag() {
        return WalletFragment.class.getSimpleName();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any exception in the three branches below ends in one generic toast. On that path the
        // submit button is not re-enabled.
        try {
            if (reqCode == captureRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // receiptPath was set by onCameraClick before the camera started, so it is
                    // empty only if no file could be prepared.
                    if (receiptPath.length() == 0) {
                        return;
                    }
                    // The preview is loaded from the full-size file first. The compressed copy's
                    // path then replaces receiptPath, so the upload sends the compressed file.
                    CommonUtils.loadImageInto(getActivity(), receiptPath, receiptImage);
                    receiptPath = CommonUtils.compressImage(getActivity(), receiptPath);
                } else {
                    // no photo taken: the empty file the camera was given is no receipt
                    receiptPath = "";
                    receiptImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_upload_reciept));
                }
            } else if (reqCode == pickRequestCode) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImageUri = data.getData();
                    // Copies the chosen image to a local file. An empty result means the copy
                    // failed, and then no preview is shown and receiptPath stays empty.
                    receiptPath = CommonUtils.copyImageFromUri(getActivity(),
                            selectedImageUri, "");
                    if (receiptPath.length() == 0) {
                        return;
                    }
                    CommonUtils.loadImageInto(getActivity(), receiptPath, receiptImage);
                    receiptPath = CommonUtils.compressImage(getActivity(), receiptPath);
                }
            } else if (reqCode == 1006) {
                // Result of the online payment checkout
                PaymentResponse paymentResponse = new PaymentResponse();
                if (paymentResultCode != null) {
                    paymentResponse.setResultCode(paymentResultCode);
                }
                if (paymentResultMessage != null) {
                    paymentResponse.setResultMessage(paymentResultMessage);
                }
                if (paymentResultSignature != null) {
                    paymentResponse.setSignature(paymentResultSignature);
                }
                Log.v("checkpoint", "Payment Response Message");
                // AppState.lastPaymentStatus is filled during checkout. Only the text "Success",
                // in any case, counts as paid; any other value takes the failure branch. The
                // submit button stays disabled on success until the SOAP result arrives in
                // onResult.
                if (AppState.lastPaymentStatus.equalsIgnoreCase("Success")) {
                    RemoteApi.sendLog("Payment success with RefNo- "+refNo,
                            "https://203.0.113.10/payments/payment_response.php",
                            "\n Params passed " +
                                    "\namount-"+amount +
                                    "\nusername-" +userName +
                                    "\nemailId-"+email +
                                    "\nmobileNo-"+mobileNo+
                                    "\ndescription-"+description+
                                    "\nremarks-"+remarks,
                            "\nPayment Response " +
                                    "\nStatus-"+
                                    AppState.lastPaymentStatus+
                                    "\nTransaction Id -"+AppState.lastTransId+
                                    "\nIpay88 Return Ref No-"+AppState.lastRefNo+
                                    "\nCode Ref No-"+ refNo +"\n");
                    // The checkout has taken the money, so the wallet transfer for the entered
                    // amount (without the fee) now starts.
                    submitAgentTransfer();
                } else {
                    RemoteApi.sendLog("Payment failed with RefNo- "+refNo,
                            "https://203.0.113.10/payments/payment_response.php",
                            "\n Params passed " +
                                    "\namount-"+amount +
                                    "\nusername-" +userName +"\nCode Ref No-"+ refNo+
                                    "\nemailId-"+email +
                                    "\nmobileNo-"+mobileNo+
                                    "\ndescription-"+description+
                                    "\nremarks-"+remarks,
                            "\nPayment Response " +
                                    "\nStatus-"+
                                    AppState.lastPaymentStatus+
                                    "\nTransaction Id -"+AppState.lastTransId+
                                    "\nIpay88 Return Ref No-"+AppState.lastRefNo+
                                    "\nCode Ref No-"+ refNo +"\n");
                    showToast("Payment Failed");
                    // The dialog's YES handler left the button disabled, and it is re-enabled here
                    // so the user can try again.
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.button_purple_selector);
                }
            }
        }catch (Exception e){
            Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the online payment record once the transfer has finished; status is "Completed" or
     * "Pending" as decided in onResult. It must run before AppState's transaction ids are cleared,
     * because the receipt reference is built from AppState.lastTransId.
     */
    private void saveOnlineWallet(final String status) {
        String baseUrl = CommonUtils.getApiBaseUrl(AppState.brand);
        String serviceUrl = baseUrl + "wallet_ipay88.php";

        // Starts from the account's own query parameters, then adds or overrides the wallet
        // fields.
        com.loopj.android.http.RequestParams requestParams = AppState.account.toQueryParams();
        requestParams.put("method", "savewallet");
        requestParams.put("user", AppState.account.name);
        requestParams.put("phone", AppState.account.mobile);
        requestParams.put("amount", amount);
        requestParams.put("bank", "iPay88");
        requestParams.put("picture","");
        if (paymentType == 0) {
            requestParams.put("payment_gateway","1");
            // For example, a transaction id T123 becomes "Online Payment:TransId-T123".
            requestParams.put("receiptreference","Online Payment"+":TransId-"+ AppState.lastTransId);
        }
        requestParams.put("status", status);
        requestParams.put("ipay88_ref_no", refNo);

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // loopj timeouts are in milliseconds, so this is 60 seconds.
        client.setTimeout(60000);
        client.post(getActivity(), serviceUrl, requestParams, new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    try {
                        String resultStatus = CommonUtils.sanitizeString(response
                                .getString("success"));
                        String resultMessage = CommonUtils.sanitizeString(response
                                .getString("message"));

                        // The server reports success as the string "1". Either way the transaction
                        // ids are cleared, but only success empties the amount field.
                        if (resultStatus.equalsIgnoreCase("1")) {
                            AppState.clearTransactionIds();
                            clearAmount();
                        } else {
                            CommonUtils.showAlert(getActivity(), "Alert", resultMessage);
                            AppState.clearTransactionIds();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A non-200 or null response does not clear the transaction ids, unlike the
                    // other outcomes.
                    showToast("Unable to update Payment Details");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          JSONObject errorResponse) {
                showToast("Unable to update Payment Details");
                AppState.clearTransactionIds();
                RemoteApi.sendLog("Payment onFailure 2 with RefNo- "+refNo,
                        "https://203.0.113.10/payments/payment_response.php",
                        "\n Params passed " +
                                "\namount-"+amount +
                                "\nusername-" +userName +
                                "\nemailId-"+email +
                                "\nmobileNo-"+mobileNo+
                                "\ndescription-"+description+
                                "\nremarks-"+remarks,
                        "\nPayment Response " +
                                "\nStatus-"+
                                AppState.lastPaymentStatus+
                                "\nTransaction Id -"+AppState.lastTransId+
                                "\nIpay88 Return Ref No-"+AppState.lastRefNo+
                                "\nCode Ref No-"+ refNo +"\n");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                AppState.clearTransactionIds();
                showToast("Unable to update Payment Details");
                RemoteApi.sendLog("Payment onFailure 1 with RefNo- "+refNo,
                        "https://203.0.113.10/payments/payment_response.php",
                        "\n Params passed " +
                                "\namount-"+amount +
                                "\nusername-" +userName +
                                "\nemailId-"+email +
                                "\nmobileNo-"+mobileNo+
                                "\ndescription-"+description+
                                "\nremarks-"+remarks,
                        "\nPayment Response " +
                                "\nStatus-"+
                                AppState.lastPaymentStatus+
                                "\nTransaction Id -"+AppState.lastTransId+
                                "\nIpay88 Return Ref No-"+AppState.lastRefNo+
                                "\nCode Ref No-"+ refNo +"\n");
            }
        });
    }


    /**
     * Fills the online form from the logged-in account so that validateOnlineInput's name, email
     * and mobile checks normally pass without typing.
     */
    private void prefillFields() {
        userNameField.setText(AppState.account.name);
        mobileField.setText(AppState.account.mobile);
        emailField.setText(AppState.account.email);
        descriptionField.setText("Wallet Top up");
        if (paymentType == 0) {
            remarkField.setText("Online Payment");
        }
    }

    /**
     * The picture chooser opens only once write-storage permission is held. Otherwise the request
     * under code 105 resumes in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions
                    (
                            new String[]
                                    {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 105
                    );
        } else {
            showImageChooser();
        }
    }

    private void showImageChooser() {
        // Passing this fragment routes the dialog's camera and gallery choices to onCameraClick
        // and onGalleryClick.
        PictureDialog imagePickerDialog = new PictureDialog(getActivity(), this, 1);
        imagePickerDialog.show();
    }

    /**
     * Copies every online field into its member before checking. The first empty field, in the
     * order shown, gets a toast and stops the flow. Remarks are not required.
     */
    private void validateOnlineInput() {
        amount = amountField.getText().toString();
        description = descriptionField.getText().toString();
        userName = userNameField.getText().toString();
        email = emailField.getText().toString();
        mobileNo = mobileField.getText().toString();
        remarks = remarkField.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showToast("Enter Amount");
        } else if (TextUtils.isEmpty(description)) {
            showToast("Enter Description");
        } else if (TextUtils.isEmpty(userName)) {
            showToast("Enter Name");
        } else if (TextUtils.isEmpty(email)) {
            showToast("Enter Email Id");
        } else if (TextUtils.isEmpty(mobileNo)) {
            showToast("Enter Mobile No");
        } else {
            // Disables Submit before the dialog opens to prevent a second payment. The dialog's
            // cancel listener or a failed checkout result re-enables it.
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(Color.GRAY);
            confirmOnlinePayment();
        }
    }

    /**
     * Also refreshes paymentType from the spinner. For position 1 it checks the reference, then
     * the bank name, then the receipt path, and reports only the first that is missing. Any other
     * position passes with just an amount.
     */
    private boolean validateUploadInput() {
        paymentType = paymentTypeSpinner.getSelectedItemPosition();
        amount = amountField.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showToast("Please enter Amount");
            return false;
        } else {
            String message = "";
            switch (paymentType) {
                case 1:
                    receiptReference = receiptReferenceField.getText().toString();
                    if (TextUtils.isEmpty(receiptReference)) {
                        message = "Select Receipt Reference";
                    } else {
                        bankName = bankNameField.getText().toString();
                        if (TextUtils.isEmpty(bankName)) {
                            message = "Please enter Bank Name,";
                        } else {
                            if (TextUtils.isEmpty(receiptPath)) {
                                message = "Please Select Image Receipt,";
                            }
                        }
                    }

                    break;
            }
            if (!message.isEmpty()) {
                showToast(message);
                return false;
            }
            return true;
        }
    }

    private void confirmOnlinePayment() {
        // Clears the previous payment's ids so that a stale status or transaction id cannot be
        // read for this new order.
        AppState.clearTransactionIds();
        // Ten random characters after "ORD" give a 13-character reference.
        refNo = "ORD"+CommonUtils.generateRandomString(10);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alert");
        if (paymentType == 0) {
            builder.setMessage("A transaction fee of RM1.50 will be charged. Proceed?");
        }
        builder.setCancelable(true);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The amount is parsed only here, because validation checked only that it is
                // non-empty.
                double total = 0;
                if (paymentType == 0) {
                    double enteredAmountDbl;
                    try {
                        enteredAmountDbl = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        // such as a lone decimal point
                        showToast("Enter Amount");
                        // cancel() fires the OnCancelListener below, which re-enables Submit.
                        dialog.cancel();
                        return;
                    }
                    // For example, an entry of "10" gives 11.5, and String.valueOf sends "11.5" as
                    // the checkout amount.
                    total = enteredAmountDbl + transactionFee;
                }
                try {
                    com.dorbetor.PaymentInfo paymentInfo = new com.dorbetor.PaymentInfo();
                    String merchantId = "YOUR_MERCHANT_CODE";
                    String merchantKey = "YOUR_MERCHANT_KEY";
                    paymentInfo.setMerchantCode(merchantId);
                    paymentInfo.setMerchantKey(merchantKey);
                    paymentInfo.setPaymentId("");
                    paymentInfo.setCurrency("MYR");
                    paymentInfo.setRefNo(refNo);
                    paymentInfo.setAmount(String.valueOf(total));
                    paymentInfo.setProdDesc(description);
                    paymentInfo.setUserName(userName);
                    paymentInfo.setUserEmail(email);
                    paymentInfo.setUserContact(mobileNo);
                    paymentInfo.setRemark(remarks);
                    paymentInfo.setLang("ISO-8859-1");
                    paymentInfo.setCountry("MY");
                    paymentInfo.setBackendUrl("https://203.0.113.10/payments/payment_response.php");
                    paymentInfo.setResponseUrl("");
                    paymentInfo.setXfield1("");
                    paymentInfo.setTerminalId("");


                    int mode = 1;
                    paymentInfo.setEnv(mode);

                    RemoteApi.sendLog("Payment Initiated with RefNo - "+refNo,
                            "https://203.0.113.10/payments/payment_response.php",
                            "Params passed " +
                                    "\namount-"+amount +
                                    "\nusername-" +userName +
                                    "\nemailId-"+email +
                                    "\nmobileNo-"+mobileNo+
                                    "\ndescription-"+description+
                                    "\nremarks-"+remarks,
                            "No Response");

                    // PaymentResultDelegate receives the checkout outcome. The intent is then
                    // started for this fragment, so the result returns under request code 1006.
                    Intent checkoutIntent = com.dorbetor.PaymentCheckout.getInstance().checkoutIntent(paymentInfo, getActivity(), new PaymentResultDelegate(), 0);

                    getActivity().startActivityFromFragment(WalletFragment.this, checkoutIntent, 1006);
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, no checkout starts and Submit stays disabled, because the
                    // dialog is dismissed rather than cancelled.
                    e.printStackTrace();
                }


            }


        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // NO, or the dialog cancelled: no payment starts, so Submit can be pressed again
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.button_purple_selector);
            }
        });
        builder.show();
    }

    /**
     * Sends the receipt as a multipart post. Submit is disabled and a loading view shows until one
     * of the three callbacks hides it again.
     */
    private void submitUploadWallet() {
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(Color.GRAY);
        showLoading("Loading.....");
        String baseUrl = CommonUtils.getApiBaseUrl(AppState.brand);
        String serviceUrl = baseUrl + "wallet.php";

        com.loopj.android.http.RequestParams requestParams = AppState.account.toQueryParams();
        requestParams.put("method", "savewallet");
        requestParams.put("user", AppState.account.name);
        requestParams.put("phone", AppState.account.mobile);
        requestParams.put("amount", amount);
        requestParams.put("receiptreference", receiptReference);
        requestParams.put("bank", bankName);
        File file = new File(receiptPath);
        // With no file at receiptPath, the "picture" parameter is left out.
        if (file.exists()) {
            try {
                requestParams.put("picture", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                requestParams.put("picture", "");
            }
        }

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // No retries. The connect and response timeouts below are 1,000,000 ms each, about 16.7
        // minutes.
        client.setMaxRetriesAndTimeout(0, 1500);
        client.setConnectTimeout(1000 * 1000);
        client.setResponseTimeout(1000 * 1000);
        client.post(getActivity(), serviceUrl, requestParams, new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.button_purple_selector);
                if (statusCode == 200 && response != null) {
                    try {
                        String resultStatus = CommonUtils.sanitizeString(response
                                .getString("success"));
                        String resultMessage = CommonUtils.sanitizeString(response
                                .getString("message"));

                        if (resultStatus.equalsIgnoreCase("1")) {
                            // After the confirmation alert, host gets the callback, and the form
                            // is cleared so the same receipt is not resent.
                            CommonUtils.showAlertWithCallback(getActivity(),
                                    "Transaction Accepted.\nYour credit will be updated once verified", host);
                            resetUploadForm();
                        } else {
                            CommonUtils.showAlert(getActivity(), "Alert", resultMessage);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    showToast("Upload failed !!!");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          JSONObject errorResponse) {
                hideLoading();
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.button_purple_selector);
                showToast("Upload failed !!!");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                hideLoading();
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.button_purple_selector);
                showToast("Upload failed !!!");
            }
        });
    }

    private void resetUploadForm() {
        amountField.setText("");
        bankNameField.setText("");
        receiptReferenceField.setText("");
        receiptPath = "";
        receiptImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_upload_reciept));
    }

    private void clearAmount() {
        amountField.setText("");
    }

    /**
     * Sends the wallet transfer as a SOAP 1.2 envelope built by string concatenation. The session
     * token and member id come from SessionPrefs, and the destination is the account's mobile
     * number. The URL, action and body are stored in fields so that onResult can log them with the
     * reply.
     */
    private void submitAgentTransfer() {
        SessionPrefs session = SessionPrefs.getInstance(getActivity());
        String authToken = session.getSessionToken();
        String terminalId = session.getMemberId();
        String currentTimestamp = CommonUtils.getCurrentTimestamp();
        // A short timestamp serves as this request's transaction id.
        String agentTransactionId = CommonUtils.getShortTimestamp();

        String requestType = "AgentWalletTransfer";
        soapUrl = "https://api.wallet.example:9047/agent?wsdl";
        String agentCode = CommonUtils.getSupportNumber(AppState.brand);
        soapAction = "http://soap.api.novatti.com/cws/service" + "/" + requestType;

        // The values are inserted unescaped. value is the entered amount without the transaction
        // fee.
        soapRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
                + "\n"
                + "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">\n"
                + " <env:Header/>\n"
                + " <env:Body>\n"
                + "   <ns3:SoapAgentWalletTransferRequest xmlns:ns3=\"http://soap.api.novatti.com/types\" xmlns:ns4=\"urn:secureHaiService/types\">\n"
                + "     <header>\n"
                + "       <authentication>\n"
                + "         <sessionToken>"
                + authToken
                + "</sessionToken>\n"
                + "       </authentication>\n"
                + "       <agentVersion>scp-3.22.26.4_S22_209</agentVersion>\n"
                + "       <agentTransactionId>"
                + agentTransactionId
                + "</agentTransactionId>\n"
                + "       <agentTerminalId>"
                + terminalId
                + "</agentTerminalId>\n"
                + "       <agentTimeStamp>"
                + currentTimestamp
                + "</agentTimeStamp>\n"
                + "       <languageCode>en</languageCode>\n"
                + "     </header>\n"
                + "     <agentCode>"
                + agentCode
                + "</agentCode>\n"
                + "     <walletTypeId>1</walletTypeId>\n"
                + "     <destinationAgentCode>"
                + AppState.account.mobile
                + "</destinationAgentCode>"
                + "     <reasonId>82</reasonId>\n"
                + "     <comments>funds</comments>\n"
                + "     <value>" + amount + "</value>" + "   </ns3:SoapAgentWalletTransferRequest>\n"
                + " </env:Body>\n" + "</env:Envelope>";

        // The task reports back through this fragment's onResult.
        SoapTask task = new SoapTask(getActivity(), this, soapUrl, soapAction, soapRequest, true);
        task.execute();
    }

    @Override
    public void onResult(Object data) {
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.button_purple_selector);
        TopupResult result = (TopupResult) data;
        RemoteApi.sendLog(soapAction, soapUrl, soapRequest, result.getMessage());
        if (result.isSuccess()) {
            String response = result.getMessage();
            // Only a result description of "Success", in any case, marks the record "Completed".
            // Any other description still saves it, as "Pending".
            String resultDescription = CommonUtils.parseResultDescription(response);
            String transactionStatus = "Pending";
            if (resultDescription.equalsIgnoreCase("Success")) {
                transactionStatus = "Completed";
                CommonUtils.showAlert(getActivity(), "Alert", AppState.lastPaymentStatus+"\nTransaction Id - "+AppState.lastTransId);
            }
            saveOnlineWallet(transactionStatus);
        } else {
            CommonUtils.showAlert(getActivity(), "Alert", result.getMessage());
        }
    }

    @Override
    public void onCameraClick() {
        // receiptPath is set before the camera starts, because the capture result carries no path
        // and onActivityResult reads this field.
        File imageFile = CommonUtils.createImageFile();
        receiptPath = imageFile.getAbsolutePath();
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(getActivity(),
                    "com.melnovex.provider", imageFile);
        } else {
            photoURI = Uri.fromFile(imageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        getActivity().startActivityFromFragment(WalletFragment.this, intent, captureRequestCode);
    }

    @Override
    public void onRemoveClick() {

    }

    @Override
    public void onGalleryClick() {
        pickImageFromGallery();
    }

    /**
     * Uses the fragment's own startActivityForResult. Like the camera path, the result returns to
     * this fragment's onActivityResult.
     */
    protected void pickImageFromGallery() {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(intent, pickRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),
                    "your device doesn't gallery images!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                host.goBack();
                break;

            case R.id.btn_submit:
                // The paymentType value comes from the spinner listener, so the form that is
                // visible decides which path runs.
                if (paymentType == 1) {
                    if (validateUploadInput()) {
                        submitUploadWallet();
                    }
                } else {
                    validateOnlineInput();
                }
                break;

            case R.id.img_receipt:
                checkStoragePermission();
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Without a host the base view is returned unchanged, and none of the fields below are
        // bound.
        if (host == null) return rootView;

        rootView = inflater.inflate(
                R.layout.fragment_mywallet, container,
                false);


        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        View btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        uploadReceiptLayout = (LinearLayout) rootView.findViewById(R.id.uploadReceiptLayout);
        // Both forms start hidden, and the spinner's selection callback shows one of them.
        uploadReceiptLayout.setVisibility(View.GONE);

        payOnlineLayout = (LinearLayout) rootView.findViewById(R.id.payOnlineLayout);
        payOnlineLayout.setVisibility(View.GONE);

        amountField = (AppCompatEditText) rootView.findViewById(R.id.txt_amount);
        receiptReferenceField = (AppCompatEditText) rootView.findViewById(R.id.txt_receipt_reference);
        bankNameField = (AppCompatEditText) rootView.findViewById(R.id.txt_bank_name);

        paymentTypeSpinner = (AppCompatSpinner) rootView.findViewById(R.id.sp_payment_type);

        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                paymentType = position;
                switch (paymentType) {
                    case 0:
                        transactionFee = 1.5;
                        uploadReceiptLayout.setVisibility(View.GONE);
                        payOnlineLayout.setVisibility(View.VISIBLE);
                        // prefillFields uses fields bound further down this method. The listener
                        // only runs once the view is laid out, after onCreateView returns, so
                        // those fields are set by then.
                        prefillFields();
                        break;

                    case 1:
                        payOnlineLayout.setVisibility(View.GONE);
                        uploadReceiptLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        receiptImage = (ImageView) rootView.findViewById(R.id.img_receipt);
        receiptImage.setOnClickListener(this);

        descriptionField = (AppCompatEditText) rootView.findViewById(R.id.txt_description);
        userNameField = (AppCompatEditText) rootView.findViewById(R.id.txt_user_name);
        emailField = (AppCompatEditText) rootView.findViewById(R.id.txt_email_id);
        mobileField = (AppCompatEditText) rootView.findViewById(R.id.txt_mobile_no);
        remarkField = (AppCompatEditText) rootView.findViewById(R.id.txt_remark);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 105) {
            // Only the first permission and result are checked; any denial shows the toast instead
            // of the chooser.
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageChooser();
            } else {
                showToast("No Storage Permission to Access Image Files");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
