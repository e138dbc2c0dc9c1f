/*
 * Drives the Sales screens of a signed-in home through Robolectric. Each test signs in, opens
 * Sales, and reaches a form by clicking on whichever view sits last in the home's container. It
 * then fills the form, presses Submit and checks the alert text, the balance the home shows and,
 * for history, the rows of the table. top, clickTop, select and items all look up views under that
 * last container child of AppDriver's current activity, so a screen must be opened and idled
 * before its fields are touched. balance is read before a submission so that the closing value can
 * be predicted.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8-11: the Sales screens (reloads, bill payment, transaction history) against the stand-ins. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalesTest {

    /**
     * The exact toast text for a malformed number, trailing space included; assertEquals compares
     * it character for character, so the space must stay.
     */
    private static final String BAD_NUMBER = "Please enter Valid 10 or 11 Digit Mobile Number ";

    /** Job 8: the amount comes off the wallet; the alert and the refreshed home balance say so. */
    @Test
    public void tuneTalkReloadShowsTransactionAndClosingBalance() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10001", "excel123");
        // balance returns the figure the home shows after sign-in; with 100.00 and a 10 reload,
        // the expected closing value is 90.00.
        double before = balance(home);
        click(R.id.btn_sales);
        screenshot(home, "sales-home");
        // clickTop idles after the click, so the reload form is the top container child before
        // type and select look up its fields.
        clickTop(R.id.btn_tunetalk_reload);
        type(top(), R.id.txt_mobile_number, "0123456789");
        select(R.id.sp_amount, "10");
        screenshot(home, "sales-tunetalk-reload");
        String alert = submit();
        // assertAccepted compares the alert's last word with before - 10 within 0.001, which
        // absorbs double rounding.
        assertAccepted(alert, before - 10);
        // After acceptance the form stays on top with its number field emptied, so the field is
        // looked up again through top().
        assertEquals("", ((TextView) top().findViewById(R.id.txt_mobile_number)).getText().toString());
        // The home balance is checked in a waitUntil condition rather than read once, since the
        // home may show it after the alert appears.
        waitUntil(() -> Math.abs(balance(home) - (before - 10)) < 0.001);
    }

    /** Job 9: a chosen product and amount; an 11-digit number is taken. */
    @Test
    public void otherReloadShowsTransactionAndClosingBalance() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10001", "excel123");
        double before = balance(home);
        click(R.id.btn_sales);
        clickTop(R.id.btn_other_reload);
        // The product is chosen before the amount because the amount spinner's items change with
        // the product; picking 20 first would select from the previous list.
        select(R.id.sp_product, "Maxis");
        select(R.id.sp_amount, "20");
        // Eleven digits, the upper length the number check accepts.
        type(top(), R.id.txt_mobile_number, "01123456789");
        screenshot(home, "sales-other-reload");
        assertAccepted(submit(), before - 20);
        waitUntil(() -> Math.abs(balance(home) - (before - 20)) < 0.001);
    }

    /** Job 10, on the Tone Plus home: the bill amount comes off the wallet. */
    @Test
    public void billPaymentShowsTransactionAndClosingBalance() throws Exception {
        // Member 20001 signs in through the Tone Plus button, so bill payment runs from the Plus
        // home.
        Activity home = signIn(R.id.btn_tone_plus, "20001", "plus123");
        double before = balance(home);
        click(R.id.btn_sales);
        clickTop(R.id.btn_bill_payment);
        select(R.id.sp_biller, "TNB (Electricity)");
        type(top(), R.id.txt_account_number, "2200118899");
        type(top(), R.id.txt_amount, "12.50");
        screenshot(home, "sales-bill-payment");
        // The amount 12.50 parses to 12.5, so the expected closing value is before - 12.5.
        assertAccepted(submit(), before - 12.5);
        waitUntil(() -> Math.abs(balance(home) - (before - 12.5)) < 0.001);
    }

    /** Job 11: the reload just made heads the table, each field in its column; Email sends the table. */
    @Test
    public void transactionHistoryListsNewTopupInItsColumnsAndEmailsIt() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10001", "excel123");
        // Called only to wait until the home has finished signing in; the value itself is not
        // used.
        balance(home);
        click(R.id.btn_sales);
        clickTop(R.id.btn_other_reload);
        select(R.id.sp_product, "Digi");
        select(R.id.sp_amount, "5");
        type(top(), R.id.txt_mobile_number, "0139876543");
        // The alert's second line is "Transaction ID - TX…"; splitting on the newline and dropping
        // the prefix leaves the id, for example TX123, which must head the newest row.
        String id = submit().split("\n")[1].replace("Transaction ID - ", "");
        // Cancel closes the reload form, so the Sales screen holding the history button is on top
        // again.
        clickTop(R.id.btn_cancel);
        clickTop(R.id.btn_transaction_history);
        TableLayout table = (TableLayout) home.findViewById(R.id.table_main);
        // Row 0 is the header, so more than one child means at least one transaction row has
        // arrived.
        waitUntil(() -> table.getChildCount() > 1);
        screenshot(home, "sales-transaction-history");
        assertEquals(Arrays.asList("Ref Id", "TransType", "Result Desc.", "Mobile/Account No", "Supplier",
                "System Date", "Value", "Refund Status"), cells(table, 0));
        List<String> row = cells(table, 1);
        // The first five cells must match exactly; the date and the value are checked separately
        // below.
        assertEquals(Arrays.asList(id, "Rech", "Success", "0139876543", "Digi Reload"), row.subList(0, 5));
        // System Date is checked only as a yyyy-MM-ddTHH:mm:ss pattern with no zone or fraction,
        // and the failing text is the assert message.
        assertTrue(row.get(5), row.get(5).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        // The 5 reload is shown with two decimals, and Refund Status reads false.
        assertEquals(Arrays.asList("5.00", "false"), row.subList(6, 8));
        // the requests logged to the back end keep no session token
        org.json.JSONArray logs = stubs.StubServer.state.getJSONArray("logs");
        // The history request must be logged first, so that the loop below also covers it.
        waitUntil(() -> logs.toString().contains("SoapTransactionInfoRequest"));
        String token = com.melnovex.util.SessionPrefs.getInstance(home).getSessionToken();
        for (int i = 0; i < logs.length(); i++) {
            assertFalse(logs.getJSONObject(i).getString("request").contains(token));
        }
        clickTop(R.id.btn_email);
        waitUntil(() -> "Mail Sent Successfully".equals(toast()));
    }

    /** Only 10 or 11 digits pass (the field holds at most 11); others are refused before a request. */
    @Test
    public void mobileNumberMustBeTenOrElevenDigits() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10001", "excel123");
        balance(home);
        // The count of dialogs shown so far; the last assertion treats an unchanged count as no
        // request having been sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.btn_sales);
        clickTop(R.id.btn_tunetalk_reload);
        // An empty field has its own message; nine digits, a letter, and a leading plus (eleven
        // characters) each get BAD_NUMBER.
        String[][] cases = {{"", "Please enter Mobile Number"}, {"012345678", BAD_NUMBER},
                {"01234567a9", BAD_NUMBER}, {"+6012345678", BAD_NUMBER}};
        for (String[] c : cases) {
            type(top(), R.id.txt_mobile_number, c[0]);
            clickTop(R.id.btn_submit);
            // c[0] is the assert message, so a failure names the input that caused it.
            assertEquals(c[0], c[1], toast());
            // A refused number leaves Submit enabled for the next attempt.
            assertTrue(top().findViewById(R.id.btn_submit).isEnabled());
            // Clears the recorded toasts so that an earlier message cannot answer for the next
            // case.
            ShadowToast.reset();
        }
        clickTop(R.id.btn_cancel);
        clickTop(R.id.btn_other_reload);
        // Other reload applies the same check: nine digits is refused there too.
        type(top(), R.id.txt_mobile_number, "012345678");
        clickTop(R.id.btn_submit);
        assertEquals(BAD_NUMBER, toast());
        assertEquals("no request sent", dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** TuneTalk offers one list; Other reload's amounts follow the product chosen. */
    @Test
    public void amountsOfferedFollowTheProduct() throws Exception {
        signIn(R.id.btn_tone_excel, "10001", "excel123");
        click(R.id.btn_sales);
        clickTop(R.id.btn_tunetalk_reload);
        assertEquals(Arrays.asList("5", "10", "20", "30", "50", "100"), items(R.id.sp_amount));
        clickTop(R.id.btn_cancel);
        clickTop(R.id.btn_other_reload);
        // Celcom is selected again last, after U Mobile, to show that its own list comes back
        // rather than the previous product's list.
        String[][] offered = {{"Celcom", "10 30 50 100 150 200"}, {"Digi", "5 10 30 50"},
                {"Maxis", "5 10 20 30 50 100"}, {"Merchantrade", "5 10 20 30 50 100"}, {"U Mobile", "5 10 30 50 100 150"},
                {"Celcom", "10 30 50 100 150 200"}};
        for (String[] p : offered) {
            select(R.id.sp_product, p[0]);
            // The space-separated expected amounts are split into a list to compare with the
            // spinner's items in order.
            assertEquals(p[0], Arrays.asList(p[1].split(" ")), items(R.id.sp_amount));
        }
    }

    /** A top-up the wallet can't cover (10010 holds RM20): the service's description, balance unchanged. */
    @Test
    public void topupTheWalletCannotCoverIsRefusedWithServiceDescription() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10010", "sales010");
        double before = balance(home);
        // This guard makes sure a 50 reload really exceeds the balance.
        assertTrue(before < 50);
        click(R.id.btn_sales);
        clickTop(R.id.btn_tunetalk_reload);
        type(top(), R.id.txt_mobile_number, "0123450010");
        select(R.id.sp_amount, "50");
        // submit returns the alert message, which here is exactly the service's description.
        assertEquals("Insufficient wallet balance", submit());
        // Runs any pending work before the balance is read again, so a changed value would show.
        idle();
        assertEquals(before, balance(home), 0.001);
    }

    /** Email needs the account's e-mail (10010 has none) and a transaction (agent 10002 has none). */
    @Test
    public void emailRefusedWithoutEmailOrTransactions() throws Exception {
        // Each row holds an id, a password and the toast expected when Email is pressed.
        String[][] accounts = {{"10010", "sales010", "No Email Id Found"}, {"10002", "agent123", "No Transactions Found"}};
        for (String[] a : accounts) {
            Activity home = signIn(R.id.btn_tone_excel, a[0], a[1]);
            balance(home);
            click(R.id.btn_sales);
            clickTop(R.id.btn_transaction_history);
            TableLayout table = (TableLayout) home.findViewById(R.id.table_main);
            // For both accounts the table holds only its header row.
            waitUntil(() -> table.getChildCount() == 1);
            clickTop(R.id.btn_email);
            // a[0] is the assert message, naming the account that failed.
            assertEquals(a[0], a[2], toast());
        }
    }

    // --- helpers ---

    /** The screen on top: the last fragment view added to the home's container. */
    private static View top() {
        ViewGroup container = (ViewGroup) current.findViewById(R.id.container);
        // The last child is the view added most recently, which is the screen currently showing.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static void clickTop(int id) throws Exception {
        top().findViewById(id).performClick();
        // Idling after the click lets the work the listener posted run before the next lookup.
        idle();
    }

    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void select(int spinnerId, String item) throws Exception {
        Spinner spinner = (Spinner) top().findViewById(spinnerId);
        // The index in items matches the adapter position, since items walks the positions in
        // order.
        int index = items(spinnerId).indexOf(item);
        // Fails with "<item> offered" when the item is not in the spinner's list.
        assertTrue(item + " offered", index >= 0);
        spinner.setSelection(index);
        idle();
    }

    private static List<String> items(int spinnerId) {
        Spinner spinner = (Spinner) top().findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // String.valueOf turns any adapter item type into its text for comparison.
            out.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return out;
    }

    /** The home's balance once AgentLogin has answered. */
    private static double balance(Activity home) throws Exception {
        TextView text = (TextView) home.findViewById(R.id.txt_balance);
        waitUntil(() -> text.getText().toString().matches("Balance : MYR [0-9.]+"));
        // Takes the text after the prefix; for example, "Balance : MYR 85.50" gives 85.5.
        return Double.parseDouble(text.getText().toString().substring("Balance : MYR ".length()));
    }

    /** Presses Submit: disabled while the request runs, enabled after; returns the result alert's message. */
    private static String submit() throws Exception {
        // Only dialogs shown after this count are scanned, so an alert from an earlier submission
        // is not read again.
        int before = ShadowDialog.getShownDialogs().size();
        Button button = (Button) top().findViewById(R.id.btn_submit);
        button.performClick();
        // Checked straight after the click, before any idle, while the request is still pending.
        assertFalse("disabled while the request runs", button.isEnabled());
        // A one-element array lets the lambda hand the message back out, because a lambda cannot
        // assign a local variable.
        String[] message = new String[1];
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = before; i < shown.size(); i++) {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly to reach the
                // result alert.
                if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                    message[0] = String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
                    return true;
                }
            }
            return false;
        });
        assertTrue("enabled after the answer", button.isEnabled());
        return message[0];
    }

    private static void assertAccepted(String alert, double closing) {
        assertTrue(alert, alert.matches("Transaction Accepted\nTransaction ID - TX\\d+\nWallet Balance - [0-9.]+"));
        // The last space comes before the balance; for example, "Wallet Balance - 90.00" yields
        // 90.0.
        assertEquals(closing, Double.parseDouble(alert.substring(alert.lastIndexOf(' ') + 1)), 0.001);
    }

    private static List<String> cells(TableLayout table, int row) {
        TableRow r = (TableRow) table.getChildAt(row);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) {
            // trim drops padding around the cell text before comparison.
            out.add(((TextView) r.getChildAt(i)).getText().toString().trim());
        }
        return out;
    }
}
