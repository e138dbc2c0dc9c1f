/*
 * Shows the member sign-in screen. Sign-in runs only after the typed member ID and password are
 * non-empty and the terms box is ticked; it then calls RemoteApi.signIn with a fixed base address.
 * On a positive reply, onPositive saves the member ID through SessionPrefs and opens
 * ToneExcelHomeActivity with extras naming the login kind and member. onCreate binds the views,
 * routes the three buttons through onClick, pre-ticks the terms box and resets the shared AppState
 * stores. Sign-up hands over to ExcelRegisterActivity, while help and the terms label open web
 * pages.
 */
package com.melnovex.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseActivity;
import com.melnovex.R;
import com.melnovex.ToneExcelHomeActivity;
import com.melnovex.api.RemoteApi;
import com.melnovex.api.SimpleListener;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.SessionPrefs;
import com.melnovex.views.PrefixEditText;

public class ExcelLoginActivity extends BaseActivity implements View.OnClickListener {

    PrefixEditText memberIdInput;
    EditText       passwordInput;
    TextView       signUpMessageView;
    CheckBox       termsCheckBox;
    TextView       termsTextView;

    /**
     * The checks run in order and stop at the first failure with a toast, so an empty member ID is
     * reported even when the password is also empty. No request is sent until all three checks
     * pass. Only onPositive acts on the reply; onNegative leaves the user on this screen.
     */
    private void attemptLogin() {

        String memberId = memberIdInput.getText().toString();
        if (memberId.length() == 0) {
            showToast("Please Input Member ID");
            return;
        }

        final String password = passwordInput.getText().toString();
        if (password.length() == 0) {
            showToast("Please Input Password");
            return;
        }

        if (!termsCheckBox.isChecked()) {
            showToast("Please Accept Terms & Conditions");
            return;
        }

        String url = "https://203.0.113.10/TEDMS/api/";
        RemoteApi.signIn(this, url, memberId, password, new SimpleListener() {

            @Override
            public void onPositive() {
                // The extras tell the home screen that this was an "excel" login and which member
                // signed in. The ID is read from the input again when the reply arrives, so it
                // reflects the field's contents at that moment.
                Bundle bundle = new Bundle();
                bundle.putString("kind", "excel");
                bundle.putString("login_member_id", memberIdInput.getText().toString());
                SessionPrefs.getInstance(ExcelLoginActivity.this).setMemberId(memberIdInput.getText().toString());
                startActivityWithExtras(ToneExcelHomeActivity.class, bundle);
            }

            @Override
            public void onNegative() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_login_new);
        memberIdInput = (PrefixEditText) findViewById(R.id.txt_member_id);
        passwordInput = (EditText) findViewById(R.id.txt_password);
        signUpMessageView = (TextView) findViewById(R.id.txt_sign_up_msg);
        CommonUtils.applyTahomaFont(this, signUpMessageView);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);

        termsCheckBox = (CheckBox) findViewById(R.id.chk_terms);
        // The box starts ticked, so the terms check in attemptLogin fails only if the user clears
        // it.
        termsCheckBox.setChecked(true);
        termsTextView = (TextView) findViewById(R.id.txt_terms_conditions);
        // The two-argument Html.fromHtml exists only from API 24 (N), and older devices take the
        // one-argument form; both show the label underlined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsTextView.setText(Html.fromHtml("<u>Accept Terms & Conditions</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            termsTextView.setText(Html.fromHtml("<u>Accept Terms & Conditions</u>"));
        }

        termsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtils.openUrl(view.getContext(), "http://www.terms-portal.example/tnc-service-subscription");
            }
        });

        // This runs on every creation of the login screen, after the views are bound. Coming back
        // here from the registration or success screens therefore resets the shared AppState data.
        AppState.resetStores();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view ID. Sign-up finishes this screen while opening ExcelRegisterActivity,
        // and that screen's back action returns here the same way.
        switch (view.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_signup:
                startActivityAndFinish(ExcelRegisterActivity.class);
                break;
            case R.id.btn_help:
                CommonUtils.openUrl(view.getContext(), "http://www.help-center.example/customer-care.php");
                break;
            default:
                break;
        }
    }

}
