/*
 * Robolectric tests of the APayment facades against a billing service that has no channel. Every
 * pay fails, and every refusal leaves a readable reason in APayLastError. Each test starts from an
 * unloaded service with the init flag cleared, and init waits for the asynchronous start. The
 * Billing helper marks orders paid, so the paid-state tests can read that state through both
 * facades.
 */
package com.belsanex.android.ahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belsanex.sdk.core.loader.Billing;
import com.belsanex.sdk.core.payment.APaymentResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class APaymentTest {
    private Context ctx;
    private final List<APaymentResult> results = new ArrayList<APaymentResult>();
    private final List<String> codes = new ArrayList<String>();

    /**
     * Static state outlives a single test, so a service loaded earlier would otherwise make calls
     * succeed that should refuse.
     */
    @Before
    public void reset() {
        Billing.unload();
        APayment.isInit = false;
        ctx = RuntimeEnvironment.getApplication();
    }

    private void init() throws InterruptedException {
        APayment.onInit(ctx);
        // onInit finishes in the background: at most 500 checks of 10 ms, about 5 seconds, before
        // the assert fails.
        for (int i = 0; i < 500 && !APayment.isInit; i++) {
            Thread.sleep(10);
        }
        assertTrue(APayment.isInit);
    }

    private void listenCodes() {
        // Joins the five values with spaces, so a null shows up as the text "null" in the expected
        // lines.
        APaymentCodeManager.setCodeListener(ctx, (apay_code, code, orderid, price, extra) ->
                codes.add(apay_code + " " + code + " " + orderid + " " + price + " " + extra));
    }

    @Test
    public void initOpensServiceAndRecordsTimes() throws Exception {
        init();
        SharedPreferences sp = ctx.getSharedPreferences("data_s", Context.MODE_PRIVATE);
        // onInit stores its start and end times in the "data_s" preferences, and the end is never
        // earlier than the start.
        assertTrue(sp.getLong("onInits", 0) > 0);
        assertTrue(sp.getLong("onInite", 0) >= sp.getLong("onInits", 0));
    }

    @Test
    public void payEndsUnpaidAndLastErrorTellsWhy() throws Exception {
        init();
        listenCodes();
        APayment.pay(ctx, "A1", results::add, new Handler(Looper.getMainLooper()), new HashMap());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(APaymentResult.Failure), results);
        // The listener got apay_code 1, code null, order id A1, price 0 and extra null.
        assertEquals(List.of("1 null A1 0 null"), codes);
        assertFalse(APayment.isPaid(ctx, "A1"));
        assertEquals("order A1 not paid: no billing channel", APayLastError.getLastError(ctx));
        assertEquals(1, APayLastError.getLastErrorCode(ctx));

        APayment.setPaid(ctx, "A1", true);
        APaymentUnity.setPaid(ctx, "A1", true);
        // setPaid is refused through both facades while there is no channel, so the order stays
        // unpaid.
        assertFalse(APayment.isPaid(ctx, "A1"));
        assertFalse(APaymentUnity.isPaid(ctx, "A1"));
        assertEquals("setPaid refused for order A1: no billing channel", APayLastError.getLastError(ctx));
    }

    @Test
    public void paidStateReadsThroughBothFacades() throws Exception {
        init();
        // An order that was never paid gives null after init, not "Failure".
        assertNull(APaymentUnity.getPayingResult(ctx, "U1"));
        APaymentUnity.pay(ctx, "U1", "B7", "gems", "600", "https://notify.example/");
        assertEquals("Failure", APaymentUnity.getPayingResult(ctx, "U1"));

        // Writes Success straight into the service's result map, which is the only way an order
        // becomes paid here.
        Billing.markPaid("U1");
        assertTrue(APayment.isPaid(ctx, "U1"));
        assertTrue(APaymentUnity.isPaid(ctx, "U1"));
        assertEquals("Success", APaymentUnity.getPayingResult(ctx, "U1"));
        // A paid order can be set back to unpaid; only setting it to paid was refused.
        APaymentUnity.setPaid(ctx, "U1", false);
        assertFalse(APayment.isPaid(ctx, "U1"));
    }

    @Test
    public void thirdPayTakesOrderAndReportsCodes() throws Exception {
        init();
        listenCodes();
        // pay returns true once it has accepted the order, even though the result that follows is
        // Failure.
        assertTrue(APaymentThird.pay(ctx, "P3", results::add, null));
        assertTrue(APaymentThird.pay(ctx, "P4", "power", results::add, null));
        APaymentUnity.pay(ctx, "U2", "B8", "gems", "600", null);
        assertEquals(List.of(APaymentResult.Failure, APaymentResult.Failure), results);
        // The third-party pays put the order id in the code position (with an empty extra when
        // none is given). Unity's pay puts B8 in the code slot, U2 as the order id, and 600 as the
        // price.
        assertEquals(List.of("1 P3 null 0 ", "1 P4 null 0 power", "1 B8 U2 600 null"), codes);
    }

    @Test
    public void loginKeepsUserId() throws Exception {
        init();
        assertEquals(0, APaymentUnity.getUserId(ctx));
        long id = APaymentLogin.login(ctx);
        assertNotEquals(0, id);
        // A second login returns the same non-zero id, and Unity reads it back.
        assertEquals(id, APaymentLogin.login(ctx));
        assertEquals(id, APaymentUnity.getUserId(ctx));
    }

    @Test
    public void extendedCallAndLifecycleReachService() throws Exception {
        init();
        assertNull(APaymentExtended.call(ctx, new byte[3]));
        assertEquals("extended call of 3 bytes: no extension", APayLastError.getLastError(ctx));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that only the two lifecycle calls below are counted in the log.
        ShadowLog.clear();
        APaymentLogin.onFirstActivityCreate(activity, null, activity);
        APaymentUnity.onExit(ctx);
        assertEquals(2, ShadowLog.getLogsForTag("AIdleService").size());
    }

    @Test
    public void beforeInitEveryCallRefuses() throws Exception {
        // The capacity of one makes add throw if a second Failure ever arrives.
        BlockingQueue<APaymentResult> failed = new ArrayBlockingQueue<APaymentResult>(1);
        APayment.pay(ctx, "A2", failed::add, null, null);
        assertEquals(APaymentResult.Failure, failed.poll(5, TimeUnit.SECONDS));
        // A null callback must not throw.
        APayment.pay(ctx, "A2", null, null, null);
        APayment.setPaid(ctx, "A2", true);
        APayment.onExit(ctx);
        assertFalse(APayment.isPaid(ctx, "A2"));
        assertFalse(APaymentUnity.isPaid(ctx, "A2"));
        // Before init the paying result is "0", where after init it would be null.
        assertEquals("0", APaymentUnity.getPayingResult(ctx, "A2"));
        assertEquals(0, APaymentLogin.login(ctx));
        assertEquals(0, APaymentUnity.getUserId(ctx));
        assertFalse(APaymentThird.pay(ctx, "P5", failed::add, null));
        assertNull(APaymentExtended.call(ctx, new byte[1]));
        listenCodes();
        assertTrue(failed.isEmpty());

        // No service is loaded yet: the last-error calls reach the loader directly and fail.
        assertTrue(APayLastError.getLastError(ctx).startsWith("java.lang.NullPointerException"));
        // Before init the error code is -1, where the no-channel pay gives 1.
        assertEquals(-1, APayLastError.getLastErrorCode(ctx));
    }
}
