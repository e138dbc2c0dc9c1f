/*
 * Displays the member details held in AppState.newMember as read-only text. On submit it sends
 * them to RemoteApi.registerMemberDetails, and a positive reply opens
 * ExcelRegistrationSuccessActivity. All data comes from the shared newMember object rather than
 * intent extras, so what appears depends on what the earlier register and OTP steps stored there.
 * onCreate finds every view before showRegistrationData writes into them. Back and cancel return
 * to ExcelRegisterActivity.
 */
package com.melnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;
import com.melnovex.api.RemoteApi;
import com.melnovex.api.SimpleListener;

public class ExcelRegistrationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One TextView per displayed newMember field, all bound in onCreate.
     */
    TextView memberIdView;
    TextView memberIcView;
    TextView memberNameView;
    TextView mobileNumberView;
    /**
     * Although named for a password, this view is filled from newMember.otp.
     */
    TextView passwordView;
    TextView memberRankView;
    TextView memberSimView;
    TextView memberNationView;
    TextView address1View;
    TextView address2View;
    TextView address3View;
    TextView postcodeView;
    TextView cityView;
    TextView stateView;
    TextView emailView;
    TextView genderView;
    TextView dobView;
    TextView memberRaceView;


    /**
     * Copies each field straight from newMember with no formatting, so it must run after every
     * view is found. memberSimNo is sent on submit but has no view on this screen.
     */
    private void showRegistrationData() {
        memberIdView.setText(AppState.newMember.memberId);
        memberIcView.setText(AppState.newMember.memberIc);
        memberNameView.setText(AppState.newMember.memberName);
        mobileNumberView.setText(AppState.newMember.mobileNumber);
        passwordView.setText(AppState.newMember.otp);
        memberRankView.setText(AppState.newMember.memberRank);
        memberSimView.setText(AppState.newMember.memberSim);
        memberNationView.setText(AppState.newMember.memberNation);
        address1View.setText(AppState.newMember.address1);
        address2View.setText(AppState.newMember.address2);
        address3View.setText(AppState.newMember.address3);
        postcodeView.setText(AppState.newMember.postcode);
        cityView.setText(AppState.newMember.city);
        stateView.setText(AppState.newMember.state);
        emailView.setText(AppState.newMember.email);
        genderView.setText(AppState.newMember.gender);
        dobView.setText(AppState.newMember.dob);
        memberRaceView.setText(AppState.newMember.race);
    }


    /**
     * Sends nineteen newMember values, read at click time. The arguments are positional, so their
     * order must match registerMemberDetails's parameter list field for field. A mismatch would
     * still compile if the types line up.
     */
    private void submitRegistration() {
        RemoteApi.registerMemberDetails(this, AppState.newMember.memberId, AppState.newMember.memberIc, AppState.newMember.memberName, AppState.newMember.mobileNumber, AppState.newMember.otp, AppState.newMember.memberRank, AppState.newMember.memberSim, AppState.newMember.memberSimNo, AppState.newMember.memberNation, AppState.newMember.address1, AppState.newMember.address2, AppState.newMember.address3, AppState.newMember.postcode, AppState.newMember.city, AppState.newMember.state, AppState.newMember.email, AppState.newMember.gender, AppState.newMember.dob, AppState.newMember.race,

                new SimpleListener() {
                    @Override
                    public void onPositive() {
                        // Finishes this screen on success; the success screen's own back action
                        // goes to login, not back here.
                        startActivityAndFinish(ExcelRegistrationSuccessActivity.class);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_registration);

        memberIdView = (TextView) findViewById(R.id.txt_member_id);
        memberIcView = (TextView) findViewById(R.id.txt_member_ic);
        memberNameView = (TextView) findViewById(R.id.txt_member_name);
        mobileNumberView = (TextView) findViewById(R.id.txt_mobile_number);
        passwordView = (TextView) findViewById(R.id.txt_password);
        memberRankView = (TextView) findViewById(R.id.txt_member_rank);
        memberSimView = (TextView) findViewById(R.id.txt_member_sim);
        memberNationView = (TextView) findViewById(R.id.txt_member_nation);
        address1View = (TextView) findViewById(R.id.txt_address1);
        address2View = (TextView) findViewById(R.id.txt_address2);
        address3View = (TextView) findViewById(R.id.txt_address3);
        postcodeView = (TextView) findViewById(R.id.txt_postcode);
        cityView = (TextView) findViewById(R.id.txt_city);
        stateView = (TextView) findViewById(R.id.txt_state);
        emailView = (TextView) findViewById(R.id.txt_email);
        genderView = (TextView) findViewById(R.id.txt_gender);
        dobView = (TextView) findViewById(R.id.txt_member_dob);
        memberRaceView = (TextView) findViewById(R.id.txt_member_race);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Called last, after every view reference is set, because showRegistrationData writes into
        // all of them.
        showRegistrationData();
    }

    /**
     * Back skips the OTP screen and goes to the register step, so validation would start again
     * from ID and IC.
     */
    @Override
    public void onBackPressed() {
        startActivityAndFinish(ExcelRegisterActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submitRegistration();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
