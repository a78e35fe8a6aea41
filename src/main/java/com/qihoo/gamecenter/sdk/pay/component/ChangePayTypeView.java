/*
 * Keeps the card list, the selected index, the coin check and the two amounts as state, and
 * redraws every row from them whenever a setter changes one. So only the last values count, not
 * the order of the setter calls. The check mark goes either to the coin row or to the selected
 * card, never to both. A tap is reported to the listener set at that moment; with none set, a tap
 * does nothing.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.pay.model.PayCardItem;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

import java.util.ArrayList;

/**
 * The float's choice of pay method: each bound card (65295 with its index), the platform-coin
 * balance (65295 with -2, only when it covers the amount) and other pay types (65286).
 */
public class ChangePayTypeView extends LinearLayout {

    public static final int TYPE_FLOAT = 1;

    private final Activity activity;
    private ArrayList cards = new ArrayList();
    /**
     * -1 marks no card row; the index also stays as it is when setBoundCardList gets a null card.
     */
    private int selected = -1;
    private boolean biChecked;
    private long balance;
    private long need;
    private PayCallback listener;

    public ChangePayTypeView(Activity activity, Intent intent, int type) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
    }

    public void setStyle(int style) {
        // The style is not stored; the call only redraws.
        rebuild();
    }

    public void setBoundCardList(ArrayList list, PayCardItem selectedCard) {
        cards = list == null ? new ArrayList() : list;
        // A card that is not in the new list gives indexOf -1, so no card row is checked. A null
        // card keeps the old index, which may then point at a different card of the new list.
        selected = selectedCard == null ? selected : cards.indexOf(selectedCard);
        rebuild();
    }

    public void setOnSelected(int index) {
        selected = index;
        rebuild();
    }

    public void setPayListener(PayCallback listener) {
        this.listener = listener;
    }

    public void setQihooBiChecked(boolean checked) {
        biChecked = checked;
        rebuild();
    }

    public void setQihooBalance(long balance, long need) {
        this.balance = balance;
        this.need = need;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < cards.size(); i++) {
            PayCardItem card = (PayCardItem) cards.get(i);
            // The cast expects every element to be a PayCardItem. A card row is checked only while
            // the coin row is not.
            addRow(card.getBankName() + " " + card.getCardTypeName() + " " + card.getCardNo(),
                    !biChecked && i == selected, true, 65295, i);
        }
        // The balance is divided by 100 with integer division, so 12345 shows as 123元. The row is
        // disabled while the balance is below need, e.g. 12345 against 20000.
        addRow("360币余额：" + balance / 100 + "元", biChecked, balance >= need, 65295, -2);
        addRow("其它支付方式", false, true, 65286, null);
    }

    private void addRow(String text, boolean checked, boolean enabled, final int code, final Integer index) {
        Button row = new Button(activity);
        row.setText(checked ? "✓ " + text : text);
        row.setEnabled(enabled);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A null index selects the two-argument call, so the other-types row passes no
                    // extra argument.
                    if (index == null) {
                        listener.onCallback(code, v);
                    } else {
                        listener.onCallback(code, v, index);
                    }
                }
            }
        });
        addView(row);
    }
}
