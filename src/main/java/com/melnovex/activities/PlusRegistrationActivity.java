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
        RemoteApi.sendRegistration(
            PlusRegistrationActivity.this,
            AppState.cacheStore.memberId,
            AppState.cacheStore.memberIc,
            AppState.cacheStore.memberName,
            AppState.cacheStore.mobileNumber,
            AppState.cacheStore.password,
            AppState.cacheStore.memberRank,
            AppState.cacheStore.memberSim,
            AppState.cacheStore.memberSimNo,
            AppState.cacheStore.memberNation,
                    
            AppState.cacheStore.address1,
            AppState.cacheStore.address2,
            AppState.cacheStore.address3,
            AppState.cacheStore.postcode,
            AppState.cacheStore.city,
            AppState.cacheStore.state,
            AppState.cacheStore.email,
            AppState.cacheStore.gender,
            AppState.cacheStore.memberDob,
            AppState.cacheStore.memberRace,
                    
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
        memberIdView.setText(AppState.cacheStore.memberId);
        memberIcView.setText(AppState.cacheStore.memberIc);
        memberNameView.setText(AppState.cacheStore.memberName);
        mobileNumberView.setText(AppState.cacheStore.mobileNumber);
        passwordView.setText(AppState.cacheStore.password);
        memberRankView.setText(AppState.cacheStore.memberRank);
        memberSimView.setText(AppState.cacheStore.memberSim);
        memberNationView.setText(AppState.cacheStore.memberNation);
        address1View.setText(AppState.cacheStore.address1);
        address2View.setText(AppState.cacheStore.address2);
        address3View.setText(AppState.cacheStore.address3);
        postcodeView.setText(AppState.cacheStore.postcode);
        cityView.setText(AppState.cacheStore.city);
        stateView.setText(AppState.cacheStore.state);
        emailView.setText(AppState.cacheStore.email);
        genderView.setText(AppState.cacheStore.gender);
        memberDobView.setText(AppState.cacheStore.memberDob);
        memberRaceView.setText(AppState.cacheStore.memberRace);
    }



}
