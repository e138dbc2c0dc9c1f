/*
 * Robolectric tests that drive the app's My wallet screen through receipt upload, online payment
 * via the gateway checkout screen, payment enquiry and form checks. Each test opens the wallet
 * with openWallet, acts through the AppDriver helpers (type, click, idle, waitUntil, toast), then
 * checks toasts, dialogs, AppState fields and the back end's top-up list read over HTTPS. For an
 * online payment, confirmOnline yields the checkout Intent and openCheckout starts that screen
 * with its WebView's provider wrapped so postUrl's arguments land in posted. pay then replays that
 * post to the gateway and feeds the page's ActivateNextScreen text to the screen's JavaScript
 * bridge, and back returns the checkout result to home. The gateway stub's paid flag chooses the
 * answer and is reset after every test.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.dorbetor.IPayIHAcitivityR;
import com.dorbetor.IPayIHActivity;
import com.dorbetor.PaymentInfo;
import com.dorbetor.PaymentRequest;
import com.melnovex.params.PaymentResultDelegate;
import com.melnovex.screens.WalletFragment;
import com.melnovex.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/** Jobs 15-16: My wallet (receipt upload, online payment through the gateway) and the payment enquiry. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {

    /**
     * The signed-in activity from openWallet; views, started activities and results are all looked
     * up on it, and each test replaces it.
     */
    private Activity home;
    /**
     * URL (index 0) and form body (index 1) that the checkout WebView passed to postUrl, filled by
     * the proxy in openCheckout and read by pay; each new checkout overwrites them.
     */
    private final Object[] posted = new Object[2];

    @After
    public void unpaid() {
        // A test that set paid to true would otherwise make the next test's payments succeed as
        // well.
        stubs.GatewayStub.paid = false;
    }

    @Test
    public void uploadedReceiptIsSentWithItsPicture() throws Exception {
        openWallet(1);
        // nanoTime makes the reference unique, so entry, which returns the first match in the
        // list, finds this test's top-up and not one left by an earlier run.
        String reference = "RCPT" + System.nanoTime();
        type(R.id.txt_amount, "50");
        type(R.id.txt_receipt_reference, reference);
        type(R.id.txt_bank_name, "Maybank");
        takePhoto(true);
        screenshot(home, "wallet-upload");
        click(R.id.btn_submit);
        waitUntil(() -> dialogText().contains("Transaction Accepted"));
        shot(ShadowDialog.getLatestDialog(), "wallet-accepted");
        // An emptied amount field shows that the form was reset after the top-up was accepted.
        assertEquals("", text(R.id.txt_amount));
        JSONObject entry = entry("receiptreference", reference);
        assertEquals("50", entry.getString("amount"));
        assertEquals("Maybank", entry.getString("bank"));
        assertEquals("Pending", entry.getString("status"));
        // The stored picture URL is fetched with a GET, and a successful decode shows that the
        // camera's PNG reached the back end intact.
        byte[] picture = fetch(entry.getString("picture"), null);
        assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
    }

    @Test
    public void unpaidOnlinePaymentFailsWithTheFeeAdded() throws Exception {
        openWallet(0);
        screenshot(home, "wallet-online");
        Intent checkout = confirmOnline("20");
        IPayIHActivity pay = openCheckout(checkout);
        screenshot(pay, "wallet-checkout");
        String answer = pay(pay);
        // 20 plus the RM1.50 fee gives Amount:21.5, and Status:0 because paid is still false.
        assertTrue(answer, answer.contains(";Amount:21.5;") && answer.contains("Status:0"));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The checkout's result reaches WalletFragment only through home, so the toast and the
        // status are checked after this call.
        back(checkout);
        assertEquals("Payment Failed", toast());
        assertTrue(home.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("Failed - Unpaid", AppState.lastPaymentStatus);
        screenshot(home, "wallet-failed");
        // A failed payment must leave no "TransId-<id>" top-up in the back end's list.
        assertFalse(list().toString().contains("TransId-" + field(answer, "TransId")));
    }

    @Test
    public void paidOnlinePaymentIsTransferredAndRecorded() throws Exception {
        openWallet(0);
        Intent checkout = confirmOnline("30");
        // Set between the fee question and pay, so only the gateway's answer to this payment is
        // affected.
        stubs.GatewayStub.paid = true;
        String answer = pay(openCheckout(checkout));
        String transId = field(answer, "TransId");
        back(checkout);
        waitUntil(() -> dialogText().contains("Transaction Id - " + transId));
        assertTrue(dialogText().contains("Success"));
        shot(ShadowDialog.getLatestDialog(), "wallet-paid");
        // A paid online top-up is recorded with the reference "Online Payment:TransId-" followed
        // by the gateway's transaction id.
        JSONObject entry = entry("receiptreference", "Online Payment:TransId-" + transId);
        assertEquals("30", entry.getString("amount"));
        assertEquals("iPay88", entry.getString("bank"));
        assertEquals("Completed", entry.getString("status"));
    }

    @Test
    public void enquiryHandsTheGatewaysAnswerToTheDelegate() throws Exception {
        openWallet(0);
        Intent checkout = confirmOnline("12");
        stubs.GatewayStub.paid = true;
        String answer = pay(openCheckout(checkout));
        // The merchant code comes from the same PaymentInfo the checkout screen was started with,
        // so the enquiry names the payment just made.
        PaymentInfo info = (PaymentInfo) checkout.getSerializableExtra("com.dorbetor.android.IPAY_PAYMENT");
        // 13.5 is the 12 typed plus the RM1.50 fee; the delegate is the object expected to receive
        // the enquiry's answer.
        Intent enquiry = new Intent(home, IPayIHAcitivityR.class)
                .putExtra("rrr", new PaymentRequest(info.getMerchantCode(), refNo(answer), "13.5"))
                .putExtra("com.paypal.android.RESULT_DELEGATE", new PaymentResultDelegate());
        // Cleared first so the assertion below proves that this enquiry set the status.
        AppState.lastPaymentStatus = "";
        IPayIHAcitivityR r = Robolectric.buildActivity(IPayIHAcitivityR.class, enquiry).setup().get();
        waitUntil(r::isFinishing);
        assertEquals("Success", AppState.lastPaymentStatus);
        assertEquals(refNo(answer), AppState.lastRefNo);

        // the gateway out of reach: no answer, and the screen closes all the same
        String server = System.getProperty("server.url");
        // Port 1 on the loopback address refuses connections, so the enquiry gets no answer at
        // all.
        System.setProperty("server.url", "https://127.0.0.1:1");
        try {
            IPayIHAcitivityR lost = Robolectric.buildActivity(IPayIHAcitivityR.class, enquiry).setup().get();
            waitUntil(lost::isFinishing);
        } finally {
            // Restored in finally so a failed wait cannot leave later tests pointing at the dead
            // address.
            System.setProperty("server.url", server);
        }
    }

    /** NO or a cancelled fee question, and an amount that is no number, start no payment and leave Submit usable. */
    @Test
    public void declinedFeeOrBadAmountStartsNoPaymentAndKeepsSubmit() throws Exception {
        openWallet(0);
        // Draining the activities already started leaves the queue empty, so the assertNull below
        // sees only what this loop starts.
        while (shadowOf(home).getNextStartedActivityForResult() != null) { // the screens started on the way here
        }
        // NO on the fee question for the first 10, a cancel for the second, and YES for "." which
        // is no number.
        String[] amounts = {"10", "10", "."};
        for (int i = 0; i < amounts.length; i++) {
            type(R.id.txt_amount, amounts[i]);
            click(R.id.btn_submit);
            // Submit stays disabled while the fee question is open, and every way out must enable
            // it again.
            assertFalse(home.findViewById(R.id.btn_submit).isEnabled());
            AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
            if (i == 0) {
                fee.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (i == 1) {
                fee.cancel();
            } else {
                fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            idle();
            assertTrue(home.findViewById(R.id.btn_submit).isEnabled());
            assertNull(shadowOf(home).getNextStartedActivityForResult());
        }
        assertEquals("Enter Amount", toast());
    }

    @Test
    public void uploadFormRefusesMissingFields() throws Exception {
        openWallet(1);
        // Each step fills one more field on top of the earlier ones, then expects the refusal for
        // the next missing field, so the order of the rows matters.
        String[][] steps = {{"", "Please enter Amount"}, {"txt_amount", "Select Receipt Reference"},
                {"txt_receipt_reference", "Please enter Bank Name,"}, {"txt_bank_name", "Please Select Image Receipt,"}};
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                // Resolves the id name to its resource id; "RF1" is enough to make the field
                // non-empty.
                type(home.getResources().getIdentifier(step[0], "id", home.getPackageName()), "RF1");
            }
            click(R.id.btn_submit);
            assertEquals(step[1], toast());
            assertTrue(home.findViewById(R.id.btn_submit).isEnabled());
        }
        // the camera cancelled: still no receipt image
        takePhoto(false);
        org.robolectric.shadows.ShadowToast.reset(); // so the refusal above can't stand in for this one
        click(R.id.btn_submit);
        assertEquals("Please Select Image Receipt,", toast());
    }

    @Test
    public void onlineFormRefusesEmptyFields() throws Exception {
        openWallet(0);
        // Every pass fills all five fields and then blanks just one, so each refusal is caused by
        // that field alone.
        String[][] fields = {{"txt_amount", "Enter Amount"}, {"txt_description", "Enter Description"},
                {"txt_user_name", "Enter Name"}, {"txt_email_id", "Enter Email Id"}, {"txt_mobile_no", "Enter Mobile No"}};
        for (String[] field : fields) {
            type(R.id.txt_amount, "10");
            type(R.id.txt_description, "Top up");
            type(R.id.txt_user_name, "Aminah");
            type(R.id.txt_email_id, "a@example.com");
            type(R.id.txt_mobile_no, "0123456781");
            type(home.getResources().getIdentifier(field[0], "id", home.getPackageName()), "");
            // The latest dialog is the same before and after Submit, which shows that no fee
            // question was opened.
            Dialog before = ShadowDialog.getLatestDialog();
            click(R.id.btn_submit);
            assertEquals(field[1], toast());
            assertSame(before, ShadowDialog.getLatestDialog());
            assertTrue(home.findViewById(R.id.btn_submit).isEnabled());
        }
    }

    /** The gateway page's answers reach the delegate: paid, failed, and a cancel whatever the status says. */
    @Test
    public void checkoutAnswersReachTheDelegate() throws Exception {
        openWallet(0);
        Intent checkout = confirmOnline("5");
        // The third answer carries Status:1, but its ErrDesc must still turn it into a cancel.
        String[][] answers = {{"RefNo:R1;Amount:6.5;TransId:T1;AuthCode:A1;Status:1;ErrDesc:", "Success"},
                {"RefNo:R1;Amount:6.5;TransId:T2;Status:0;ErrDesc:Declined by bank", "Failed - Declined by bank"},
                {"RefNo:R1;Amount:6.5;TransId:T3;Status:1;ErrDesc:Customer Cancel Transaction", "Canceled - Customer Cancel Transaction"}};
        for (String[] answer : answers) {
            // A fresh checkout per answer, since each answer finishes the screen.
            IPayIHActivity pay = openCheckout(checkout);
            // The answer text goes straight to the bridge; the gateway is not contacted here.
            activate(pay, answer[0]);
            assertEquals(answer[1], AppState.lastPaymentStatus);
            assertEquals(field(answer[0], "TransId"), AppState.lastTransId);
            assertTrue(pay.isFinishing());
        }
    }

    // ---- the user's steps ----

    /** Signs in as dealer 10001, opens My wallet and picks the payment type (0 online, 1 upload receipt). */
    private void openWallet(int paymentType) throws Exception {
        // Signs in with the brand button, member id and password, and keeps the resulting activity
        // as home.
        home = signIn(R.id.btn_tone_excel, "10001", "excel123");
        click(R.id.btn_mywallet);
        // The fragment is swapped in after the click, so the test waits until the container holds
        // WalletFragment.
        waitUntil(() -> ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof WalletFragment);
        ((Spinner) home.findViewById(R.id.sp_payment_type)).setSelection(paymentType);
        idle();
    }

    /** Receipt image -> Camera; the camera writes a picture to the file the app gave it, or is cancelled. */
    private void takePhoto(boolean taken) throws Exception {
        // Storage permission is granted first so the app can create the file that the camera will
        // write to.
        allowStorage();
        click(R.id.img_receipt);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        idle();
        // Kept so that the result below answers this very request.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        File newest = null;
        // The newest file in Brightwave/Images is the one the app just created for the camera;
        // with >=, a tie in times goes to the file listed later.
        for (File f : new File(Environment.getExternalStorageDirectory(), "Brightwave/Images").listFiles()) {
            newest = newest == null || f.lastModified() >= newest.lastModified() ? f : newest;
        }
        // A 64 by 48 bitmap of a single colour, enough to decode as a real picture.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        if (taken) {
            // Only a taken photo writes the file; a cancelled one leaves it as the app created it.
            try (FileOutputStream out = new FileOutputStream(newest)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(home).receiveResult(camera, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        idle();
    }

    /** Types the amount, Submit, YES on the fee question; returns the Intent WalletFragment started. */
    private Intent confirmOnline(String amount) throws Exception {
        type(R.id.txt_amount, amount);
        click(R.id.btn_submit);
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fee question must name the RM1.50 fee before YES is pressed.
        assertTrue(texts(fee.getWindow().getDecorView()).contains("A transaction fee of RM1.50 will be charged"));
        shot(fee, "wallet-fee");
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The payment's Intent is the next activity started for a result, and it must target the
        // checkout screen.
        Intent checkout = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(IPayIHActivity.class.getName(), checkout.getComponent().getClassName());
        return checkout;
    }

    /** Starts the checkout screen, keeping what it hands to WebView.postUrl (Robolectric's WebView loads nothing). */
    private IPayIHActivity openCheckout(Intent checkout) {
        // The controller is built without lifecycle calls, so the listener below is attached
        // before setup adds the screen's layout.
        ActivityController<IPayIHActivity> controller = Robolectric.buildActivity(IPayIHActivity.class, checkout);
        ((ViewGroup) controller.get().findViewById(android.R.id.content))
                .setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        WebView web = webView(child);
                        // The WebView passes its calls on to the object in mProvider, so a proxy
                        // placed there sees every postUrl.
                        Object provider = ReflectionHelpers.getField(web, "mProvider");
                        // Proxy can implement only interfaces, so the provider's first interface
                        // is taken as the proxy's type.
                        Class<?> type = provider.getClass().getInterfaces()[0];
                        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(),
                                new Class<?>[] {type}, (p, m, args) -> {
                                    if (m.getName().equals("postUrl")) {
                                        posted[0] = args[0];
                                        posted[1] = args[1];
                                    }
                                    return m.invoke(provider, args);
                                }));
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        IPayIHActivity pay = controller.setup().get();
        // Points AppDriver's current activity at the checkout screen; back points it at home
        // again.
        current = pay;
        return pay;
    }

    /** Plays the browser: posts the data to the gateway and runs the page's ActivateNextScreen call; returns its text. */
    private String pay(IPayIHActivity pay) throws Exception {
        // POSTs the recorded body to the recorded URL, as the browser would have done, and reads
        // the gateway's page as UTF-8.
        String page = new String(fetch((String) posted[0], (byte[]) posted[1]), StandardCharsets.UTF_8);
        // Takes the quoted argument of ActivateNextScreen("..."), e.g.
        // "RefNo:R1;Amount:21.5;TransId:T9;Status:0" from
        // ActivateNextScreen("RefNo:R1;Amount:21.5;TransId:T9;Status:0").
        Matcher m = Pattern.compile("ActivateNextScreen\\(\"([^\"]*)\"\\)").matcher(page);
        // The page is the failure message, so a test that fails shows what the gateway sent.
        assertTrue(page, m.find());
        activate(pay, m.group(1));
        return m.group(1);
    }

    private static void activate(IPayIHActivity pay, String result) throws Exception {
        // The checkout screen registered its bridge on the WebView under the name cpjs, and
        // Robolectric's shadow keeps that object.
        Object bridge = shadowOf(webView(pay.getWindow().getDecorView())).getJavascriptInterface("cpjs");
        Method next = bridge.getClass().getMethod("ActivateNextScreen", String.class);
        // setAccessible lets the call go through even when the bridge's class is not public.
        next.setAccessible(true);
        next.invoke(bridge, result);
    }

    /** The checkout screen's result back to WalletFragment (request code 1006 as it started it). */
    private void back(Intent checkout) throws Exception {
        current = home;
        // The original Intent is needed so the result matches the request the fragment made;
        // RESULT_OK is sent with empty data.
        shadowOf(home).receiveResult(checkout, Activity.RESULT_OK, new Intent());
        idle();
    }

    // ---- reading ----

    private String text(int id) {
        return ((android.widget.TextView) home.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or it has been closed, so a waitUntil on this text
        // keeps polling.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static String field(String answer, String name) {
        // The name must start the text or follow a semicolon; field("RefNo:R1;TransId:T1",
        // "TransId") gives "T1", and a missing name gives "".
        Matcher m = Pattern.compile("(?:^|;)" + name + ":([^;]*)").matcher(answer);
        return m.find() ? m.group(1) : "";
    }

    private static String refNo(String answer) {
        return field(answer, "RefNo");
    }

    /** The member's wallet top-ups as the transaction report asks for them (wallet/get.php). */
    private static JSONArray list() throws Exception {
        // The signed-in account's query parameters plus its phone, the same ones the transaction
        // report sends.
        com.loopj.android.http.RequestParams params = AppState.account.toQueryParams();
        params.put("phone", AppState.account.mobile);
        String url = CommonUtils.getApiBaseUrl(AppState.brand) + "wallet/get.php?" + params;
        // The request parameters are appended as a query string, and the top-ups are read from the
        // reply's "result" array.
        return new JSONObject(new String(fetch(url, null), StandardCharsets.UTF_8)).getJSONArray("result");
    }

    private static JSONObject entry(String key, String value) throws Exception {
        // Returns the first top-up whose key equals the value; if none does, the error message
        // shows the whole list.
        JSONArray all = list();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no top-up with " + key + " " + value + " in " + all);
    }

    private static WebView webView(View v) {
        // Depth-first search: the view itself, then each child in order; the first WebView found
        // wins, and null means there is none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** GET (body null) or form POST over HTTPS; the answer's bytes. */
    private static byte[] fetch(String url, byte[] body) throws Exception {
        // The cast accepts only https URLs; an http URL would fail here with a ClassCastException.
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        if (body != null) {
            // setDoOutput turns the request into a POST carrying the form-encoded body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // For an error status getInputStream throws, so a failed call fails the test instead of
        // returning an error page.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** A dialog's window at 480 wide, like AppDriver.screenshot. */
    private static void shot(Dialog dialog, String name) throws Exception {
        View view = dialog.getWindow().getDecorView();
        // Width exactly 480 and height at most 800, matching AppDriver.screenshot's format.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        // At least one pixel high, since a bitmap of zero height cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // White underneath so a dialog's transparent parts do not come out black in the PNG.
        bitmap.eraseColor(0xffffffff);
        view.draw(new Canvas(bitmap));
        // The folder is created first so the PNG under target/screens can be opened.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
