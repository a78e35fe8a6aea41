/*
 * check fills PayCardInfoInputor's number and password and returns the message part (second) of
 * the Pair from validate, or null when both pass; the cases show that the number is checked first.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card form's checks, in their order: number first, then password. */
@RunWith(RobolectricTestRunner.class)
public class PayCardInfoInputorTest {

    private String check(String number, String password) {
        PayCardInfoInputor form = new PayCardInfoInputor(RuntimeEnvironment.getApplication(), true);
        form.buildInputs(65281);
        form.setValue(PayCardInfoInputor.CARD_NUMBER_ID, number);
        form.setValue(PayCardInfoInputor.PASSWORD_ID, password);
        Pair error = form.validate();
        return error == null ? null : (String) error.second;
    }

    @Test
    public void numberThenPasswordAreChecked() {
        // Spaces are removed from the number before its length is checked: "1234 567" leaves seven
        // digits and is refused, while "1234 5678" leaves eight and passes.
        assertEquals("reinput_card_num", check("   ", "abcd1234"));
        assertEquals("error_card_num", check("1234 567", "abcd1234"));
        assertEquals("reinput_card_password", check("1234 5678", ""));
        assertEquals("error_card_password", check("12345678", "abc 123"));
        // Spaces are dropped from the password too, since "ABCD 1234" passes; "abc 123" therefore
        // fails on "abc123" and not on its space, while a hyphen gets its own message.
        assertEquals("密码只能为数字和字母", check("12345678", "abcd-1234"));
        assertNull(check("1234 5678", "ABCD 1234"));
    }
}
