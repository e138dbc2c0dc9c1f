/*
 * Base of the app's activities, adding helpers for toasts, closing the soft keyboard and launching
 * activities. It also keeps one waiting dialog at a time, which showLoading and hideLoading track
 * in the waitingDialog field.
 */
package com.melnovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melnovex.ui.WaitingDialog;

public class BaseActivity extends AppCompatActivity {

    private WaitingDialog waitingDialog;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // No focused view means there is no window token to use, so the call does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void startActivityAndFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        // Finishing after the start drops this screen from the back stack.
        finish();
    }

    public void startActivityWithExtras(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void showLoading(String message) {
        // Closing any earlier dialog first means repeated calls replace dialogs rather than stack
        // them.
        hideLoading();
        waitingDialog = new WaitingDialog(this, message);
        waitingDialog.show();
    }

    public void hideLoading() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so a later hideLoading does nothing.
        waitingDialog = null;
    }
}
