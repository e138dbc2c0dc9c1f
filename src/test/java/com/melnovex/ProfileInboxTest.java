/*
 * Covers the profile screen for member 10081 and the chat inbox for member 10082. The profile
 * tests read the screen through form(), enabled() and texts(), and hold the member's record from
 * the stub server's shared state to see what an update wrote; the first test puts the changed
 * fields back in a finally so later tests meet the seeded record. The inbox test moves the main
 * looper on in 200 ms steps through poll() so the chat fragment's timer fires, and it checks which
 * side each message keeps to. After leaving the inbox it reads the fragment's private handler by
 * reflection to confirm no further poll is queued.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnovex.screens.ChatFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 17-18: My Profile (view, edit, member_update) and My Inbox (chat poll, send). Own seed members 10081, 10082. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileInboxTest {

    /**
     * Set by openProfile or by the inbox test's sign-in; screen() and the other helpers read views
     * through it.
     */
    private Activity home;

    @Test
    public void profileShowsTheMemberAndAnUpdateIsSentAndReloaded() throws Exception {
        JSONObject seed = openProfile();
        assertEquals("[Tan Mei Ling] [Ipoh,Malaysia] [IC : 910101108181] [SIM SN : 8960100000000000181] "
                + "[Referrer's ID : 10082] [SIM PUK : 81818181] [Address] [18 Jalan Anggerik,Taman Bukit\n,30450,Ipoh\nPerak,Malaysia] "
                + "[Previous Month Incentive : 42.75] [Edit] ", texts(screen().findViewById(R.id.layout_profile_view)));
        screenshot(home, "profile-1-view");
        click(R.id.btn_edit);
        // the form: stored PASSPORT shown as PASS, F as FEMALE, 121 as Malaysia, CHI as Chinese; only the contact fields editable
        assertEquals("910101108181|PASS|10082|8960100000000000181|81818181|Tan|Mei Ling|Tan Mei Ling|meiling@example.com|1991-01-01"
                + "|FEMALE|18 Jalan Anggerik|Taman Bukit||30450|Ipoh|Perak|Malaysia|Chinese", form());
        // One mark per FORM entry, in order: the first eight fields (IC to full name) and the
        // country are disabled, and the other ten are enabled.
        assertEquals("--------+++++++++-+", enabled());
        screenshot(home, "profile-2-edit");
        try {
            type(R.id.txt_email_id, "mei.ling@example.net");
            type(R.id.txt_address1, "40 Jalan Raja");
            type(R.id.txt_city, "Kuching");
            select(R.id.sp_states, "Sarawak");
            select(R.id.sp_gender, "MALE");
            select(R.id.sp_nation, "Indian");
            click(R.id.btn_submit);
            // The wait ends only when the reloaded view shows the new city, so the assertions
            // below see the profile reloaded after the update rather than the one shown before it.
            waitUntil(() -> text(R.id.txt_view_fullname).length() > 0 && text(R.id.txt_view_location).startsWith("Kuching"));
            assertEquals("Updated Successfully", alert());
            assertEquals(View.VISIBLE, screen().findViewById(R.id.layout_profile_view).getVisibility());
            assertEquals(View.GONE, screen().findViewById(R.id.layout_first).getVisibility());
            assertEquals("40 Jalan Raja,Taman Bukit\n,30450,Kuching\nSarawak,Malaysia", text(R.id.txt_view_fulladdress));
            // what reached the back end: the gender's letter and the race's code
            assertEquals("M|IND|mei.ling@example.net|Sarawak", seed.getString("gender") + "|" + seed.getString("race") + "|"
                    + seed.getString("email") + "|" + seed.getString("state"));
            // After the reload, the edit form shows the updated values in their display form
            // again.
            assertTrue(form().endsWith("|MALE|40 Jalan Raja|Taman Bukit||30450|Kuching|Sarawak|Malaysia|Indian"));
        } finally {
            // seed is the live record inside the server state, so restoring its fields here undoes
            // the update for other tests even when an assertion above fails.
            seed.put("gender", "F").put("race", "CHI").put("email", "meiling@example.com").put("add1", "18 Jalan Anggerik")
                    .put("city", "Ipoh").put("state", "Perak");
        }
    }

    @Test
    public void aRefusedUpdateShowsTheServersErrorAndKeepsTheMember() throws Exception {
        JSONObject seed = openProfile();
        click(R.id.btn_edit);
        // The server rejects this address; the refusal must come back as an alert, and the
        // record's e-mail must stay as seeded.
        type(R.id.txt_email_id, "not-an-address");
        click(R.id.btn_submit);
        waitUntil(() -> "Invalid e-mail address".equals(alert()));
        assertEquals("meiling@example.com", seed.getString("email"));
        // After a refusal the edit form stays shown instead of switching back to the view.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.layout_first).getVisibility());
    }

    @Test
    public void inboxShowsOwnAndOtherMessagesAndPollsOnlyForNewerOnes() throws Exception {
        home = signIn(R.id.btn_tone_excel, "10082", "rep082");
        click(R.id.txt_myinbox);
        // The fragment is captured now so that its handler can still be checked after the inbox
        // has been left.
        Fragment chat = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("ChatFragment");
        try {
            // rows keeps this adapter, so the count taken now can be compared with the count after
            // sending.
            poll(() -> list().getCount() >= 2);
            ListAdapter rows = list().getAdapter();
            int before = rows.getCount();
            assertEquals("[Stock arrives Monday.] [2024-05-03 08:00:00] ", texts(row(0)));
            assertEquals(Gravity.LEFT, side(row(0)));
            assertEquals("[Noted, thanks.] [2024-05-03 08:10:00] ", texts(row(1)));
            assertEquals(Gravity.RIGHT, side(row(1)));
            screenshot(home, "inbox-1");

            click(R.id.btnMessage); // empty: refused, nothing sent
            assertEquals("Please input message", toast());
            // nanoTime makes the text unique, so a message left by an earlier run cannot satisfy
            // the checks below.
            String message = "Order 7 please " + System.nanoTime();
            type(R.id.txtMessage, message);
            click(R.id.btnMessage);
            // The input field is cleared as soon as the message is sent.
            assertEquals("", text(R.id.txtMessage));
            poll(() -> rows.getCount() > before);
            for (int i = 0; i < 15; i++) { // further polls (time = the last message's) bring nothing again
                poll(() -> true);
            }
            // Exactly one new row after fifteen more polls (3 seconds of looper time) shows that
            // the later polls added nothing twice.
            assertEquals(before + 1, rows.getCount());
            // Only the message and the start of its timestamp are checked, because the test does
            // not fix the time.
            assertTrue(texts(row(before)).startsWith("[" + message + "] [20"));
            assertEquals(Gravity.RIGHT, side(row(before)));
        } finally {
            home.onBackPressed(); // leaving the inbox ends the poll
            for (int i = 0; i < 10; i++) {
                poll(() -> true);
            }
        }
        // The private field named handler is read by reflection, and over fifteen further steps it
        // must have no pending message with what 1, which the assertion treats as a queued poll.
        // This part runs only when the try block completes normally.
        java.lang.reflect.Field timer = ChatFragment.class.getDeclaredField("handler");
        timer.setAccessible(true);
        for (int i = 0; i < 15; i++) {
            poll(() -> true);
            assertFalse("still polling after leaving the inbox", ((Handler) timer.get(chat)).hasMessages(1));
        }
    }

    // ---- helpers ----

    private JSONObject openProfile() throws Exception {
        home = signIn(R.id.btn_tone_excel, "10081", "prof081");
        click(R.id.txt_myprofile);
        // The profile counts as loaded once the full name has text.
        waitUntil(() -> text(R.id.txt_view_fullname).length() > 0);
        return memberRecord("10081");
    }

    /** The stand-in's stored record of the member (what member_update wrote). */
    private static JSONObject memberRecord(String id) throws Exception {
        org.json.JSONArray members = stubs.StubServer.state.getJSONArray("members");
        // The loop has no bound: it returns the matching record or fails with the exception
        // getJSONObject throws past the array's end.
        for (int i = 0; ; i++) {
            if (members.getJSONObject(i).getString("id").equals(id)) {
                return members.getJSONObject(i);
            }
        }
    }

    private View screen() {
        java.util.List<Fragment> shown = ((FragmentActivity) home).getSupportFragmentManager().getFragments();
        // The last entry in getFragments is taken as the screen shown; the profile and chat
        // helpers read views from it rather than from the activity.
        return shown.get(shown.size() - 1).getView();
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /** The form in screen order. */
    private static final int[] FORM = {R.id.txt_member_ic, R.id.sp_member_ic_type, R.id.txt_referral_id, R.id.txt_sim_sn,
            R.id.txt_sim_puk, R.id.txt_firstName, R.id.txt_lastName, R.id.txt_fullName, R.id.txt_email_id, R.id.txt_dateofbirth,
            R.id.sp_gender, R.id.txt_address1, R.id.txt_address2, R.id.txt_address3, R.id.txt_postcode, R.id.txt_city,
            R.id.sp_states, R.id.sp_country, R.id.sp_nation};

    private String form() {
        StringBuilder out = new StringBuilder();
        for (int id : FORM) {
            View v = screen().findViewById(id);
            // Spinners give their selected item and other fields their text; an empty field leaves
            // two bars side by side, as in "Taman Bukit||30450".
            out.append(out.length() > 0 ? "|" : "").append(v instanceof Spinner
                    ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString());
        }
        return out.toString();
    }

    private String enabled() {
        StringBuilder out = new StringBuilder();
        for (int id : FORM) {
            // Gives the enabled state of each FORM entry as + or -, in the same order form() uses.
            out.append(screen().findViewById(id).isEnabled() ? '+' : '-');
        }
        return out.toString();
    }

    private void select(int spinner, String item) throws Exception {
        Spinner s = (Spinner) screen().findViewById(spinner);
        // Every position whose text matches is selected, so the last match wins; with no match the
        // spinner keeps its selection. idle() then lets the selection listeners run.
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
            }
        }
        idle();
    }

    /** The message of the last alert shown (not the waiting dialog). */
    private static String alert() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly. The newest alert
            // wins, and null means none was shown.
            if (shown.get(i) instanceof android.app.AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return shadowOf((android.app.AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    private ListView list() {
        return (ListView) screen().findViewById(R.id.lstContents);
    }

    /** Which side a message row keeps to: Gravity.LEFT (others) or RIGHT (own). */
    private static int side(View row) {
        // Masking keeps only the horizontal bits, so a row set to LEFT|CENTER_VERTICAL still
        // compares equal to Gravity.LEFT.
        return ((LinearLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View row(int position) {
        // A new view is built from the adapter for the position, with no convert view, so it
        // reflects the data even for rows not on screen.
        return list().getAdapter().getView(position, null, list());
    }

    /** Lets the inbox's timer run (the clock moves on 200 ms a step) until the condition holds. */
    private static void poll(Callable<Boolean> condition) throws Exception {
        // Each step moves the looper's clock on by 200 ms and sleeps 30 ms of real time so other
        // threads can deliver replies. The condition is checked after every step, so at least one
        // step always runs; after 20 seconds of real time the method fails with an AssertionError
        // carrying texts(current).
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
            if (condition.call()) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out; screen: " + texts(current));
    }
}
