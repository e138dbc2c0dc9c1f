/*
 * Opens the transaction and activation reports from the popup menu and checks the table rows each
 * one builds from the server's reply. Rows are read as trimmed cell texts joined by "|", so a
 * whole row is compared as one string against the header constants or the seeded data. The
 * transaction test first posts a wallet receipt straight to the server with a synchronous client,
 * so the report has a fresh row with a unique reference. The last test points the server URL
 * setting at a closed port to make the requests fail, then restarts the stub server in a finally
 * to restore the setting.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.ServerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;

import cz.msebera.android.httpclient.Header;

/**
 * Jobs 19-20 from the MENU: Transaction report (wallet/get.php) and Activation report. Own seed: dealer 10082 registered
 * member 10083; agent 10081 has neither top-ups nor registrations.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    /**
     * These are the header cells as row() joins them; each report puts its header row first.
     */
    private static final String TRANSACTION_HEADER = "DateTime|Amount|ReceiptReference|Bank|Status";
    private static final String ACTIVATION_HEADER = "Date|Member ID|Name|MSISDN|SIM SN";

    private Activity home;

    @Test
    public void transactionReportListsTheAccountsWalletTopUps() throws Exception {
        home = signIn(R.id.btn_tone_excel, "10082", "rep082");
        // nanoTime makes the reference unique, so this run's row can be told apart from earlier
        // uploads.
        String reference = "RCPT" + System.nanoTime();
        uploadReceipt("10082", "25.50", reference, "Maybank"); // as My wallet's receipt upload sends it
        TableLayout table = report(R.id.item_report_transaction, R.id.table_main_transaction);
        waitUntil(() -> table.getChildCount() > 1 && row(table, table.getChildCount() - 1).contains(reference));
        screenshot(home, "report-transaction");
        assertEquals(TRANSACTION_HEADER, row(table, 0));
        String last = row(table, table.getChildCount() - 1);
        // The reference goes into the pattern unquoted, which works because it holds only letters
        // and digits; the varying timestamp is matched by its shape.
        assertTrue(last, last.matches("20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|25\\.50\\|" + reference + "\\|Maybank\\|Pending"));
    }

    @Test
    public void activationReportListsTheMembersThisAccountRegistered() throws Exception {
        home = signIn(R.id.btn_tone_excel, "10082", "rep082");
        TableLayout table = report(R.id.item_report_activation, R.id.table_activation);
        waitUntil(() -> table.getChildCount() > 1);
        screenshot(home, "report-activation");
        assertEquals(ACTIVATION_HEADER, row(table, 0));
        assertEquals("2024-04-20 14:30:00|10083|Aisyah Karim|0111001083|8960100000000001083", row(table, 1));
    }

    @Test
    public void emptyReportsShowTheHeaderOnlyAndFailedRequestsTheConnectionToast() throws Exception {
        home = signIn(R.id.btn_tone_excel, "10081", "prof081");
        TableLayout transactions = report(R.id.item_report_transaction, R.id.table_main_transaction);
        waitUntil(() -> transactions.getChildCount() > 0);
        idle();
        // After the idle there is still only the header, so an empty transaction reply adds no
        // rows at all.
        assertEquals(1, transactions.getChildCount());
        assertEquals(TRANSACTION_HEADER, row(transactions, 0));
        home.onBackPressed();
        TableLayout activations = report(R.id.item_report_activation, R.id.table_activation);
        waitUntil(() -> activations.getChildCount() > 0);
        // An empty activation report behaves differently: it adds a "No records" row below the
        // header and also shows a toast.
        assertEquals(2, activations.getChildCount());
        assertEquals(ACTIVATION_HEADER, row(activations, 0));
        assertEquals("No records", row(activations, 1));
        assertEquals("No records", toast());
        home.onBackPressed();

        int closed;
        // Opening a socket on port 0 gets a free port from the system, and closing it at once
        // leaves a port nothing listens on, so the requests fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            System.setProperty(ServerUrl.PROPERTY, "https://127.0.0.1:" + closed); // nothing listens there
            for (int[] menu : new int[][] {{R.id.item_report_transaction, R.id.table_main_transaction},
                    {R.id.item_report_activation, R.id.table_activation}}) {
                // The toast count is taken before each report, so the wait ends only on a toast
                // raised by that request.
                int toasts = ShadowToast.shownToastCount();
                TableLayout table = report(menu[0], menu[1]);
                waitUntil(() -> ShadowToast.shownToastCount() > toasts);
                assertEquals("Check your internet connection.....", toast());
                // On failure the table gets no rows at all, not even the header.
                assertEquals(0, table.getChildCount());
                home.onBackPressed();
            }
        } finally {
            stubs.StubServer.start(); // points the setting back at the stand-ins
        }
    }

    // ---- helpers ----

    /** Chooses the MENU item (the popup's own item) and returns the table of the report it shows. */
    private TableLayout report(int item, int table) throws Exception {
        // Same path as the menu button: the popup is inflated only to look the item up, and the
        // activity's listener receives it directly. The table is then found in the last fragment
        // in the manager's list, which is the report just shown.
        PopupMenu popup = new PopupMenu(home, home.findViewById(R.id.btn_menu));
        popup.inflate(R.menu.main);
        ((PopupMenu.OnMenuItemClickListener) home).onMenuItemClick(popup.getMenu().findItem(item));
        idle();
        java.util.List<Fragment> shown = ((FragmentActivity) home).getSupportFragmentManager().getFragments();
        return (TableLayout) shown.get(shown.size() - 1).getView().findViewById(table);
    }

    /** A table row's cells, trimmed, joined by |. */
    private static String row(TableLayout table, int index) {
        // Each child of the row is read as a TextView; a single cell across the row, such as "No
        // records", yields a string with no bars.
        ViewGroup row = (ViewGroup) table.getChildAt(index);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            out.append(i > 0 ? "|" : "").append(((TextView) row.getChildAt(i)).getText().toString().trim());
        }
        return out.toString();
    }

    private static void uploadReceipt(String dealer, String amount, String reference, String bank) {
        RequestParams params = new RequestParams();
        params.put("dealer_id", dealer);
        params.put("method", "savewallet");
        params.put("amount", amount);
        params.put("receiptreference", reference);
        params.put("bank", bank);
        params.put("picture", new ByteArrayInputStream(new byte[] {1, 2, 3}), "receipt.jpg");
        // SyncHttpClient runs the request and its handler on this thread, so answer[0] is already
        // set when post returns. The one-element array lets the anonymous handler store a result
        // the method can read.
        String[] answer = new String[1];
        new SyncHttpClient().post(CommonUtils.getApiBaseUrl("excel") + "wallet.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                answer[0] = body;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                // On failure the error is kept in the text, so the assertion message below shows
                // it.
                answer[0] = "failed " + error;
            }
        });
        assertTrue(answer[0], answer[0].contains("\"success\":\"1\""));
    }
}
