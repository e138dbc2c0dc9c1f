/*
 * Last registration screen: shows the registered member ID and the one-time password from
 * AppState.newMember. Both back and the login button lead to ExcelLoginActivity, whose onCreate
 * resets the AppState stores. The values are therefore read here, before that reset.
 */
package com.melnovex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;

public class ExcelRegistrationSuccessActivity extends BaseActivity implements View.OnClickListener {

    TextView  memberIdView;
    TextView  passwordView;

    /**
     * Reads registeredMemberId rather than the memberId typed on the register screen.
     */
    private void showSuccessInfo() {
        memberIdView.setText(AppState.newMember.registeredMemberId);
        passwordView.setText(AppState.newMember.otp);
    }

    @Override
    public void onBackPressed() {
        startActivityAndFinish(ExcelLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_registration_success);

        memberIdView = (TextView) findViewById(R.id.txt_member_id);
        passwordView = (TextView) findViewById(R.id.txt_password);

        findViewById(R.id.btn_login).setOnClickListener(this);

        showSuccessInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The login button reuses onBackPressed, so both paths finish this screen and open
            // login.
            case R.id.btn_login:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
