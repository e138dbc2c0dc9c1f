/*
 * First step of registration: collects a member ID and IC and checks that both are filled and the
 * terms box is ticked. It then runs two remote calls in sequence, getAccessToken followed by
 * validateMember, before opening ExcelOTPActivity. The typed values sit in fields between the form
 * check and the token callback. They are copied into AppState.newMember only when validation
 * succeeds. Back and cancel return to the login screen.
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

public class ExcelRegisterActivity extends BaseActivity implements View.OnClickListener {

    EditText  memberIdInput;
    EditText  memberIcInput;
    CheckBox  termsCheckBox;
    /**
     * These start as empty strings, so they are never null before the first validateForm call.
     */
    String    memberId = "";
    String    memberIc = "";

    /**
     * newMember is cleared before the request is sent, and ID and IC are written only in
     * onPositive, so a failed validation leaves newMember empty. The parameters are final so the
     * anonymous listener can capture them.
     */
    private void validateMember(final String memberId, final String memberIc) {

        hideKeyboard();
        AppState.newMember.clear();
        RemoteApi.validateMember(this, memberId, memberIc, new SimpleListener() {
            @Override
            public void onPositive() {
                AppState.newMember.memberId = memberId;
                AppState.newMember.memberIc = memberIc;
                startActivityAndFinish(ExcelOTPActivity.class);
            }

            @Override
            public void onNegative() {

            }
        });
    }

    /**
     * The first failing check wins: empty ID, then empty IC, then an unticked terms box. Only when
     * all pass does it call requestOtp, returning before the toast line.
     */
    private void validateForm() {
        memberId = memberIdInput.getText().toString();
        memberIc = memberIcInput.getText().toString();
        String alertMessage = "";
        if (memberId.length() == 0) {
            alertMessage = "Please Input Member ID";
        } else if (memberIc.length() == 0) {
            alertMessage = "Please Input Member IC";
        } else if (!termsCheckBox.isChecked()) {
            alertMessage = getResources().getString(R.string.otp_validate_msg);
        } else {
            requestOtp();
            return;
        }
        showToast(alertMessage);
    }

    /**
     * Clears the session store, then asks for an access token. validateMember runs only inside the
     * token call's success callback, so member validation always follows a fresh token request. On
     * failure nothing further happens.
     */
    public void requestOtp() {
        AppState.sessionStore.clear();
        RemoteApi.getAccessToken(this, new SimpleListener() {
            @Override
            public void onPositive() {
                validateMember(memberId, memberIc);
            }

            @Override
            public void onNegative() {
                return;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_register_new);
        memberIdInput = (EditText) findViewById(R.id.txt_member_id);
        memberIcInput = (EditText) findViewById(R.id.txt_member_ic);
        termsCheckBox = (CheckBox) findViewById(R.id.chk_terms);
        findViewById(R.id.btn_otp).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        startActivityAndFinish(ExcelLoginActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_otp:
                validateForm();
                break;
            case R.id.btn_help:
                CommonUtils.openUrl(view.getContext(), "http://www.help-center.example/customer-care.php");
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
