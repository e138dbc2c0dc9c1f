/*
 * Small chooser dialog for a picture. Mode 1 wires camera and gallery and hides view and remove;
 * mode 2 does the reverse. Each handled tap is reported to the PictureDialogListener, then the
 * dialog closes. Any other mode leaves all four buttons visible but unwired.
 */
package com.melnovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.melnovex.R;

public class PictureDialog extends Dialog implements View.OnClickListener {

    Context context;
    PictureDialogListener listener;
    int mode;

    /**
     * The title-less window feature must be requested before setContentView, or Android throws.
     * Back or a tap outside cancels the dialog without calling the listener.
     */
    public PictureDialog(Context context, PictureDialogListener listener, int mode) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picture);
        setTitle("");
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Only the pair that gets click listeners stays visible; the other pair is set GONE so it
        // takes no space.
        if (this.mode == 1) {
            findViewById(R.id.btn_camera).setOnClickListener(this);
            findViewById(R.id.btn_gallery).setOnClickListener(this);

            findViewById(R.id.btn_view).setVisibility(View.GONE);
            findViewById(R.id.btn_remove).setVisibility(View.GONE);
        }

        if (this.mode == 2) {
            findViewById(R.id.btn_view).setOnClickListener(this);
            findViewById(R.id.btn_remove).setOnClickListener(this);

            findViewById(R.id.btn_camera).setVisibility(View.GONE);
            findViewById(R.id.btn_gallery).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // With no listener, taps do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_view:
                listener.onViewClick();
                break;
            case R.id.btn_remove:
                listener.onRemoveClick();
                break;
            case R.id.btn_camera:
                listener.onCameraClick();
                break;
            case R.id.btn_gallery:
                listener.onGalleryClick();
                break;
            default:
                // Returns instead of breaking, so a tap on an unhandled view does not dismiss the
                // dialog.
                return;
        }

        dismiss();
    }

}
