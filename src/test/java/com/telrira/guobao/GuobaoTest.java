/*
 * Checks Guobao's start-up and teardown under Robolectric. The launcher intent opens a splash that
 * hands over to Guobao, and starting the game initialises the channel and DataEye and focuses the
 * Unity player. Destroying the game resets the channel, and key and touch events are consumed.
 * DataEye calls are checked through exact log lines under the DCAgent tag.
 */
package com.telrira.guobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.z9.channel.ChannelSDK;
import com.z9.sdk.XMSplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuobaoTest {

    /** Job 1, and the README's start command: the launcher intent, the splash, then Guobao. */
    @Test
    public void launcherOpensSplashThenGuobao() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest instead of naming it, so the test
        // follows whatever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertTrue(splash instanceof Z9StartActivity);
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash view is the first child of the content frame, and its colour must be opaque
        // white, 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // Advancing the main looper's clock by the splash time runs the delayed onSplashStop().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(XMSplashActivity.SPLASH_TIME));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Guobao.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself once it has started Guobao.
        assertTrue(splash.isFinishing());
        Guobao game = Robolectric.buildActivity(Guobao.class, next).setup().get();
        // Guobao stores itself in the static m_instance during start-up, and ChargeTest relies on
        // that.
        assertSame(game, Guobao.m_instance);
        System.out.println("Guobao is up: " + game.getVersion());
    }

    /** Jobs 2 and 6: the channel, DataEye and the Unity player at the game's start. */
    @Test
    public void gameStartInitsChannelDataEyeAndUnity() {
        Guobao game = Robolectric.buildActivity(Guobao.class).setup().get();
        assertSame(game, Guobao.m_instance);
        assertTrue(ChannelSDK.getInstance().isInited());
        assertEquals("dangbei", ChannelSDK.getInstance().getChannel());
        assertEquals("1.0", game.getVersion());
        // Log messages must match whole and exactly, so argument text and order matter.
        assertTrue(logged("DCAgent", "initConfig(guobao-dc-app, dangbei)"));
        assertTrue(logged("DCAgent", "setVersion(1.0)"));
        assertTrue(game.mUnityPlayer.hasFocus());
    }

    /** Job 4: onDestroy reaches the channel through the Z9 SDK's activity listener. */
    @Test
    public void destroyResetsChannel() {
        ActivityController<Guobao> controller = Robolectric.buildActivity(Guobao.class).setup();
        assertTrue(ChannelSDK.getInstance().isInited());
        // Walks the lifecycle down to onDestroy, which must reach the channel and leave it not
        // inited, along with the DataEye exit call.
        controller.pause().stop().destroy();
        assertFalse(ChannelSDK.getInstance().isInited());
        assertTrue(logged("DCAgent", "onKillProcessOrExit"));
    }

    /** Job 5: key down, ACTION_MULTIPLE keys and touches are taken by the Unity player. */
    @Test
    public void inputGoesToUnityPlayer() {
        Guobao game = Robolectric.buildActivity(Guobao.class).setup().get();
        // Each dispatch must return true, meaning the event was consumed; the characters
        // constructor in the second KeyEvent makes an ACTION_MULTIPLE event.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0)));
        assertTrue(game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    /**
     * True when any entry under the tag has exactly this message.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
