package com.melnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;
import com.melnovex.api.RemoteApi;
import com.melnovex.api.SimpleListener;

public class PlusRegistrationActivity extends BaseActivity implements View.OnClickListener {

    TextView 
    memberIdView, memberIcView, memberNameView, mobileNumberView, passwordView,
    memberRankView, memberSimView, memberNationView,  
    address1View, address2View, address3View, postcodeView, 
    cityView, stateView, 
    emailView, 
    genderView, 
    memberDobView, memberRaceView;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_submit:
                submitRegistration();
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

    private void submitRegistration() {
        RemoteApi.registerMemberDetails(
            PlusRegistrationActivity.this,
            AppState.CurrentUser.memberId,
            AppState.CurrentUser.memberIc,
            AppState.CurrentUser.memberName,
            AppState.CurrentUser.mobileNumber,
            AppState.CurrentUser.otp,
            AppState.CurrentUser.memberRank,
            AppState.CurrentUser.memberSim,
            AppState.CurrentUser.memberSimNo,
            AppState.CurrentUser.memberNation,
                    
            AppState.CurrentUser.address1,
            AppState.CurrentUser.address2,
            AppState.CurrentUser.address3,
            AppState.CurrentUser.postcode,
            AppState.CurrentUser.city,
            AppState.CurrentUser.state,
            AppState.CurrentUser.email,
            AppState.CurrentUser.gender,
            AppState.CurrentUser.dob,
            AppState.CurrentUser.race,
                    
            new SimpleListener() {
                public void onPositive() {
                    startActivityAndFinish(PlusRegistrationSuccessActivity.class);
                }

                public void onNegative() {}
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_registration);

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

        memberDobView = (TextView) findViewById(R.id.txt_member_dob);
        memberRaceView = (TextView) findViewById(R.id.txt_member_race);
        
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        populateFields();
    }

    private void populateFields() {
        memberIdView.setText(AppState.CurrentUser.memberId);
        memberIcView.setText(AppState.CurrentUser.memberIc);
        memberNameView.setText(AppState.CurrentUser.memberName);
        mobileNumberView.setText(AppState.CurrentUser.mobileNumber);
        passwordView.setText(AppState.CurrentUser.otp);
        memberRankView.setText(AppState.CurrentUser.memberRank);
        memberSimView.setText(AppState.CurrentUser.memberSim);
        memberNationView.setText(AppState.CurrentUser.memberNation);
        address1View.setText(AppState.CurrentUser.address1);
        address2View.setText(AppState.CurrentUser.address2);
        address3View.setText(AppState.CurrentUser.address3);
        postcodeView.setText(AppState.CurrentUser.postcode);
        cityView.setText(AppState.CurrentUser.city);
        stateView.setText(AppState.CurrentUser.state);
        emailView.setText(AppState.CurrentUser.email);
        genderView.setText(AppState.CurrentUser.gender);
        memberDobView.setText(AppState.CurrentUser.dob);
        memberRaceView.setText(AppState.CurrentUser.race);
    }



}
