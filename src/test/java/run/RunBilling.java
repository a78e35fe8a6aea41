/*
 * Runs the billing helper APayment as a game would. It starts init on a plain Activity and polls
 * the static isInit flag. It then pays the order named by the system property and prints the
 * results, isPaid and the last error. Pay results collect in a list through a callback given a
 * main-looper Handler.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belsanex.android.ahelper.APayLastError;
import com.belsanex.android.ahelper.APayment;
import com.belsanex.sdk.core.payment.APaymentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays the game's part for the billing helper: onInit, wait for init, then pay and isPaid for the
 * order given as -Dorder=..., and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class RunBilling {
    @Test
    public void run() throws Exception {
        String order = System.getProperty("order", "A1001");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        APayment.onInit(game);
        // Polls at most 1000 times at 10 ms, about 10 s, and goes on even if init never finished,
        // printing isInit=false.
        for (int i = 0; i < 1000 && !APayment.isInit; i++) {
            Thread.sleep(10);
        }
        System.out.println("onInit: isInit=" + APayment.isInit);
        List<APaymentResult> results = new ArrayList<APaymentResult>();
        APayment.pay(game, order, results::add, new Handler(Looper.getMainLooper()), new HashMap());
        // Runs whatever was posted to the main looper before the collected results are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("pay " + order + ": " + results);
        System.out.println("isPaid " + order + ": " + APayment.isPaid(game, order));
        System.out.println("last error: " + APayLastError.getLastErrorCode(game) + " " + APayLastError.getLastError(game));
    }
}
