/*
 * Checks a typed one-time password against AppState.newMember.otp and, on an exact match, replaces
 * itself with PlusRegistrationActivity. Cancel and Back both return to PlusRegisterActivity.
 * onCreate tells the user which phone the code went to, using AppState.newMember.mobileNumber.
 * That value must be non-null when this screen opens, because length() is called on it.
 */
package com.melnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;

public class PlusOTPActivity extends BaseActivity implements View.OnClickListener {

    EditText otpInput;
    TextView otpMessage;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_submit:
                submitOtp();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivityAndFinish(PlusRegisterActivity.class);
    }


    private void submitOtp() {


        // An empty entry gets its own message before the comparison runs.
        if (otpInput.getText().toString().length() == 0) {
            showToast("Please Input OTP");
            return;
        }

        // The comparison is exact and case-sensitive, and surrounding spaces make it fail.
        if (!otpInput.getText().toString().equals(AppState.newMember.otp)) {
            showToast("Please Input Correct OTP");
            return;
        }

        startActivityAndFinish(PlusRegistrationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_otp);

        otpInput = (EditText) findViewById(R.id.txt_otp);
        otpMessage = (TextView) findViewById(R.id.txt_otp_msg);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        String mobileNumber = AppState.newMember.mobileNumber;
        if (mobileNumber.length() != 0) {
            // Keeps the last four characters, so "0123456789" shows "6789". Math.max keeps the
            // start index at zero for shorter numbers, so "123" is shown whole instead of
            // throwing.
            String lastFour = mobileNumber.substring(Math.max(mobileNumber.length() - 4, 0));

            otpMessage.setText("One time password is sent to your registered Mobile ******" + lastFour);
        } else {
            otpMessage.setText("No registered Mobile found to send OTP");
            showToast("No registered Mobile found");
        }

    }

}
