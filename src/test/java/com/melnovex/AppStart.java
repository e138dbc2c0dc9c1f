package com.melnovex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The start (mvn -Pstart test): Robolectric is the host. Brings up the stand-ins, points the
 * server setting at them, launches SplashActivity as the launcher does and follows it to the
 * menu, writing each screen to target/screens and printing its texts.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the first activity so its requests have somewhere to go. The port it
        // returns is printed.
        System.out.println("stand-ins on port " + StubServer.start());
        show("1-splash", AppDriver.launch(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        // The pause lets request threads start. Then main looper tasks due within ten seconds run,
        // so the splash screen has started the menu before follow.
        Thread.sleep(100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        show("2-menu", AppDriver.follow());
    }

    private static void show(String name, Activity activity) throws Exception {
        AppDriver.screenshot(activity, name);
        System.out.println(name + " (" + activity.getClass().getSimpleName() + "): "
                + AppDriver.texts(activity) + "-> target/screens/" + name + ".png");
    }
}
