/*
 * Checks ConfirmAddressView.validateInput on a Robolectric activity. Each call takes address, name
 * and phone in that order. While any field is empty it returns false and toasts one message for
 * the first empty field. With all three filled it returns true and shows no toast at all.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The delivery form's three field checks: address, then name, then phone; only the first empty one is told. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmAddressRulesTest {

	@Test
	public void fieldsAreCheckedInOrderAndOnlyTheFirstEmptyOneIsTold() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfirmAddressView form = new ConfirmAddressView(activity, "102", "充电宝", null, "real");

		assertFalse(form.validateInput("", "", ""));
		assertEquals("请填写地址信息！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.validateInput("北京市海淀区1号", "", "13800138000"));
		assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.validateInput("北京市海淀区1号", "张三", ""));
		assertEquals("请填写电话号码！", ShadowToast.getTextOfLatestToast());

		// The toast count is taken before the all-filled call, so the next assertion proves a
		// passing check adds no toast.
		int toasts = ShadowToast.shownToastCount();
		assertTrue(form.validateInput("北京市海淀区1号", "张三", "13800138000"));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
