/*
 * Checks a typed one-time password against the one held in AppState.newMember and, on a match,
 * replaces this screen with ExcelRegistrationActivity. onCreate shows at most the last four
 * characters of the member's mobile number, or a notice if none is stored. Back and cancel both
 * return to ExcelRegisterActivity instead of popping the stack.
 */
package com.melnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;

public class ExcelOTPActivity extends BaseActivity implements View.OnClickListener {

    EditText  otpInput;
    TextView  otpMessageView;

    /**
     * The comparison is an exact, case-sensitive equals against newMember.otp and involves no
     * network call. An empty entry gets its own message rather than being treated as a mismatch.
     */
    private void verifyOtp() {

        String otp = otpInput.getText().toString();
        if (otp.length() == 0) {
            showToast("Please Input OTP");
        } else {
            if (otp.equals(AppState.newMember.otp)) {
                startActivityAndFinish(ExcelRegistrationActivity.class);
            } else {
                showToast("Please Input Correct OTP");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_otp_new);
        otpInput = (EditText) findViewById(R.id.txt_otp);
        otpMessageView = (TextView) findViewById(R.id.txt_otp_msg);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        String mobileNumber = AppState.newMember.mobileNumber;
        // Keeps at most the last four characters, so "0123456789" shows as "6789". Math.max keeps
        // shorter numbers such as "12" whole instead of passing substring a negative index. The
        // six asterisks are fixed text and do not reflect the hidden length.
        if (mobileNumber.length() != 0) {
            mobileNumber = mobileNumber.substring(Math.max(mobileNumber.length() - 4, 0));
            otpMessageView.setText("One time password is sent to your registered Mobile ******" + mobileNumber);
        } else {
            otpMessageView.setText("No registered Mobile found to send OTP");
            showToast("No registered Mobile found");
        }
    }

    /**
     * Replaces this screen with the register screen, so the user restarts from entering ID and IC.
     */
    @Override
    public void onBackPressed() {
        startActivityAndFinish(ExcelRegisterActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                verifyOtp();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
