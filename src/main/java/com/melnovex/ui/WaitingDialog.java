/*
 * Progress dialog with a fixed waiting title and a caller-supplied message. It cannot be cancelled
 * by the user, so it closes only when code dismisses it.
 */
package com.melnovex.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.melnovex.R;

public class WaitingDialog extends ProgressDialog {

    public WaitingDialog(Context context, String message) {
        super(context, R.style.WaitingDialog);
        setTitle(R.string.waiting);
        setMessage(message);
        setCancelable(false);
    }

}
