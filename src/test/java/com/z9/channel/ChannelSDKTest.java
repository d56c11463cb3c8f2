/*
 * Tests ChannelSDK's login and wait dialog, RSAUtils' chunked encryption and MyTimerCheck's
 * polling rules under Robolectric. ChannelSDK and Z9SDK are process singletons, so the channel
 * tests first set the shared state they depend on instead of assuming a fresh instance.
 */
package com.z9.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.z9.channel.utils.MyTimerCheck;
import com.z9.channel.utils.RSAUtils;
import com.z9.sdk.SDKConfigData;
import com.z9.sdk.Z9SDK;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelSDKTest {

    /**
     * A bare activity is built for each test instance, and the settings name only the channel.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SDKConfigData settings =
            new SDKConfigData(Collections.singletonMap("channel", "dangbei"));

    /** Job 7. */
    @Test
    public void loginInitsChannelThatIsNotInited() {
        // The assert that follows confirms that this test starts with the channel not inited.
        Z9SDK.getInstance().onDestroy();
        assertFalse(ChannelSDK.getInstance().isInited());
        ChannelSDK.getInstance().login(activity, settings);
        assertTrue(ChannelSDK.getInstance().isInited());
    }

    /** Job 8. */
    @Test
    public void waitDialogShowsOnceAndCancelResetsState() {
        ChannelSDK channel = ChannelSDK.getInstance();
        // Hides any dialog left over from earlier use so that the show below creates a new one.
        channel.hideWaitDialog(activity);
        channel.login(activity, settings);
        channel.showWaitDialog(activity, "请稍候");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请稍候", shadowOf(dialog).getMessage());
        // A second show while a dialog is up must reuse it, so the latest dialog is still the same
        // object.
        channel.showWaitDialog(activity, "again");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        channel.hideWaitDialog(activity);
        assertFalse(dialog.isShowing());

        channel.showWaitDialog(activity, "请稍候");
        // Cancelling the dialog rather than hiding it must clear the channel's inited state once
        // posted main-thread work has run.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(channel.isInited());
    }

    /** The order's sign: data longer than one 117-byte block decrypts back whole. */
    @Test
    public void rsaEncryptsDataLongerThanOneBlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte blocks and 117 data bytes per block after padding.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The 78-byte string repeated four times is 312 bytes, which splits into 117, 117 and 78
        // bytes, so three blocks.
        byte[] data = "appId=z9guobao&mac=00:11:22:aa:bb:cc&partnerId=1001&productId=2&total_fee=30.0"
                .repeat(4).getBytes();
        byte[] encrypted = RSAUtils.encryptByPublicKey(data,
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));

        assertEquals(3 * 128, encrypted.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        // Each 128-byte block decrypts on its own, so concatenating the blocks in order must
        // rebuild the input.
        for (int offset = 0; offset < encrypted.length; offset += 128) {
            decrypted.write(cipher.doFinal(encrypted, offset, 128));
        }
        assertArrayEquals(data, decrypted.toByteArray());
    }

    /** The payment poll: one time-out after the given checks, and nothing after exit(). */
    @Test
    public void timerTimesOutOnceAndStopsOnExit() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        AtomicInteger timeOuts = new AtomicInteger();
        new MyTimerCheck() {
            public void doTimerCheckWork() {
                checks.incrementAndGet();
            }

            public void doTimeOutWork() {
                timeOuts.incrementAndGet();
            }
        }.start(3, 10);
        AtomicInteger stoppedChecks = new AtomicInteger();
        new MyTimerCheck() {
            public void doTimerCheckWork() {
                // exit() on the second check makes the loop return before the third check and skip
                // the time-out, so only the first timer adds to timeOuts.
                if (stoppedChecks.incrementAndGet() == 2) {
                    exit();
                }
            }

            public void doTimeOutWork() {
                timeOuts.incrementAndGet();
            }
        }.start(5, 10);
        // 500 ms is far beyond each timer's roughly 20 ms of sleeping, so both have finished
        // before the counts are read.
        Thread.sleep(500);
        assertEquals(3, checks.get());
        assertEquals(2, stoppedChecks.get());
        assertEquals(1, timeOuts.get());
    }
}
