/*
 * Runs PayPwdVerifyLauncher and LimitSetTask for user 10001 and collects every answer in one list.
 * Each verify adds its PayResult and then its third argument, and each limit call adds whether it
 * succeeded. await polls the main looper until the list holds the given count, so the positions
 * are fixed: 0 and 1 come from the wrong password, 2 and 3 from the right one (3 is its token), 4
 * from the forged token and 5 from the real one.
 */
package com.qihoo.gamecenter.sdk.pay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.LimitSetTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The small no-password limit rests on the verified mobile pay password: a wrong password is
 * refused, the right one gives a token, and only that token sets the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPwdVerifyLauncherTest {

    private final List<Object> results = new ArrayList<Object>();

    /**
     * At most 1000 rounds of idle plus a 10 ms sleep; it fails with the list printed when too few
     * answers came.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("results: " + results, results.size() >= count);
    }

    private void verify(Activity activity, String pwd) {
        Intent intent = new Intent();
        intent.putExtra("access_token", "pay-test-token");
        intent.putExtra("qihoo_user_id", "10001");
        // pay_pwd carries the password to be checked.
        intent.putExtra("pay_pwd", pwd);
        new PayPwdVerifyLauncher(activity).launch(intent, new PayDelegate.PayListener() {
            @Override
            public void onResult(PayDelegate.PayResult result, String message, String extra) {
                results.add(result);
                results.add(extra);
            }
        });
    }

    private void setLimit(Activity activity, String pwdToken) {
        new LimitSetTask(activity, new AsyncCallbacks.Callback<LimitSetTask.PwdLimitResult>() {
            @Override
            public void onResult(int code, String msg, LimitSetTask.PwdLimitResult result) {
                results.add(result.isSuccess());
            }
        }).execute("10001", "pay-test-token", "20000", "Y", pwdToken);
    }

    @Test
    public void wrongPasswordIsRefusedAndOnlyTheVerifiedTokenSetsTheLimit() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        verify(activity, "000000");
        await(2);
        assertEquals(PayDelegate.PayResult.MOBILE_PAY_PWD_ERROR, results.get(0));
        verify(activity, "135790");
        await(4);
        assertEquals(PayDelegate.PayResult.VERIFY_MOBILE_PAY_PWD_SUCCESS, results.get(2));
        setLimit(activity, "forged");
        await(5);
        assertEquals(false, results.get(4));
        // The token from the successful verify, at index 3.
        setLimit(activity, (String) results.get(3));
        await(6);
        assertEquals(true, results.get(5));
    }
}
