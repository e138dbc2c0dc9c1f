/*
 * Starts registration by checking a member ID and IC before an OTP is sent. validateForm checks
 * the two fields and the terms box, then calls sendOtp. sendOtp clears AppState.sessionStore and
 * asks RemoteApi.getAccessToken for a token. Only when that succeeds does requestOtp clear
 * AppState.newMember and call RemoteApi.validateMember. On success it records the ID and IC in
 * newMember and moves to PlusOTPActivity. The typed values travel from validateForm to the token
 * callback through the two String fields.
 */
package com.melnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;
import com.melnovex.api.RemoteApi;
import com.melnovex.api.SimpleListener;
import com.melnovex.util.CommonUtils;

public class PlusRegisterActivity extends BaseActivity implements View.OnClickListener {

    EditText memberIdInput, memberIcInput;
    CheckBox termsCheckBox;

    /**
     * Set in validateForm and read later in the token callback, so a second click before the
     * response arrives overwrites them.
     */
    String memberIdValue = "";
    String memberIcValue = "";

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_otp:
                validateForm();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_help:
                CommonUtils.openUrl(v.getContext(), "http://www.vendor-support.example/support/customer-care.php");
                break;
        }
    }

    private void requestOtp(final String memberId, final String memberIc) {

        hideKeyboard();

        // Cleared before the request so nothing from an earlier attempt survives. ID and IC are
        // written only after validation succeeds, which means after this clear.
        AppState.newMember.clear();
        RemoteApi.validateMember(
            PlusRegisterActivity.this,
            memberId,
            memberIc,
            new SimpleListener() {
                public void onPositive() {
                    AppState.newMember.memberId = memberId;
                    AppState.newMember.memberIc = memberIc;

                    startActivityAndFinish(PlusOTPActivity.class);
                }

                public void onNegative() {}
            }
        );
    }

    /**
     * The first missing item decides the single message shown. Unlike the login screen, onCreate
     * here does not tick the terms box.
     */
    private void validateForm() {

        memberIdValue = memberIdInput.getText().toString();
        memberIcValue = memberIcInput.getText().toString();

        String message = "";

        if (memberIdValue.length() == 0) {
            message = "Please Input Member ID";
        } else if (memberIcValue.length() == 0) {
            message = "Please Input Member IC";
        } else if (!termsCheckBox.isChecked()) {
            message = getResources().getString(R.string.otp_validate_msg);
        } else {
            // Returns before the toast so no empty message is shown.
            sendOtp();
            return;
        }

        showToast(message);
    }

    public void sendOtp() {
        AppState.sessionStore.clear();
        RemoteApi.getAccessToken(
            PlusRegisterActivity.this,
            new SimpleListener() {
                @Override
                public void onPositive() {
                    // Uses the values stored when the form was validated, not a fresh read of the
                    // fields.
                    requestOtp(memberIdValue, memberIcValue);
                }

                @Override
                public void onNegative() {}
            });
    }

    @Override
    public void onBackPressed() {
        // Replaces this screen with a new login screen instead of popping the back stack.
        startActivityAndFinish(PlusLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_register);

        memberIdInput = (EditText) findViewById(R.id.txt_member_id);
        memberIcInput = (EditText) findViewById(R.id.txt_member_ic);
        termsCheckBox = (CheckBox) findViewById(R.id.chk_terms);

        findViewById(R.id.btn_otp).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
    }

}
