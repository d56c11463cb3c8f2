/*
 * Shows a full-screen view in a single colour, then after SPLASH_TIME calls the subclass's
 * onSplashStop() on the main thread.
 */
package com.z9.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A splash screen in getBackgroundColor() that calls onSplashStop() when its time is up.
 */
public abstract class XMSplashActivity extends Activity {

    /**
     * Milliseconds; GuobaoTest advances the main looper by exactly this much to reach the next
     * screen.
     */
    public static final long SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = new View(this);
        splash.setBackgroundColor(getBackgroundColor());
        setContentView(splash);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the call when the activity is already finishing, such as when the user
                // leaves during the wait.
                if (!isFinishing()) {
                    onSplashStop();
                }
            }
        }, SPLASH_TIME);
    }

    public abstract void onSplashStop();

    public abstract int getBackgroundColor();
}
