/*
 * Checks three password fields on the device, then posts the old and new passwords with the
 * account's query parameters and shows the server's message. onClick rejects empty fields and
 * mismatched new passwords before any network call, then hides the keyboard and shows a loading
 * indicator. The reply's message is always shown, and only status 1 returns to the previous
 * screen.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.util.ServerUrl;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Changes the signed-in account's password: old, new and repeated new password.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText repeatPasswordInput;

    public static ChangePasswordFragment newInstance(Object... params) {
        return new ChangePasswordFragment();
    }

    @Override
    public String getFragmentTag() {
        return ChangePasswordFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no host, the base view is returned and the submit button is never wired.
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_change_password, container, false);
        oldPasswordInput = (EditText) view.findViewById(R.id.txt_old_password);
        newPasswordInput = (EditText) view.findViewById(R.id.txt_new_password);
        repeatPasswordInput = (EditText) view.findViewById(R.id.txt_repeat_password);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Passwords are not trimmed, so leading or trailing spaces count as characters and must
        // match exactly.
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(repeatPassword)) {
            showToast("Please fill in all fields");
            return;
        }
        // equals is case-sensitive, and repeatPassword itself is never sent.
        if (!newPassword.equals(repeatPassword)) {
            showToast("New passwords do not match");
            return;
        }
        hideKeyboard();
        showLoading("Loading.....");
        // Starts from the account's query parameters, so the request carries the same account
        // fields as the other calls, plus the two passwords.
        RequestParams params = AppState.account.toQueryParams();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        new AsyncHttpClient().post(getActivity(), ServerUrl.of("https://203.0.113.10/TEDMS/api/change_password.php"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();
                // optString yields an empty string when message is absent, so the toast can be
                // blank. It runs before the status check, for success and failure alike.
                showToast(response.optString("message"));
                // Any other status, including a missing one read as 0, keeps the screen open with
                // the fields still filled.
                if (response.optInt("status") == 1) {
                    host.goBack();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideLoading();
                // Both failure overloads show the same toast, whether the error body was text or
                // JSON.
                showToast("Check your internet connection.....");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hideLoading();
                showToast("Check your internet connection.....");
            }
        });
    }
}
