/*
 * Runs the member sign-in screen. attemptLogin checks that a member ID and a password were typed
 * and that the terms box is ticked, then passes them to RemoteApi.signIn. On success it saves the
 * member ID in SessionPrefs and opens TonePlusHomeActivity with a Bundle of extras. onCreate binds
 * the input fields and wires every button and the terms link, so it must run before any click,
 * because attemptLogin reads the fields it assigns. onCreate also calls AppState.resetStores each
 * time a new login screen is created.
 */
package com.melnovex.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;
import com.melnovex.TonePlusHomeActivity;
import com.melnovex.api.RemoteApi;
import com.melnovex.api.SimpleListener;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.SessionPrefs;
import com.melnovex.views.PrefixEditText;

public class PlusLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read twice: once to validate, and again inside the sign-in success callback.
     */
    private PrefixEditText memberIdInput;
    private EditText passwordInput;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private TextView signUpMessage;

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; an id with no case here does nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_signup:
                // Replaces this screen with the first registration step. Going back from there
                // creates a fresh login screen, so onCreate and AppState.resetStores run again.
                startActivityAndFinish(PlusRegisterActivity.class);
                break;
            case R.id.btn_help:
                CommonUtils.openUrl(v.getContext(), "http://www.vendor-support.example/support/customer-care.php");
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one toast shows. For example,
     * an empty ID and an empty password give only "Please Input Member ID". Only the length is
     * tested, so an input of spaces passes.
     */
    private void attemptLogin() {

        String memberId = memberIdInput.getText().toString();
        if (memberId.length() == 0) {
            showToast("Please Input Member ID");
            return;
        }

        String password = passwordInput.getText().toString();
        if (password.length() == 0) {
            showToast("Please Input Password");
            return;
        }

        if (!termsCheckBox.isChecked()) {
            showToast("Please Accept Terms & Conditions");
            return;
        }

        final String api = "https://203.0.113.10/dms/plus/";

        // The request gets this activity, a fixed endpoint and the typed credentials; everything
        // after it happens in the listener.
        RemoteApi.signIn(PlusLoginActivity.this, api, memberId, password, new SimpleListener() {
                @Override
                public void onPositive() {
                    Bundle extras = new Bundle();
                    extras.putString("kind", "excel");
                    // The ID is read from the field again when the callback fires, so it is
                    // whatever the field holds at that moment.
                    extras.putString("login_member_id", memberIdInput.getText().toString());

                    SessionPrefs.getInstance(PlusLoginActivity.this).setMemberId(memberIdInput.getText().toString());

                    startActivityWithExtras(TonePlusHomeActivity.class, extras);
                }

                @Override
                public void onNegative() {

                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_login);

        signUpMessage = (TextView) findViewById(R.id.txt_sign_up_msg);
        CommonUtils.applyTahomaFont(this, signUpMessage);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);

        memberIdInput = (PrefixEditText) findViewById(R.id.txt_member_id);
        passwordInput = (EditText) findViewById(R.id.txt_password);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);

        termsCheckBox = (CheckBox) findViewById(R.id.chk_terms);
        // The box starts ticked, so the terms check in attemptLogin passes unless the user clears
        // it.
        termsCheckBox.setChecked(true);

        termsText = (TextView) findViewById(R.id.txt_terms_conditions);

        Spanned termsLabel;
        // Html.fromHtml(String) is deprecated from API 24 (N), so newer devices use the
        // two-argument form in legacy mode; both produce the underlined label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsLabel = Html.fromHtml("<u>Accept Terms & Conditions</u>",
                    Html.FROM_HTML_MODE_LEGACY);
        } else {
            termsLabel = Html.fromHtml("<u>Accept Terms & Conditions</u>");
        }
        termsText.setText(termsLabel);

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openUrl(v.getContext(), "http://www.vendor-apps.example/tnc-service-subscription");
            }
        });

        AppState.resetStores();
    }
}
