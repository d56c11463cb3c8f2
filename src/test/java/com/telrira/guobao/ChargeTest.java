/*
 * Drives Guobao.m_instance.charge end to end under Robolectric, with plain-HTTP traffic routed to
 * a local OrderService. It checks the order form the service receives, the extras of the started
 * pay intent and the messages logged under the Unity tag. Each test starts the game activity
 * afresh. DangBeiPayActivity.setPays chooses the pay screen's answer, and await() pumps the main
 * looper while other threads finish their work.
 */
package com.telrira.guobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.z9.orderservice.OrderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: Guobao.m_instance.charge as the game calls it, against the order service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    private OrderService service;

    @Before
    public void startGame() throws Exception {
        service = new OrderService();
        // Using the service's port as the HTTP proxy makes the order request reach it whatever
        // host the code names; @After clears both properties so they don't leak into other tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        // setup() runs create, start and resume, so Guobao.m_instance is set before any test calls
        // charge.
        Robolectric.buildActivity(Guobao.class).setup();
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void paidChargeSendsGameTheOrderThenOk() throws Exception {
        DangBeiPayActivity.setPays(true);
        Guobao.m_instance.charge("2", "30", "cp-7", "uuid-7", "钻石");
        Intent payScreen = awaitPayScreen();

        // Takes the single recorded order; its key is the order id that must come back in the pay
        // intent's order extra.
        Map.Entry<String, Map<String, String>> order = service.orders().entrySet().iterator().next();
        Map<String, String> form = order.getValue();
        assertEquals(Arrays.asList("2", "30", "cp-7"),
                Arrays.asList(form.get("productId"), form.get("total_fee"), form.get("partnerOrderId")));
        assertFalse(form.get("sign").isEmpty());
        // The PID extra carries the channel's code for the product, not the game's id "2".
        assertEquals("GB_DIAMOND_300", payScreen.getStringExtra("PID"));
        assertEquals(order.getKey(), payScreen.getStringExtra("order"));

        // The order is marked paid before the pay screen answers; the expected log then holds
        // exactly requestServerForOrder(cp-7) followed by javaCallback(ok).
        service.markPaid(order.getKey());
        payScreenAnswers(payScreen);
        await(() -> unityLog().contains("Global.javaCallback(ok)"));
        assertEquals(Arrays.asList("Global.requestServerForOrder(cp-7)", "Global.javaCallback(ok)"), unityLog());
    }

    @Test
    public void unpaidChargeSendsGameError() throws Exception {
        DangBeiPayActivity.setPays(false);
        Guobao.m_instance.charge("1", "6", "cp-8", "uuid-8", "钻石");
        payScreenAnswers(awaitPayScreen());
        // Runs work posted to the main looper so that the error callback is logged before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Global.javaCallback(error)"), unityLog());
    }

    @Test
    public void offlineChargeSendsNothing() {
        // A null active network makes isOnline false; charge must then show that exact toast text
        // and record no order.
        shadowOf(Guobao.m_instance.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Guobao.m_instance.charge("1", "6", "cp-9", "uuid-9", "钻石");
        assertEquals("网络断开，请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertTrue(service.orders().isEmpty());
    }

    /** An amount that is no number can't be signed: no order is sent and the game hears one error. */
    @Test
    public void unsignableChargeSendsGameOneError() throws Exception {
        Guobao.m_instance.charge("1", "six", "cp-10", "uuid-10", "钻石");
        // Waits for the first Unity message, then requires it to be the only one and requires that
        // no activity was started.
        await(() -> !unityLog().isEmpty());
        assertTrue(service.orders().isEmpty());
        assertNull(shadowOf(Guobao.m_instance).getNextStartedActivity());
        assertEquals(Collections.singletonList("Global.javaCallback(error)"), unityLog());
    }

    /**
     * Polls until charge has started an activity for a result, then requires request code 0 and
     * returns its intent.
     */
    private static Intent awaitPayScreen() throws InterruptedException {
        ShadowActivity game = shadowOf(Guobao.m_instance);
        await(() -> game.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = game.getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        return started.intent;
    }

    /**
     * Builds the pay activity from the same intent; its onCreate sets a result and finishes, and
     * that code and intent are delivered back to the game as its activity result.
     */
    private static void payScreenAnswers(Intent payScreen) {
        Activity pay = Robolectric.buildActivity(DangBeiPayActivity.class, payScreen).create().get();
        shadowOf(Guobao.m_instance).receiveResult(payScreen,
                shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeping lets other threads progress, and each idle() then runs what they posted to the
        // main looper; the assert after the loop fails the test on time-out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Collects only the message text of entries logged with the Unity tag, in logging order.
     */
    private static List<String> unityLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
