/*
 * Drives member registration end to end: signs in as dealer 10001, opens Registration, checks a
 * fresh IC, fills the form, supplies the IC image by answering the camera or gallery request, and
 * draws a signature in a separately built CaptureSignatureActivity whose result is handed back.
 * After submit, the server is read directly: the stored fields through get_token and get_member,
 * the signature and IC image through their upload paths. open() sets home and form, and every view
 * helper reads from form, so each test calls open first. Validation is checked one missing item at
 * a time through toasts and a dialog. Gallery is a content provider under the "media" authority
 * that answers any query with one file path.
 */
package com.melnovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job 14: member registration (RegistrationFragment): IC image, signature pad, the stand-in's register_member. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberRegistrationTest {

    /**
     * Set by open(): the signed-in home activity, and the RegistrationFragment's root view that
     * the helpers search.
     */
    private Activity home;
    private View form;

    @Test
    public void registersNewMemberThenRegisterMoreClearsAndCheckMemberFillsTheForm() throws Exception {
        // A fresh IC is unknown to the server, so Check Member answers with the "New Member"
        // toast.
        String ic = open("A");
        assertEquals("New Member", AppDriver.toast());
        AppDriver.screenshot(home, "register-1-form");
        // The IC is typed again because fill first changes the IC type spinner.
        fill("PASSPORT", ic, "8960100000000001901", "90019001", "FEMALE", "Chinese", "Penang", "Vietnam");
        icImageByCamera();
        // Keeps the file the pad saved, to compare byte for byte with the uploaded copy.
        File signature = sign(true);
        String id = submit();
        AppDriver.screenshot(home, "register-3-done");
        assertEquals("0111001901|Mei Ling Tan", text(R.id.txt_msisdn) + "|" + text(R.id.txt_name));
        // Spinner choices arrive as codes: PASSPORT as PASS, FEMALE as F, Chinese as CHI, and the
        // nation Vietnam as rankCode 239; 10002 is the referral id typed by fill.
        assertEquals("8960100000000001901|90019001|PASS|" + ic + "|10002|Mei Ling|Tan|F|CHI|239|Penang|1990-05-15"
                + "|mei@example.com|1 Jalan Satu|Taman Dua|Blok 3|10200|George Town", recorded(id, "SIMSerial", "SIMPUKNo",
                "IDtype", "idvalue", "ReferralID", "firstName", "lastname", "gender", "race", "rankCode", "addState", "DOB",
                "email", "address1", "address2", "address3", "addPostCode", "addCity"));
        assertArrayEquals(Files.readAllBytes(signature.toPath()), fetch("/TEDMS/uploads/" + signature.getName()));
        // The IC image is uploaded under the member id plus "-ic.jpg"; its decoded size must equal
        // picture()'s 160x100.
        byte[] icImage = fetch("/TEDMS/uploads/" + id + "-ic.jpg");
        Bitmap received = BitmapFactory.decodeByteArray(icImage, 0, icImage.length);
        assertEquals("160x100", received.getWidth() + "x" + received.getHeight());

        // Register More hides the result section and empties the form's fields.
        tap(R.id.btn_register_more);
        assertEquals(View.GONE, form.findViewById(R.id.layout_third).getVisibility());
        assertEquals("|||", text(R.id.txt_member_ic) + "|" + text(R.id.txt_sim_sn) + "|" + text(R.id.txt_firstName) + "|"
                + text(R.id.txt_address1));
        type(R.id.txt_member_ic, ic);
        // Checking the same IC again must load the stored member into the form, spinners included.
        tap(R.id.btn_check_member);
        AppDriver.waitUntil(() -> text(R.id.txt_firstName).equals("Mei Ling"));
        assertEquals("Tan|Mei Ling Tan|1990-05-15|mei@example.com|1 Jalan Satu|George Town|10200|FEMALE|Penang|Chinese",
                String.join("|", text(R.id.txt_lastName), text(R.id.txt_fullName), text(R.id.txt_dateofbirth),
                        text(R.id.txt_email_id), text(R.id.txt_address1), text(R.id.txt_city), text(R.id.txt_postcode),
                        selected(R.id.sp_gender), selected(R.id.sp_states), selected(R.id.sp_nation)));
    }

    @Test
    public void submitChecksSimSnPukImageSignatureTermsInOrderAndAMissingSignatureFileFailsTheUpload() throws Exception {
        // Submit reports only the first missing item, in the order SIM SN, SIM PUK, image,
        // signature, terms; each step supplies one and submits again.
        open("X");
        tap(R.id.btn_submit);
        assertEquals("Please enter SIM SN", AppDriver.toast());
        type(R.id.txt_sim_sn, "8960100000000001003");
        tap(R.id.btn_submit);
        assertEquals("Please enter SIM PUK", AppDriver.toast());
        type(R.id.txt_sim_puk, "90010003");
        tap(R.id.btn_submit);
        assertEquals("Please select IC/Passport Image", AppDriver.toast());
        // the camera cancelled: still no image
        shadowOf(home).receiveResult(pickSource(R.id.btn_camera).intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera leaves the image unset, so the same toast comes back.
        AppDriver.idle();
        tap(R.id.btn_submit);
        assertEquals("Please select IC/Passport Image", AppDriver.toast());
        icImageByGallery();
        tap(R.id.btn_submit);
        assertEquals("Please enter Signature", AppDriver.toast());
        // Cancelling the pad gives its own toast and leaves the signature unset.
        sign(false);
        assertEquals("Signature Not Captured", AppDriver.toast());
        tap(R.id.btn_submit);
        assertEquals("Please enter Signature", AppDriver.toast());
        File signature = sign(true);
        tap(R.id.btn_submit);
        // Unticked terms are reported in a dialog, not a toast.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Please accept Terms and Conditions."));

        // Deleting the saved file before the terms are ticked makes the upload fail with a toast,
        // and the result section stays hidden.
        assertTrue(signature.delete());
        form.findViewById(R.id.chk_terms_conditions).performClick();
        tap(R.id.btn_submit);
        AppDriver.waitUntil(() -> "Signature image not found\nPlease try again".equals(AppDriver.toast()));
        assertEquals(View.GONE, form.findViewById(R.id.layout_third).getVisibility());
    }

    @Test
    public void sendsPoliceAsPoliMaleAsMAndIndianAsInd() throws Exception {
        String ic = open("P");
        fill("POLICE", ic, "8960100000000001902", "90019002", "MALE", "Indian", "Kuala Lumpur", "Malaysia");
        icImageByCamera();
        sign(true);
        // POLICE becomes POLI, MALE M, Indian IND, and the nation Malaysia rankCode 121.
        assertEquals("POLI|M|IND|121|Kuala Lumpur", recorded(submit(), "IDtype", "gender", "race", "rankCode", "addState"));
    }

    /** Signs in as dealer 10001, Registration, Check Member with a new IC; returns the IC. */
    private String open(String prefix) throws Exception {
        home = AppDriver.signIn(R.id.btn_tone_excel, "10001", "excel123");
        AppDriver.click(R.id.btn_registration);
        form = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("RegistrationFragment").getView();
        // The prefix plus the last eight digits of nanoTime: nanoTime ending in 12345678 with
        // prefix "P" gives "P12345678".
        String ic = prefix + System.nanoTime() % 100000000;
        type(R.id.txt_member_ic, ic);
        tap(R.id.btn_check_member);
        // The answer arrives off the main thread; the wait needs both the second section and Check
        // Member's toast.
        AppDriver.waitUntil(() -> form.findViewById(R.id.layout_second).getVisibility() == View.VISIBLE && AppDriver.toast() != null);
        return ic;
    }

    private void fill(String icType, String ic, String sim, String puk, String gender, String race, String state, String nation) {
        select(R.id.sp_member_ic_type, icType);
        type(R.id.txt_member_ic, ic);
        // values and fields are parallel: values[i] is typed into fields[i], e.g. "10002" into the
        // referral id.
        String[] values = {"10002", sim, puk, "Mei Ling", "Tan", "mei@example.com", "1990-05-15", "1 Jalan Satu", "Taman Dua",
                "Blok 3", "10200", "George Town"};
        int[] fields = {R.id.txt_referral_id, R.id.txt_sim_sn, R.id.txt_sim_puk, R.id.txt_firstName, R.id.txt_lastName,
                R.id.txt_email_id, R.id.txt_dateofbirth, R.id.txt_address1, R.id.txt_address2, R.id.txt_address3,
                R.id.txt_postcode, R.id.txt_city};
        for (int i = 0; i < fields.length; i++) {
            type(fields[i], values[i]);
        }
        select(R.id.sp_gender, gender);
        select(R.id.sp_states, state);
        // The nation argument goes to sp_country and the race to sp_nation.
        select(R.id.sp_country, nation);
        select(R.id.sp_nation, race);
    }

    /** Ticks the terms, Submit, waits for the registered view; returns the member id shown. */
    private String submit() throws Exception {
        // performClick toggles the box, so submit expects it unticked.
        form.findViewById(R.id.chk_terms_conditions).performClick();
        tap(R.id.btn_submit);
        AppDriver.waitUntil(() -> form.findViewById(R.id.layout_third).getVisibility() == View.VISIBLE);
        return text(R.id.txt_member_id);
    }

    /** The camera app writes a picture to the EXTRA_OUTPUT file and answers OK. */
    private void icImageByCamera() throws Exception {
        IntentForResult shot = pickSource(R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a FileProvider content URI; the test writes the picture to the
        // external storage file under Brightwave/Images that it names, as a camera app would.
        assertEquals("content://com.melnovex.provider/images/" + out.getLastPathSegment(), out.toString());
        picture(new File(Environment.getExternalStorageDirectory(), "Brightwave/Images/" + out.getLastPathSegment()));
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppDriver.idle();
    }

    /** The gallery answers with a media-store address whose _data column names a picture file. */
    private void icImageByGallery() throws Exception {
        // path is set before the provider is registered, so its query returns this file.
        Gallery.path = picture(new File(home.getCacheDir(), "gallery-ic.jpg"));
        Robolectric.setupContentProvider(Gallery.class, "media");
        IntentForResult pick = pickSource(R.id.btn_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppDriver.idle();
    }

    private IntentForResult pickSource(int button) throws Exception {
        // Grants storage and drops FileProvider's cached roots, since each test has a new storage
        // directory.
        AppDriver.allowStorage();
        // Tapping the IC image opens a dialog holding the camera and gallery buttons; the activity
        // the chosen one starts for a result is returned.
        tap(R.id.img_ic_passport);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppDriver.idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Runs CaptureSignatureActivity from the fragment's intent, draws a stroke, Save or Cancel, hands its result back. */
    private File sign(boolean save) throws Exception {
        tap(R.id.img_signature);
        IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        // The pad is built from the intent the fragment sent, as Robolectric does not run the
        // started activity itself.
        CaptureSignatureActivity pad = Robolectric.buildActivity(CaptureSignatureActivity.class, ask.intent).setup().get();
        ViewGroup box = (ViewGroup) pad.findViewById(R.id.layout_signature);
        // The drawing view is the last child of the signature layout.
        View canvas = box.getChildAt(box.getChildCount() - 1);
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 30}, {MotionEvent.ACTION_MOVE, 120, 90}, {MotionEvent.ACTION_UP, 220, 40}};
        for (int[] p : stroke) {
            // obtain(downTime, eventTime, action, x, y, metaState): down at (20,30), move to
            // (120,90), up at (220,40).
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, p[0], p[1], p[2], 0));
        }
        AppDriver.screenshot(pad, "register-2-signature");
        pad.findViewById(save ? R.id.btn_save : R.id.btn_cancel).performClick();
        Intent result = shadowOf(pad).getResultIntent();
        // The pad's result code and intent reach home as the answer to the fragment's request.
        shadowOf(home).receiveResult(ask.intent, shadowOf(pad).getResultCode(), result);
        AppDriver.idle();
        // On save the pad's result names its file in the "filepath" extra; on cancel nothing is
        // returned.
        return save ? new File(result.getStringExtra("filepath")) : null;
    }

    private void type(int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    private void tap(int id) throws Exception {
        form.findViewById(id).performClick();
        AppDriver.idle();
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private String selected(int id) {
        return String.valueOf(((Spinner) form.findViewById(id)).getSelectedItem());
    }

    private void select(int id, String item) {
        Spinner spinner = (Spinner) form.findViewById(id);
        int i = 0;
        // Linear search by equals; an item not in the spinner runs past the end and throws.
        while (!item.equals(spinner.getItemAtPosition(i))) {
            i++;
        }
        spinner.setSelection(i);
    }

    /** A 160x100 JPEG written to the file; returns its path. */
    private static String picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        // A solid opaque fill, compressed at quality 90, so the JPEG decodes back to 160x100.
        bitmap.eraseColor(0xFF2878C8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The member's fields as the stand-in keeps them, read through its own get_member call, joined by "|". */
    private static String recorded(String memberId, String... keys) throws Exception {
        // The TE member system's token is needed for get_member; the member record is the first
        // element of "data".
        JSONObject token = new JSONObject(new String(fetch("/TEDMS/temobile/get_token.php?mem_sys=TE"), "UTF-8"));
        JSONObject m = new JSONObject(new String(fetch("/TEDMS/temobile/get_member.php?access_token="
                + token.getString("access_token") + "&mem_id=" + memberId), "UTF-8")).getJSONArray("data").getJSONObject(0);
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            // Joins with "|" between values and none leading: keys gender and race give "F|CHI".
            out.append(out.length() == 0 ? "" : "|").append(m.getString(key));
        }
        return out.toString();
    }

    private static byte[] fetch(String path) throws Exception {
        // server.url holds the server's base address; the whole reply body is returned as bytes.
        try (InputStream in = new URL(System.getProperty("server.url") + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The device's media store as the gallery's answer reaches it: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because the test sets it before Robolectric creates the provider instance.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] c, String w, String[] a, String o) {
            // One _data row with the path, whatever URI, columns or selection were asked.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        /**
         * Writes are not supported: nothing is stored, counts are zero.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String w, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
    }
}
