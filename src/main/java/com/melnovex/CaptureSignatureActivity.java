/*
 * Lets the user sign on a SignatureView, then renders that view into a PNG named from the
 * SimSerial extra and returns its path. Clear resets the pad, save writes the file and finishes,
 * and cancel or back finishes with a cancel status. Both outcomes use RESULT_OK, so callers must
 * read the "status" extra.
 */
package com.melnovex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws the member's signature with a finger and saves it as "<SimSerial>.png". The result has
 * "status" = "done" and "filepath", or "status" = "cancel".
 */
public class CaptureSignatureActivity extends BaseActivity implements View.OnClickListener {

    private SignatureView signatureView;
    private String simSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);
        simSerial = getIntent().getStringExtra("SimSerial");
        // A missing or empty extra falls back to the name "signature", giving signature.png.
        if (simSerial == null || simSerial.length() == 0) {
            simSerial = "signature";
        }
        signatureView = new SignatureView(this);
        ((ViewGroup) findViewById(R.id.layout_signature)).addView(signatureView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                signatureView.clear();
                break;
            case R.id.btn_save:
                saveSignature();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("status", "cancel");
        // Cancel still reports RESULT_OK; only the status extra tells it apart from a save.
        setResult(RESULT_OK, result);
        finish();
    }

    private void saveSignature() {
        // The pad counts as signed only after a move or lift was recorded, so the user stays on
        // this screen until then.
        if (signatureView.isEmpty()) {
            showToast("Please sign before saving");
            return;
        }
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the app's cache
        // directory is used instead.
        if (dir == null) {
            dir = getCacheDir();
        }
        // Characters other than letters, digits, underscore and hyphen become underscores, so a
        // serial like "89 60/12" is saved as "89_60_12.png" and cannot point into another
        // directory.
        File file = new File(dir, simSerial.replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
        // createBitmap rejects a zero width or height, which a view not yet laid out has, so each
        // side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(signatureView.getWidth(), 1),
                Math.max(signatureView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Drawing the view runs onDraw, so the PNG gets the white background as well as the
        // strokes.
        signatureView.draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing in finally releases the stream even when compressing throws.
                out.close();
            }
        } catch (Exception e) {
            showToast("Signature could not be saved");
            return;
        }
        Intent result = new Intent();
        result.putExtra("status", "done");
        result.putExtra("filepath", file.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    /** A white pad that follows the finger. */
    static class SignatureView extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5f);
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Down only starts a new subpath at the finger; returning true here is what
                    // makes the view receive the following move and up events.
                    path.moveTo(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // A tap without movement still adds a zero-length line at lift, so it counts
                    // as signed.
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    invalidate();
                    return true;
                // Other actions, including a second finger's pointer events, are not handled.
                default:
                    return false;
            }
        }
    }
}
