package com.melnovex;

import static com.melnovex.AppDriver.click;
import static com.melnovex.AppDriver.follow;
import static com.melnovex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnovex.activities.ExcelLoginActivity;
import com.melnovex.activities.ExcelOTPActivity;
import com.melnovex.activities.ExcelRegisterActivity;
import com.melnovex.activities.ExcelRegistrationActivity;
import com.melnovex.activities.ExcelRegistrationSuccessActivity;
import com.melnovex.activities.PlusLoginActivity;
import com.melnovex.activities.PlusOTPActivity;
import com.melnovex.activities.PlusRegisterActivity;
import com.melnovex.activities.PlusRegistrationActivity;
import com.melnovex.activities.PlusRegistrationSuccessActivity;
import com.melnovex.util.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs 1-5: start, menu, Tone Excel and Tone Plus sign-in and sign-up, against the stand-ins. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    /** Job 1: splash -> menu -> each brand's login, with AppState.brand set to it. */
    @Test
    public void menuOpensTheChosenBrandsLogin() throws Exception {
        // Runs before the splash launches, so any request made from here on reaches it.
        stubs.StubServer.start();
        Activity splash = AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppDriver.screenshot(splash, "signin-1-splash");
        // The splash moves on after a delay; five seconds of looper time lets it start the menu.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Activity menu = follow();
        // The splash finishes itself, so Back cannot return to it.
        assertTrue(splash.isFinishing());
        assertTrue(menu instanceof MenuActivity);
        AppDriver.screenshot(menu, "signin-1-menu");

        click(R.id.btn_tone_excel);
        assertEquals("excel", AppState.brand);
        assertTrue(follow() instanceof ExcelLoginActivity);

        // Resets the driver to the menu so the next click hits its Plus button, not the Excel
        // login just followed.
        AppDriver.current = menu;
        click(R.id.btn_tone_plus);
        assertEquals("plus", AppState.brand);
        assertTrue(follow() instanceof PlusLoginActivity);
    }

    /** Job 2: right credentials open the Excel home with the member id; the account is filled from the reply. */
    @Test
    public void excelSignInOpensHomeWithMemberId() throws Exception {
        Activity home = AppDriver.signIn(R.id.btn_tone_excel, "10001", "excel123");
        assertTrue(home instanceof ToneExcelHomeActivity);
        // The prefix differs by brand: "ID M91-M-" here, "ID TPA-" on Plus.
        assertEquals("ID M91-M-10001", text(home, R.id.txt_login_member_id));
        assertEquals("10001", AppState.account.username);
        assertEquals("dealer", AppState.account.accountType);
        assertEquals("10001", SessionPrefs.getInstance(home).getMemberId());
        // the terminal key the sign-in hands over is not written to the preferences file
        android.content.SharedPreferences file = org.robolectric.util.ReflectionHelpers.getField(SessionPrefs.getInstance(home), "prefs");
        assertFalse(file.contains("MEM_PASSWORD"));
        AppDriver.screenshot(home, "signin-2-excel-home");
    }

    /** Job 4: the same on the Plus login, which signs in at the Plus API and opens the Plus home. */
    @Test
    public void plusSignInOpensPlusHome() throws Exception {
        Activity home = AppDriver.signIn(R.id.btn_tone_plus, "20001", "plus123");
        assertEquals(TonePlusHomeActivity.class, home.getClass());
        assertEquals("ID TPA-20001", text(home, R.id.txt_login_member_id));
        assertEquals("20001", AppState.account.username);
        AppDriver.screenshot(home, "signin-4-plus-home");
    }

    /** The login checks in order; a wrong password (and the other brand's member) refused with the stand-in's message; Help. */
    @Test
    public void loginRefusesMissingFieldsTermsAndWrongPassword() throws Exception {
        int[] brands = {R.id.btn_tone_excel, R.id.btn_tone_plus};
        String[][] members = {{"10001", "excel123"}, {"20001", "plus123"}};
        for (int b = 0; b < 2; b++) {
            Activity login = AppDriver.openLogin(brands[b]);
            AppDriver.screenshot(login, "signin-login-" + b);
            // Checks run in order: member id, password, then terms; each is filled to reach the
            // next.
            assertEquals("Please Input Member ID", submit(R.id.btn_login));
            type(R.id.txt_member_id, members[b][0]);
            assertEquals("Please Input Password", submit(R.id.btn_login));
            type(R.id.txt_password, members[b][1]);
            ((CheckBox) login.findViewById(R.id.chk_terms)).setChecked(false);
            assertEquals("Please Accept Terms & Conditions", submit(R.id.btn_login));
            ((CheckBox) login.findViewById(R.id.chk_terms)).setChecked(true);
            // The right id with a wrong password.
            type(R.id.txt_password, members[b][1] + "x");
            assertEquals("Invalid Member ID or Password", submit(R.id.btn_login));
            // the other brand's member with its right password: this brand's API refuses it
            type(R.id.txt_member_id, members[1 - b][0]);
            type(R.id.txt_password, members[1 - b][1]);
            assertEquals("Invalid Member ID or Password", submit(R.id.btn_login));
            // No refusal started a new screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            click(R.id.btn_help); // Help opens the brand's customer-care page in the browser
            // getNextStartedActivity consumes the intent, so the next brand's peek starts clear.
            Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, help.getAction());
            assertTrue(help.getDataString().endsWith("customer-care.php"));
        }
    }

    /** Job 3: Excel sign-up of member 10003; a wrong OTP is refused; the new password signs in. */
    @Test
    public void excelSignUpRegistersMemberAndSignsIn() throws Exception {
        signUp(R.id.btn_tone_excel, "10003", "920303086666", "4321", "Siti Rahman", "0135550123",
                new Class<?>[] {ExcelRegisterActivity.class, ExcelOTPActivity.class, ExcelRegistrationActivity.class,
                        ExcelRegistrationSuccessActivity.class, ExcelLoginActivity.class, ToneExcelHomeActivity.class});
    }

    /** Job 5: the same on the Plus screens with member 20002. */
    @Test
    public void plusSignUpRegistersMemberAndSignsIn() throws Exception {
        signUp(R.id.btn_tone_plus, "20002", "950505148888", "8765", "Nurul Huda", "0174445556",
                new Class<?>[] {PlusRegisterActivity.class, PlusOTPActivity.class, PlusRegistrationActivity.class,
                        PlusRegistrationSuccessActivity.class, PlusLoginActivity.class, TonePlusHomeActivity.class});
    }

    /** Sign-up's form checks in order, and an unknown member (or another brand's) refused with the stand-in's message. */
    @Test
    public void signUpRefusesMissingFieldsTermsAndUnknownMember() throws Exception {
        int[] brands = {R.id.btn_tone_excel, R.id.btn_tone_plus};
        // Each id belongs to the other brand only: Plus for the Excel pass, Excel for the Plus
        // pass.
        String[] otherBrandMember = {"20002", "10003"};
        for (int b = 0; b < 2; b++) {
            AppDriver.openLogin(brands[b]);
            click(R.id.btn_signup);
            Activity register = follow();
            assertEquals("Please Input Member ID", submit(R.id.btn_otp));
            // An id no brand knows, refused only once the form checks pass.
            type(R.id.txt_member_id, "99999");
            assertEquals("Please Input Member IC", submit(R.id.btn_otp));
            type(R.id.txt_member_ic, "920303086666");
            ((CheckBox) register.findViewById(R.id.chk_terms)).setChecked(false);
            assertEquals("Please accept the Terms and Conditions", submit(R.id.btn_otp));
            ((CheckBox) register.findViewById(R.id.chk_terms)).setChecked(true);
            assertEquals("Member ID not found", submit(R.id.btn_otp));
            type(R.id.txt_member_id, otherBrandMember[b]);
            assertEquals("Member ID not found", submit(R.id.btn_otp));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
    }

    private static void signUp(int brand, String id, String ic, String otp, String name, String mobile,
                               Class<?>[] screens) throws Exception {
        AppDriver.openLogin(brand);
        click(R.id.btn_signup);
        Activity register = follow();
        assertEquals(screens[0], register.getClass());
        type(R.id.txt_member_id, id);
        type(R.id.txt_member_ic, ic);
        ((CheckBox) register.findViewById(R.id.chk_terms)).setChecked(true);
        AppDriver.screenshot(register, "signup-" + id + "-1-register");
        Activity otpScreen = next(R.id.btn_otp);
        assertEquals(screens[1], otpScreen.getClass());
        // The last four digits are shown: "0135550123" gives "******0123".
        assertEquals("One time password is sent to your registered Mobile ******" + mobile.substring(mobile.length() - 4),
                text(otpScreen, R.id.txt_otp_msg));
        AppDriver.screenshot(otpScreen, "signup-" + id + "-2-otp");
        // "0000" matches neither sign-up's OTP.
        type(R.id.txt_otp, "0000");
        assertEquals("Please Input Correct OTP", submit(R.id.btn_submit));
        // A wrong OTP does not advance to the next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(R.id.txt_otp, otp);
        Activity details = next(R.id.btn_submit);
        assertEquals(screens[2], details.getClass());
        assertEquals(id, text(details, R.id.txt_member_id));
        assertEquals(ic, text(details, R.id.txt_member_ic));
        assertEquals(name, text(details, R.id.txt_member_name));
        assertEquals(mobile, text(details, R.id.txt_mobile_number));
        AppDriver.screenshot(details, "signup-" + id + "-3-details");
        Activity success = next(R.id.btn_submit);
        assertEquals(screens[3], success.getClass());
        assertEquals(id, text(success, R.id.txt_member_id));
        String password = text(success, R.id.txt_password);
        // the password the details screen showed: the OTP
        assertEquals(otp, password);
        AppDriver.screenshot(success, "signup-" + id + "-4-success");
        Activity login = next(R.id.btn_login);
        assertEquals(screens[4], login.getClass());
        // the member signs in with the id and password the success screen showed
        type(R.id.txt_member_id, id);
        type(R.id.txt_password, password);
        Activity home = next(R.id.btn_login);
        assertEquals(screens[5], home.getClass());
    }

    /** Clicks the button and waits for the toast it causes; returns the toast's text. */
    private static String submit(int button) throws Exception {
        // Counted before the click, so an earlier toast is not taken as this one.
        int shown = ShadowToast.shownToastCount();
        click(button);
        AppDriver.waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return AppDriver.toast();
    }

    /** Clicks the button and opens the screen it starts (after the stand-in answers). */
    private static Activity next(int button) throws Exception {
        click(button);
        // Waits for the server's answer, which is what starts the next screen.
        AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity activity = follow();
        // Lets the new screen's startup work run before the caller reads it.
        AppDriver.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
