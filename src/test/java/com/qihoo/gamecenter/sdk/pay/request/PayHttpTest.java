/*
 * Calls PayHttp with the balance path and checks the decrypted JSON replies. A known token gets
 * errno 0 and balance 50, an unknown token gets errno 4010201, and an unknown path makes the call
 * return null instead of a reply object.
 */
package com.qihoo.gamecenter.sdk.pay.request;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed, encrypted request to the stand-in pay server and its decrypted reply. */
@RunWith(RobolectricTestRunner.class)
public class PayHttpTest {

    @Test
    public void signedRequestRoundTrip() {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject reply = PayHttp.call(ctx, "balance", "access_token", "pay-test-token");
        // The -1 default in optInt makes a reply with no errno fail here, instead of passing as 0.
        assertEquals(0, reply.optInt("errno", -1));
        assertEquals(50, reply.optLong("balance"));
        reply = PayHttp.call(ctx, "balance", "access_token", "unknown-token");
        assertEquals(4010201, reply.optInt("errno"));
        assertEquals(null, PayHttp.call(ctx, "no/such/path", "access_token", "pay-test-token"));
    }
}
