/*
 * Builds PayAmountSelectorGrid on the application context and reads getSelectedAmount after taps
 * and typing. A preset tag is taken as it is, so "3000" gives 3000, while the EditText tagged
 * "other" gives its typed yuan times 100, so "25" gives 2500.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recharge amount: a preset is taken in fen as it is, a typed amount is whole yuan. */
@RunWith(RobolectricTestRunner.class)
public class PayAmountSelectorGridTest {

    @Test
    public void presetAndTypedAmountsInFen() {
        PayAmountSelectorGrid grid = new PayAmountSelectorGrid(RuntimeEnvironment.getApplication());
        grid.setUnit("元");
        grid.setPayAmountDataArray(new String[]{"1000", "3000", "5000", "其他"});
        // setPayAmountDataArray preselects the first preset, 1000, before any tap.
        assertEquals(1000, grid.getSelectedAmount());
        grid.findViewWithTag("3000").performClick();
        assertEquals(3000, grid.getSelectedAmount());
        EditText other = (EditText) grid.findViewWithTag("other");
        other.performClick();
        // Choosing the typed amount with nothing typed gives 0.
        assertEquals(0, grid.getSelectedAmount());
        other.setText("25");
        assertEquals(2500, grid.getSelectedAmount());
        assertEquals("other", grid.getSelectedValue());
    }

    @Test
    public void aTapSelectsWhenNoAmountWasPreselected() {
        PayAmountSelectorGrid grid = new PayAmountSelectorGrid(RuntimeEnvironment.getApplication());
        grid.setUnit("元");
        // Built with a null second argument, the grid starts with nothing preselected; the first
        // tap still selects.
        grid.setDataArray(new String[]{"1000", "3000", "5000", "其他"}, null, 3);
        grid.findViewWithTag("3000").performClick();
        assertEquals(3000, grid.getSelectedAmount());
        EditText other = (EditText) grid.findViewWithTag("other");
        other.performClick();
        other.setText("25");
        assertEquals(2500, grid.getSelectedAmount());
    }
}
