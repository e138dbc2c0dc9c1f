/*
 * Confirms a finished registration by showing AppState.newMember.registeredMemberId and otp in two
 * text views, filled once in onCreate. The login button and Back both replace this screen with a
 * new PlusLoginActivity, and that screen's onCreate calls AppState.resetStores.
 */
package com.melnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;

public class PlusRegistrationSuccessActivity extends BaseActivity implements View.OnClickListener {

    TextView memberIdView, passwordView;

    @Override
    public void onClick(View v) {

        // Only the login button is wired, so this is the single case.
        switch (v.getId()) {
            case R.id.btn_login:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivityAndFinish(PlusLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_registration_success);

        memberIdView = (TextView) findViewById(R.id.txt_member_id);
        passwordView = (TextView) findViewById(R.id.txt_password);

        findViewById(R.id.btn_login).setOnClickListener(this);

        showCredentials();
    }

    private void showCredentials() {
        memberIdView.setText(AppState.newMember.registeredMemberId);
        passwordView.setText(AppState.newMember.otp);
    }

}
