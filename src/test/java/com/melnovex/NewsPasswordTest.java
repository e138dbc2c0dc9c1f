/*
 * Drives the signed-in app through the news-and-events screen and the change-password form under
 * Robolectric, and checks what the screens show against the stub server's state. Each test signs
 * in through AppDriver, opens a screen by feeding a menu item straight to the activity's popup
 * listener, then waits on toasts, fragments or adapter counts. The tests read and change
 * StubServer.state directly: one swaps out the news array and puts it back afterwards. The
 * password tests reread member 10072's stored password on every run, so they pass in any order and
 * with whatever password an earlier run left.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnovex.screens.ChangePasswordFragment;
import com.melnovex.screens.ExcelHomeFragment;
import com.melnovex.screens.NewsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 22-23: news & events (member 10071) and change password (member 10072, used by no other class). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsPasswordTest {

    /**
     * Returns the fragment now in the activity's container; tests compare its class to tell which
     * screen a menu item or a submit led to.
     */
    private static Fragment top(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Builds the popup the menu button would show, only to look the item up, then hands that item
     * to the activity's own listener without displaying the popup. The activity must implement
     * PopupMenu.OnMenuItemClickListener or the cast fails, and idle() then runs the fragment
     * change the listener queued.
     */
    private static void menu(Activity home, int item) throws Exception {
        PopupMenu menu = new PopupMenu(home, home.findViewById(R.id.btn_menu));
        menu.inflate(R.menu.main);
        ((PopupMenu.OnMenuItemClickListener) home).onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    /** The stand-in's record of a member. */
    private static JSONObject member(String id) throws Exception {
        stubs.StubServer.start();
        JSONArray members = stubs.StubServer.state.getJSONArray("members");
        // The loop has no upper bound: it ends by returning the matching record, and an id that is
        // not present ends in the exception getJSONObject throws once the index passes the array's
        // end.
        for (int i = 0; ; i++) {
            if (members.getJSONObject(i).getString("id").equals(id)) {
                return members.getJSONObject(i);
            }
        }
    }

    private static void submit(Activity home, String old, String fresh, String repeat) throws Exception {
        // Clearing the recorded toasts first means toast() afterwards reports this submission's
        // message, not one left by an earlier submit.
        org.robolectric.shadows.ShadowToast.reset();
        type(R.id.txt_old_password, old);
        type(R.id.txt_new_password, fresh);
        type(R.id.txt_repeat_password, repeat);
        click(R.id.btn_submit);
    }

    /** The full-screen image is a dialog window of its own: drawn like AppDriver.screenshot draws an activity. */
    private static void shot(View view, String name) throws Exception {
        // The dialog is not drawn as part of the activity, so it is measured at exactly 480 by
        // 800, laid out and drawn into a bitmap of that size by hand. The PNG goes to
        // target/screens/<name>.png, and the folder is created if needed.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newsListsEachEventAndOpensItsImageFullScreen() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10071", "train123");
        menu(home, R.id.item_news_events);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list_events);
        // Both checks are needed because the list view exists before the news reply fills it; a
        // count of 2 matches the two seeded items asserted below.
        waitUntil(() -> top(home) instanceof NewsFragment && list.getAdapter().getItemCount() == 2);
        screenshot(home, "news");
        assertTrue(texts(list), texts(list).contains("[New Tone Excel plans] [Three new prepaid plans are out this month.] "
                + "[Dealer meeting] [Dealers meet in Kuala Lumpur on the first Saturday of June.]"));

        list.getChildAt(1).findViewById(R.id.list_image).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("fullScreenImage");
        assertTrue(dialog.getDialog().isShowing());
        // the row's image, at the server the setting names
        assertEquals(System.getProperty("server.url") + "/TEDMS/images/news-meeting.png", dialog.getArguments().getString("image"));
        idle();
        shot(dialog.getDialog().getWindow().getDecorView(), "news-image");
    }

    @Test
    public void noNewsShowsTheServersMessage() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10071", "train123");
        JSONArray news = stubs.StubServer.state.getJSONArray("news");
        // Emptying the news array in the shared server state makes the reply carry no items; the
        // finally puts the saved array back so later tests see the seeded news.
        stubs.StubServer.state.put("news", new JSONArray());
        try {
            menu(home, R.id.item_news_events);
            waitUntil(() -> "No news or events".equals(toast()));
            assertEquals(0, ((RecyclerView) home.findViewById(R.id.list_events)).getAdapter().getItemCount());
        } finally {
            stubs.StubServer.state.put("news", news);
        }
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        String old = member("10072").getString("password");
        // Appending a character guarantees the new password differs from the old one, e.g. "abc"
        // becomes "abcx".
        String fresh = old + "x";
        Activity home = signIn(R.id.btn_tone_excel, "10072", old);
        menu(home, R.id.item_password);
        assertTrue(top(home) instanceof ChangePasswordFragment);
        screenshot(home, "password");
        submit(home, old, fresh, fresh);
        waitUntil(() -> "Password changed".equals(toast()));
        idle();
        assertTrue(top(home) instanceof ExcelHomeFragment);

        // The old password is tried on a fresh login form. It must be refused with the toast and
        // must start no activity, which getNextStartedActivity returning null confirms.
        openLogin(R.id.btn_tone_excel);
        type(R.id.txt_member_id, "10072");
        type(R.id.txt_password, old);
        click(R.id.btn_login);
        waitUntil(() -> "Invalid Member ID or Password".equals(toast()));
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity again = signIn(R.id.btn_tone_excel, "10072", fresh);
        assertTrue(top(again) instanceof ExcelHomeFragment);
    }

    @Test
    public void passwordFormRefusesEmptyFieldsMismatchAndAWrongOldPassword() throws Exception {
        String old = member("10072").getString("password");
        Activity home = signIn(R.id.btn_tone_excel, "10072", old);
        menu(home, R.id.item_password);
        // These three refusals are asserted straight after the click with no wait, so the form
        // rejects them itself before any request is sent. Only the wrong old password waits for a
        // reply.
        submit(home, "", "abc123", "abc123");
        assertEquals("Please fill in all fields", toast());
        submit(home, old, "", "");
        assertEquals("Please fill in all fields", toast());
        submit(home, old, "abc123", "abc124");
        assertEquals("New passwords do not match", toast());
        submit(home, old + "wrong", "abc123", "abc123");
        waitUntil(() -> "Old password is incorrect".equals(toast()));
        idle();
        assertTrue(top(home) instanceof ChangePasswordFragment);
        assertEquals(old, member("10072").getString("password"));
    }
}
