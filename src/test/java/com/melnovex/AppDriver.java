package com.melnovex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Drives the app as a user does: launches activities, types, clicks, waits for the stand-ins' answers. */
public class AppDriver {

    /**
     * The activity launched last; type, click and the timeout messages all act on it.
     */
    public static Activity current;

    /** Runs the main looper until the condition holds (requests finish on loopj's threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Twenty seconds. The looper is idled before each check so callbacks posted from request
        // threads have run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen: " + texts(current));
            }
            // A short pause lets the request threads progress between idles.
            Thread.sleep(20);
        }
    }

    /** Splash -> menu -> the brand's button (R.id.btn_tone_excel / btn_tone_plus): the brand's login screen. */
    public static Activity openLogin(int brandButton) throws Exception {
        stubs.StubServer.start();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Runs the main looper tasks due within five seconds, so the splash screen has started the
        // menu before follow.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        follow();
        click(brandButton);
        return follow();
    }

    /** Signs in through the brand's login screen and opens the home screen it starts. */
    public static Activity signIn(int brandButton, String memberId, String password) throws Exception {
        openLogin(brandButton);
        type(R.id.txt_member_id, memberId);
        type(R.id.txt_password, password);
        ((android.widget.CheckBox) current.findViewById(R.id.chk_terms)).setChecked(true);
        current.findViewById(R.id.btn_login).performClick();
        // peek leaves the intent in place for follow. Login replies arrive on other threads, so
        // the start is waited for.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity home = follow();
        idle();
        return home;
    }

    /** Before a camera or gallery step: storage allowed, and the roots FileProvider cached in an earlier test dropped. */
    public static void allowStorage() throws Exception {
        // each Robolectric test has a new storage directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static. Without clearing it, paths resolve to the earlier test's
        // directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void idle() throws Exception {
        // Ten idles with 20 ms between, about 200 ms, so work posted from other threads reaches
        // the looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        current = activity;
        return activity;
    }

    /** Opens the activity that the current screen started last. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws Exception {
        // getNextStartedActivity removes the intent, so each call follows a different start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started; screen: " + texts(current));
        }
        // The intent is passed on, so its extras reach the new activity.
        return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    public static void click(int id) throws Exception {
        current.findViewById(id).performClick();
        idle();
    }

    public static void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, in order. */
    public static String texts(Object root) {
        View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Only VISIBLE views count; invisible or gone ones and all their children are skipped.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text comes out as "[text] ", the form the tests compare against.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity at 480x800 into target/screens/NAME.png (needs native graphics). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Exact 480x800 measure and layout, so the picture does not depend on the sandbox display
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Relative to the working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
