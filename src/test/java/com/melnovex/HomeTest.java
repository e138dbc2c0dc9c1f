/*
 * Signs in as each brand's member through AppDriver and checks the home screens against what the
 * server holds: the balance from agent login, a new session token after a tap, and the inbox star,
 * menu "* " marks and order star, which must clear once their screen is opened and stay clear on
 * the next sign-in. It also checks menu navigation, back, logout and FAQ. The seen ids in
 * SessionPrefs and the server's data carry over from one signIn to the next, so a second signIn in
 * the same test sees what the first changed. Helpers read views by id, take the fragment in
 * R.id.container, and find the popup menu's list through WindowManagerGlobal by reflection.
 * Balances and tokens are checked by SOAP calls sent through SoapClient.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovex.net.SoapClient;
import com.melnovex.util.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 6-7: the home screens, balance, inbox star, menu, back and logout, order star. 10009 (no SOAP terminal) is this class's own member. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void balanceComesFromAgentLoginAndTapRefreshesItWithANewSessionToken() throws Exception {
        // The balance text is filled in after the home screen appears, so the wait below lasts
        // until it carries the "Balance : MYR " prefix.
        ToneExcelHomeActivity home = (ToneExcelHomeActivity) signIn(R.id.btn_tone_excel, "10001", "excel123");
        waitUntil(() -> text(home, R.id.txt_balance).startsWith("Balance : MYR "));
        assertEquals("TONE EXCEL", text(home, R.id.txt_title));
        assertEquals("ID M91-M-10001", text(home, R.id.txt_login_member_id));
        // The expected amount is asked of the server with the same terminal id and key, so no
        // amount is fixed in the test; the 0.001 delta absorbs double parsing.
        assertEquals(wallet("TERM10001", "K10001-secret"), shownBalance(home), 0.001);
        String token = SessionPrefs.getInstance(home).getSessionToken();
        // The token saved at login must be live on the server: TransactionInfo with it answers
        // "Success".
        assertEquals("Success", soap("TransactionInfo", "<sessionToken>" + token + "</sessionToken>", "resultDescription"));
        screenshot(home, "home-excel");

        // Tapping the balance logs in again; the wait ends only when the stored token differs from
        // the first, and the balance must still match the wallet.
        click(R.id.txt_balance);
        waitUntil(() -> !SessionPrefs.getInstance(home).getSessionToken().equals(token));
        assertEquals(wallet("TERM10001", "K10001-secret"), shownBalance(home), 0.001);
    }

    @Test
    public void failedAgentLoginShowsItsResultDescriptionInAnAlert() throws Exception {
        // Member 10009 has no SOAP terminal, so agent login fails and the balance stays "Balance :
        // -".
        Activity home = signIn(R.id.btn_tone_excel, "10009", "home123");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // texts() writes each visible non-empty TextView as "[text] ", so the expected string has
        // the title, message and button in view order and ends with a space.
        assertEquals("[Alert] [Invalid terminal id or auth key] [OK] ", texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        assertEquals("Balance : -", text(home, R.id.txt_balance));
    }

    @Test
    public void inboxStarShowsForANewerMessageAndGoesOnceTheInboxIsOpened() throws Exception {
        // With the seen message id at 0, any message on the server counts as newer, so the star
        // has to appear.
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).setTeMessageId(0); // nothing seen yet
        ToneExcelHomeActivity home = (ToneExcelHomeActivity) signIn(R.id.btn_tone_excel, "10009", "home123");
        waitUntil(() -> home.findViewById(R.id.img_inbox_star).getVisibility() == View.VISIBLE);
        // Opening the inbox must hide the star at once, inside click's idle.
        click(R.id.txt_myinbox);
        assertEquals(View.GONE, home.findViewById(R.id.img_inbox_star).getVisibility());
        assertEquals("CHAT", text(home, R.id.txt_title));
        // idleFor moves the main looper's clock 500 ms on each pass, so the one-second poll fires;
        // idle() alone would not advance time.
        waitUntil(() -> { // the inbox polls every second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return texts(home).contains("Welcome, Hana.");
        });
        screenshot(home, "chat");

        // latestChatId stays -1 until the new session's check returns; after that the star must
        // stay hidden, as the message was already seen in the first session.
        ToneExcelHomeActivity again = (ToneExcelHomeActivity) signIn(R.id.btn_tone_excel, "10009", "home123");
        waitUntil(() -> again.latestChatId != -1);
        idle();
        assertEquals(View.GONE, again.findViewById(R.id.img_inbox_star).getVisibility());
    }

    @Test
    public void menuOpensEachScreenWithItsTitleAndMarksNewTrainingAndNewsUntilOpened() throws Exception {
        // Seen event and training ids of 0 make the latest news and training new, which the menu
        // marks with "* ".
        SessionPrefs prefs = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setTeEventId(0); // nothing seen yet
        prefs.setTeTrainingId(0);
        ToneExcelHomeActivity home = (ToneExcelHomeActivity) signIn(R.id.btn_tone_excel, "10001", "excel123");
        // Both ids start at -1; the menu is opened only after both have arrived, so its marks are
        // settled.
        waitUntil(() -> home.latestNewsId != -1 && home.latestTrainingId != -1);
        click(R.id.btn_menu);
        assertEquals("[Home] [Transaction Report] [Activation Report] [* Product Training] [* News & Events] "
                + "[Change Password] [FAQ] [Logout] ", texts(menu()));

        // Each row: menu title, expected fragment class in R.id.container, expected title.
        // Training and News are opened first, which clears their marks for the second sign-in;
        // Home comes last to return to the root.
        String[][] screens = {{"Product Training", "TrainingHomeFragment", "PRODUCT TRAINING"},
                {"News & Events", "NewsFragment", "NEWS & EVENTS"}, {"Change Password", "ChangePasswordFragment", "CHANGE PASSWORD"},
                {"Transaction Report", "TransactionReportFragment", "TRANSACTION REPORT"},
                {"Activation Report", "ActivationReportFragment", "ACTIVATION REPORT"},
                {"Home", "ExcelHomeFragment", "TONE EXCEL"}};
        for (String[] s : screens) {
            choose(s[0]);
            assertEquals(s[1], top(home).getClass().getSimpleName());
            assertEquals(s[2], text(home, R.id.txt_title));
            idle();
            screenshot(home, "menu-" + s[1]);
        }
        // With Home chosen last, exactly one back stack entry remains.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

        // A new session proves the marks were stored: both rows now appear without "* ".
        ToneExcelHomeActivity again = (ToneExcelHomeActivity) signIn(R.id.btn_tone_excel, "10001", "excel123");
        waitUntil(() -> again.latestNewsId != -1 && again.latestTrainingId != -1);
        click(R.id.btn_menu);
        assertTrue(texts(menu()).contains("[Product Training] [News & Events]"));

        // FAQ starts an ACTION_VIEW intent with a fixed address instead of opening a fragment.
        choose("FAQ");
        Intent faq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://www.company.example/faqs", faq.getDataString());

        // The confirmation's positive button here reads "Logout"; confirming starts SplashActivity
        // with FLAG_ACTIVITY_CLEAR_TASK and finishes this home.
        choose("Logout");
        confirm("Do you really want to Log out ?", "Logout");
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(again.isFinishing());
    }

    @Test
    public void backGoesToThePreviousScreenAndItsTitleAndOnTheRootAsksToLogOutToTheMenu() throws Exception {
        // Member 20001 gets the other brand's home, whose id line shows the "TPA-" prefix instead
        // of "M91-M-".
        TonePlusHomeActivity home = (TonePlusHomeActivity) signIn(R.id.btn_tone_plus, "20001", "plus123");
        assertEquals("TONE PLUS", text(home, R.id.txt_title));
        assertEquals("ID TPA-20001", text(home, R.id.txt_login_member_id));
        waitUntil(() -> text(home, R.id.txt_balance).startsWith("Balance : MYR "));
        screenshot(home, "home-plus");
        // Sales, then the reload button: two screens are pushed, so one Back returns to Sales with
        // its title.
        click(R.id.btn_sales);
        click(R.id.btn_tunetalk_reload);
        assertEquals("TUNE TALK", text(home, R.id.txt_title));
        home.onBackPressed();
        idle();
        assertEquals("SALES", text(home, R.id.txt_title));
        assertEquals("SalesHomeFragment", top(home).getClass().getSimpleName());
        click(R.id.btn_tunetalk_reload);
        // After Home the back stack is empty, so Back on the root asks to log out; this brand's
        // button reads "LOGOUT" and it returns to MenuActivity rather than the splash.
        choose("Home"); // clears the back stack
        home.onBackPressed();
        idle();
        assertEquals("TONE PLUS", text(home, R.id.txt_title));
        confirm("Do you really want to Log out ?", "LOGOUT");
        assertEquals(MenuActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void orderStarShowsForPendingOrdersAndOrdersClearsThemFirst() throws Exception {
        // 10009 has a pending order on the server, so the star must appear once the check returns.
        Activity home = signIn(R.id.btn_tone_excel, "10009", "home123");
        waitUntil(() -> home.findViewById(R.id.img_star).getVisibility() == View.VISIBLE);
        // With orders pending, OrdersFragment appears only after a request, hence the wait; the
        // second time below it opens inside click's idle.
        click(R.id.btn_order);
        waitUntil(() -> top(home).getClass().getSimpleName().equals("OrdersFragment"));
        assertEquals("ORDERS", text(home, R.id.txt_title));
        idle();
        screenshot(home, "orders");
        home.onBackPressed();
        idle();
        assertEquals("TONE EXCEL", text(home, R.id.txt_title));
        assertEquals(View.GONE, home.findViewById(R.id.img_star).getVisibility());

        // After the orders screen was opened, the server holds no pending order for 10009.
        ToneExcelHomeActivity again = (ToneExcelHomeActivity) signIn(R.id.btn_tone_excel, "10009", "home123"); // no pending order now
        waitUntil(() -> again.latestNewsId != -1 && again.latestTrainingId != -1); // the star's call went out with these
        // Lets the star's reply reach the screen before its visibility is checked.
        idle();
        assertEquals(View.GONE, again.findViewById(R.id.img_star).getVisibility());
        click(R.id.btn_order);
        // No pending order now, so OrdersFragment must already be on top with no wait.
        assertEquals("OrdersFragment", top(again).getClass().getSimpleName());
    }

    // ---- helpers ----

    private static String text(Activity a, int id) {
        // The view must exist and be a TextView, or this throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static double shownBalance(Activity a) {
        // Strips the fixed prefix: "Balance : MYR 125.50" gives 125.5; a balance shown as "Balance
        // : -" throws NumberFormatException.
        return Double.parseDouble(text(a, R.id.txt_balance).substring("Balance : MYR ".length()));
    }

    private static Fragment top(Activity a) {
        // The fragment now in R.id.container, i.e. the screen on top.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The list of the popup menu shown last. */
    @SuppressWarnings("unchecked")
    private static ListView menu() throws Exception {
        // A popup's window is not under the activity's decor view, so the list is sought among all
        // window roots held in WindowManagerGlobal's private mViews; the last one added is the
        // newest popup.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> windows = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        return find(windows.get(windows.size() - 1));
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree holds none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** MENU, then the item with this title (with or without its "* " mark). */
    private static void choose(String title) throws Exception {
        click(R.id.btn_menu);
        ListView list = menu();
        for (int i = 0; i < list.getCount(); i++) {
            // Titles are compared with "* " removed, so "* News & Events" matches "News & Events";
            // if no row matches, the test fails listing the rows.
            if (list.getAdapter().getItem(i).toString().replace("* ", "").equals(title)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no menu item " + title + " in " + texts(list));
    }

    private static void confirm(String message, String button) throws Exception {
        // The newest dialog must show the message in brackets, and its positive button text is
        // matched exactly, which tells "Logout" from "LOGOUT".
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("[" + message + "]"));
        android.widget.Button ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(button, ok.getText().toString());
        ok.performClick();
        idle();
    }

    /** The wallet the SOAP service holds for a terminal, asked as the app asks it. */
    private static double wallet(String terminal, String key) {
        // Builds the AgentLogin authentication header from terminal and key and returns the
        // reply's balance element as a double.
        return Double.parseDouble(soap("AgentLogin", "<authentication><terminalId>" + terminal + "</terminalId><authKey>" + key
                + "</authKey></authentication>", "balance"));
    }

    private static String soap(String operation, String header, String field) {
        // A SOAP 1.2 envelope whose request element is "Soap" + operation + "Request", e.g.
        // AgentLogin gives SoapAgentLoginRequest, with the header inside it.
        String body = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body><ns3:Soap" + operation
                + "Request xmlns:ns3=\"http://soap.api.novatti.com/types\"><header>" + header + "</header></ns3:Soap" + operation
                + "Request></env:Body></env:Envelope>";
        String reply = SoapClient.postSoap("https://api.atx.my:9047/agent?wsdl", operation, body).getMessage();
        // The non-greedy pattern takes the first <field>…</field>: "<balance>12.00</balance>"
        // gives "12.00". The tag must appear with no attributes or prefix; if absent, the test
        // fails showing the whole reply.
        Matcher m = Pattern.compile("<" + field + ">(.*?)</" + field + ">").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }
}
