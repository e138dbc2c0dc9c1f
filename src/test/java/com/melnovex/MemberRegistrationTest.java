package com.melnovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** Job 14: member registration (RegistrationFragment) with the IC image, the signature pad and the stand-in's register_member. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberRegistrationTest {

    private Activity home;
    private View form;

    @Test
    public void registersNewMemberWithCameraImageAndSignatureThenRegisterMoreClearsAndCheckMemberFillsForm() throws Exception {
        open();
        String ic = "A" + System.nanoTime() % 100000000;
        checkMember(ic);
        assertEquals("New Member", AppDriver.toast());
        AppDriver.screenshot(home, "register-1-form");
        fill("PASSPORT", ic, "8960100000000001901", "90019001", "Mei Ling", "Tan", "FEMALE", "Chinese", "Penang", "Vietnam");
        icImageByCamera();
        File signature = sign(true);
        ((TextView) form.findViewById(R.id.chk_terms_conditions)).performClick();
        tap(R.id.btn_submit);
        AppDriver.waitUntil(() -> form.findViewById(R.id.layout_third).getVisibility() == View.VISIBLE);
        AppDriver.screenshot(home, "register-3-done");
        String id = text(R.id.txt_member_id);
        assertEquals("0111001901", text(R.id.txt_msisdn));
        assertEquals("Mei Ling Tan", text(R.id.txt_name));

        JSONObject m = recorded(id);
        assertEquals("8960100000000001901|90019001|PASS|" + ic + "|10002|Mei Ling|Tan|F|CHI|239|Penang|1990-05-15"
                        + "|mei@example.com|1 Jalan Satu|Taman Dua|Blok 3|10200|George Town",
                String.join("|", m.getString("SIMSerial"), m.getString("SIMPUKNo"), m.getString("IDtype"), m.getString("idvalue"),
                        m.getString("ReferralID"), m.getString("firstName"), m.getString("lastname"), m.getString("gender"),
                        m.getString("race"), m.getString("rankCode"), m.getString("addState"), m.getString("DOB"), m.getString("email"),
                        m.getString("address1"), m.getString("address2"), m.getString("address3"), m.getString("addPostCode"),
                        m.getString("addCity")));
        assertArrayEquals(Files.readAllBytes(signature.toPath()), fetch("/TEDMS/uploads/" + signature.getName()));

        tap(R.id.btn_register_more);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_first).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.layout_third).getVisibility());
        assertEquals("||||", text(R.id.txt_member_ic) + "|" + text(R.id.txt_sim_sn) + "|" + text(R.id.txt_sim_puk) + "|"
                + text(R.id.txt_firstName) + "|" + text(R.id.txt_address1));

        type(R.id.txt_member_ic, ic);
        tap(R.id.btn_check_member);
        AppDriver.waitUntil(() -> text(R.id.txt_firstName).equals("Mei Ling"));
        assertEquals("Tan|Mei Ling Tan|1990-05-15|mei@example.com|1 Jalan Satu|George Town|10200|FEMALE|Penang|Chinese",
                String.join("|", text(R.id.txt_lastName), text(R.id.txt_fullName), text(R.id.txt_dateofbirth), text(R.id.txt_email_id),
                        text(R.id.txt_address1), text(R.id.txt_city), text(R.id.txt_postcode), selected(R.id.sp_gender),
                        selected(R.id.sp_states), selected(R.id.sp_nation)));
    }

    @Test
    public void submitChecksSimSnPukImageSignatureTermsInOrderAndMissingSignatureFileFailsUpload() throws Exception {
        open();
        checkMember("X" + System.nanoTime() % 100000000);
        tap(R.id.btn_submit);
        assertEquals("Please enter SIM SN", AppDriver.toast());
        type(R.id.txt_sim_sn, "8960100000000001003");
        tap(R.id.btn_submit);
        assertEquals("Please enter SIM PUK", AppDriver.toast());
        type(R.id.txt_sim_puk, "90010003");
        tap(R.id.btn_submit);
        assertEquals("Please select IC/Passport Image", AppDriver.toast());
        icImageByGallery();
        tap(R.id.btn_submit);
        assertEquals("Please enter Signature", AppDriver.toast());
        sign(false);
        assertEquals("Signature Not Captured", AppDriver.toast());
        tap(R.id.btn_submit);
        assertEquals("Please enter Signature", AppDriver.toast());
        File signature = sign(true);
        tap(R.id.btn_submit);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please accept Terms and Conditions."));

        assertTrue(signature.delete());
        ((TextView) form.findViewById(R.id.chk_terms_conditions)).performClick();
        tap(R.id.btn_submit);
        AppDriver.waitUntil(() -> "Signature image not found\nPlease try again".equals(AppDriver.toast()));
        assertEquals(View.GONE, form.findViewById(R.id.layout_third).getVisibility());
    }

    @Test
    public void sendsPoliceAsPoliMaleAsMAndIndianAsInd() throws Exception {
        open();
        String ic = "P" + System.nanoTime() % 100000000;
        checkMember(ic);
        fill("POLICE", ic, "8960100000000001902", "90019002", "Arjun", "Nair", "MALE", "Indian", "Kuala Lumpur", "Malaysia");
        icImageByCamera();
        sign(true);
        ((TextView) form.findViewById(R.id.chk_terms_conditions)).performClick();
        tap(R.id.btn_submit);
        AppDriver.waitUntil(() -> form.findViewById(R.id.layout_third).getVisibility() == View.VISIBLE);
        JSONObject m = recorded(text(R.id.txt_member_id));
        assertEquals("POLI|M|IND|121|Kuala Lumpur", String.join("|", m.getString("IDtype"), m.getString("gender"),
                m.getString("race"), m.getString("rankCode"), m.getString("addState")));
    }

    // ---- the user's steps ----

    private void open() throws Exception {
        home = AppDriver.signIn(R.id.btn_tone_excel, "10001", "excel123");
        AppDriver.click(R.id.btn_registration);
        form = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("RegistrationFragment").getView();
    }

    private void checkMember(String ic) throws Exception {
        type(R.id.txt_member_ic, ic);
        tap(R.id.btn_check_member);
        AppDriver.waitUntil(() -> form.findViewById(R.id.layout_second).getVisibility() == View.VISIBLE && AppDriver.toast() != null);
    }

    private void fill(String icType, String ic, String sim, String puk, String first, String last, String gender, String race,
                      String state, String nation) {
        select(R.id.sp_member_ic_type, icType);
        type(R.id.txt_member_ic, ic);
        type(R.id.txt_referral_id, "10002");
        type(R.id.txt_sim_sn, sim);
        type(R.id.txt_sim_puk, puk);
        type(R.id.txt_firstName, first);
        type(R.id.txt_lastName, last);
        type(R.id.txt_email_id, "mei@example.com");
        type(R.id.txt_dateofbirth, "1990-05-15");
        select(R.id.sp_gender, gender);
        type(R.id.txt_address1, "1 Jalan Satu");
        type(R.id.txt_address2, "Taman Dua");
        type(R.id.txt_address3, "Blok 3");
        type(R.id.txt_postcode, "10200");
        type(R.id.txt_city, "George Town");
        select(R.id.sp_states, state);
        select(R.id.sp_country, nation);
        select(R.id.sp_nation, race);
    }

    /** The camera app writes the picture to the EXTRA_OUTPUT address and answers OK. */
    private void icImageByCamera() throws Exception {
        IntentForResult shot = pickSource(R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.melnovex.provider/images/", out.toString().replace(out.getLastPathSegment(), ""));
        File file = new File(Environment.getExternalStorageDirectory(), "Brightwave/Images/" + out.getLastPathSegment());
        try (OutputStream stream = new FileOutputStream(file)) {
            picture(stream);
        }
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppDriver.idle();
    }

    /** The gallery answers with a media-store address whose _data column names a real picture file. */
    private void icImageByGallery() throws Exception {
        File file = new File(home.getCacheDir(), "gallery-ic.jpg");
        try (OutputStream stream = new FileOutputStream(file)) {
            picture(stream);
        }
        Gallery.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        IntentForResult pick = pickSource(R.id.btn_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppDriver.idle();
    }

    private IntentForResult pickSource(int button) throws Exception {
        // FileProvider keeps the storage roots it saw first in a static cache; each Robolectric test has a new storage directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.img_ic_passport);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        AppDriver.idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Runs CaptureSignatureActivity from the fragment's intent, draws a stroke, saves (or cancels), hands its result back. */
    private File sign(boolean save) throws Exception {
        tap(R.id.img_signature);
        IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        CaptureSignatureActivity pad = Robolectric.buildActivity(CaptureSignatureActivity.class, ask.intent).setup().get();
        ViewGroup box = (ViewGroup) pad.findViewById(R.id.layout_signature);
        View canvas = box.getChildAt(box.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 220, 40, 0));
        AppDriver.screenshot(pad, "register-2-signature");
        pad.findViewById(save ? R.id.btn_save : R.id.btn_cancel).performClick();
        assertTrue(pad.isFinishing());
        Intent result = shadowOf(pad).getResultIntent();
        shadowOf(home).receiveResult(ask.intent, shadowOf(pad).getResultCode(), result);
        AppDriver.idle();
        return save ? new File(result.getStringExtra("filepath")) : null;
    }

    // ---- small helpers ----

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
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static void picture(OutputStream stream) {
        Bitmap bitmap = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
    }

    /** The member as the stand-in keeps it, read through its own get_member call. */
    private static JSONObject recorded(String memberId) throws Exception {
        String token = new JSONObject(new String(fetch("/TEDMS/temobile/get_token.php?mem_sys=TE"), "UTF-8")).getString("access_token");
        JSONObject reply = new JSONObject(new String(fetch("/TEDMS/temobile/get_member.php?access_token=" + token
                + "&mem_id=" + memberId), "UTF-8"));
        return reply.getJSONArray("data").getJSONObject(0);
    }

    private static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("server.url") + path).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The device's media store as the gallery's answer reaches it: one picture. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
