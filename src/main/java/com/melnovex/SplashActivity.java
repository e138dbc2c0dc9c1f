/*
 * Shows the splash layout and, after SPLASH_MILLIS (1.5 s), replaces itself with the menu.
 */
package com.melnovex;

import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: shows the brand briefly, then the menu. Logout comes back here.
 */
public class SplashActivity extends BaseActivity {

    static final long SPLASH_MILLIS = 1500;

    private final Handler handler = new Handler();
    private final Runnable openMenu = new Runnable() {
        @Override
        public void run() {
            startActivityAndFinish(MenuActivity.class);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openMenu, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending run stops a splash closed within the 1.5 s from still opening the
        // menu afterwards.
        handler.removeCallbacks(openMenu);
        super.onDestroy();
    }
}
