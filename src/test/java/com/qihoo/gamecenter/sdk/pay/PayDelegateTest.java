/*
 * Drives PayDelegate.INSTANCE directly with a bare Activity and an Intent that carries a token, a
 * user id and a game order, and records what its PayListener hears. Every outcome goes through
 * done, which keeps the last result and order id and appends "RESULT message" to events. Starts
 * and results therefore alternate in events, so a test reads the answer of its second payment at
 * index 3. The requests run on worker threads, so pay starts a payment and then polls the main
 * looper through awaitResult. The singleton's sync lock is released before and after each test, so
 * a lock one test holds does not reach the next.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.pay.request.PayResultQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * PayDelegate's branches against the stand-in pay server (stubs/server, PayRoutes), which places
 * orders but never gets them paid. The seeded user of data/pay.json has a bound card b1 and the
 * mobile pay password 135790.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDelegateTest {

    /**
     * A fresh Activity from setUp, handed to every start call of the test.
     */
    private Activity activity;
    private Intent intent;
    /**
     * Never cleared within a test: with one start and one result per payment, index 1 holds the
     * first result, 3 the second and 5 the third.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Null until a result arrives; pay resets it so that awaitResult waits for the new answer and
     * not for the previous one.
     */
    private PayDelegate.PayResult lastResult;
    /**
     * Order id of the last result; the bank-card test feeds it back into its confirm call.
     */
    private String lastOrder;

    /**
     * onResultWithData appends " item " and the queried item's order id when an item came back,
     * which gives "order not paid item <orderId>".
     */
    private final PayDelegate.PayListener listener = new PayDelegate.PayListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onResult(PayDelegate.PayResult result, String orderId, String message) {
            done(result, orderId, message);
        }

        @Override
        public void onResultWithData(PayDelegate.PayResult result, String orderId, String message,
                                     PayResultQuery.PayResultItem item) {
            done(result, orderId, message + (item == null ? "" : " item " + item.getOrderId()));
        }
    };

    /**
     * The enum is joined with the message as the assertions expect, e.g. ORDER_FAILURE with "card
     * refused" gives "ORDER_FAILURE card refused".
     */
    private void done(PayDelegate.PayResult result, String orderId, String message) {
        lastResult = result;
        lastOrder = orderId;
        events.add(result + " " + message);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        intent = new Intent();
        intent.putExtra("access_token", "pay-test-token");
        intent.putExtra("qihoo_user_id", "10001");
        intent.putExtra("app_order_id", "game-1");
        // PayDelegate is a singleton, so a lock still held from an earlier test would make this
        // test's first start stop early.
        PayDelegate.INSTANCE.releaseSyncLock();
    }

    @After
    public void tearDown() {
        // nullListenerAndUnknownType... leaves the lock acquired; releasing it here keeps the next
        // test from inheriting it.
        PayDelegate.INSTANCE.releaseSyncLock();
    }

    /** Runs the main looper until the listener heard a result (the requests run on threads). */
    private void awaitResult() throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, about 10 s; the sleep gives the worker
        // threads time to post their replies, and idle runs them.
        for (int i = 0; i < 1000 && lastResult == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no pay result: " + events, lastResult != null);
    }

    private void pay(String type, String[] params, String... extras) throws InterruptedException {
        // Cleared first, otherwise awaitResult would return at once on the previous payment's
        // result.
        lastResult = null;
        PayDelegate.INSTANCE.start(activity, intent, new PayParams(type), params, listener, extras);
        awaitResult();
    }

    @Test
    public void nullListenerAndUnknownTypeAndPendingRequestStopEarly() {
        try {
            // The null listener is refused with IllegalArgumentException before onStart, so it
            // adds nothing to events.
            PayDelegate.INSTANCE.start(activity, intent, new PayParams("JCARD"), null, null);
            fail("a null listener must be refused");
        } catch (IllegalArgumentException expected) {
        }
        // The SMS type is not carried out: its listener hears onStart and no result, as the final
        // assertion shows.
        PayDelegate.INSTANCE.start(activity, intent, new PayParams("SMS"), null, listener);
        // With the lock held, the card payment hears onStart and then stops, so idling the looper
        // delivers no result.
        PayDelegate.INSTANCE.acquireSyncLock();
        PayDelegate.INSTANCE.start(activity, intent, new PayParams("JCARD"), new String[]{"12345678", "abcd1234", "1000"}, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, start]", events.toString());
    }

    @Test
    public void aCardPaymentRefusedWhileAnotherIsPendingLeavesItsResultToTheFirst() throws InterruptedException {
        String[] card = new String[]{"12345678", "abcd1234", "1000"};
        // The first payment takes the lock; the second, started while the first is pending, gets
        // only its own onStart and leaves lastResult to the first.
        PayDelegate.INSTANCE.start(activity, intent, new PayParams("JCARD"), card, listener);
        PayDelegate.INSTANCE.start(activity, intent, new PayParams("JCARD"), card, new PayDelegate.PayListener() {
            @Override
            public void onStart() {
                events.add("second start");
            }
        });
        awaitResult();
        assertEquals(PayDelegate.PayResult.FAILURE, lastResult);
        assertEquals("[start, second start]", events.subList(0, 2).toString());
    }

    @Test
    public void cardOrderIsPlacedThenQueriedAndStaysUnpaid() throws InterruptedException {
        // The type is given in lower case and the number with its space removed; the order is
        // placed, then queried, and it stays unpaid.
        pay("jcard", new String[]{"1234 5678".replace(" ", ""), "abcd1234", "1000"});
        assertEquals(PayDelegate.PayResult.FAILURE, lastResult);
        assertTrue(events.get(1), events.get(1).startsWith("FAILURE order not paid item " + lastOrder));
    }

    @Test
    public void refusedCardIsAnOrderFailureAndBadTokenAFailure() throws InterruptedException {
        // A three-digit card number is refused by the server, which gives ORDER_FAILURE and not
        // FAILURE.
        pay("MOBILE_CARD", new String[]{"123", "abcd1234", "1000"});
        assertEquals("ORDER_FAILURE card refused", events.get(1));
        intent.putExtra("access_token", "unknown-token");
        pay("JCARD", new String[]{"12345678", "abcd1234", "1000"});
        assertEquals("FAILURE access token invalid", events.get(3));
    }

    @Test
    public void bankCardNeedsPasswordAndSmsThenAWrongCodeIsRefused() throws InterruptedException {
        // The bank pay takes a 17-slot array; only slot 0 (the bound card b1) and slot 5 (amount
        // 1000) are filled, the rest stay null.
        String[] order = new String[17];
        order[0] = "b1";
        order[5] = "1000";
        pay("BANK_QUICKPAY", order);
        assertEquals(PayDelegate.PayResult.PWD_AND_SMS_NEEDED, lastResult);
        // extras sits on the enum constant, so it holds what the last PWD_AND_SMS_NEEDED answer
        // stored.
        assertEquals("true", PayDelegate.PayResult.PWD_AND_SMS_NEEDED.extras.get("has_send_sms"));
        assertEquals("6", PayDelegate.PayResult.PWD_AND_SMS_NEEDED.extras.get("smscodelen"));
        assertEquals("60", PayDelegate.PayResult.PWD_AND_SMS_NEEDED.extras.get("interval"));

        // The extra "do_pay_confirm" picks the confirm step for the placed order, with the right
        // password 135790 and a wrong code, so only the SMS code fails.
        pay("BANK_QUICKPAY", new String[]{lastOrder, "000000x", "135790", null}, "do_pay_confirm");
        assertEquals("VERIFY_INCORRECT wrong SMS code", events.get(3));

        // The same array with a card id that the user has not bound.
        order[0] = "not-my-card";
        pay("BANK_QUICKPAY", order);
        assertEquals("FAILURE card not bound", events.get(5));
    }
}
