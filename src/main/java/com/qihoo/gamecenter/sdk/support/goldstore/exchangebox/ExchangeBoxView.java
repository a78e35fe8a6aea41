/*
 * Draws a result dialog as a card centred over a dimmed full-size backdrop. The constructor stores
 * the view type, gift name and gift code before initView builds the children, because every
 * builder reads those fields. createRootLayout stacks a message, then a gift-code row for
 * VIEW_TYPE_GIFT or a coin hint for VIEW_TYPE_360_GOLD, and then a two-button row. The button
 * labels and actions depend on whether the type is VIEW_TYPE_GOLD_ERROR. Each builder returns null
 * when there is no context, and the caller skips null children. Clicks on the backdrop finish the
 * hosting activity, and clicks on the card are absorbed.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangebox;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ExchangeBoxView extends FrameLayout {

    /**
     * VIEW_TYPE_REAL adds no extra row; its card has only the success message and the buttons.
     */
    public enum ViewType {
        VIEW_TYPE_GIFT, // 礼包
        VIEW_TYPE_360_GOLD, // 360币
        VIEW_TYPE_REAL, // 实物
        VIEW_TYPE_GOLD_ERROR // 金币不足
    }

    /**
     * Used as is by the one-argument constructor, which leaves giftName and giftCode null.
     */
    private ViewType viewType = ViewType.VIEW_TYPE_GOLD_ERROR;

    private String giftName;
    private String giftCode;

    public ExchangeBoxView(Context context) {
        super(context);
        initView();
    }

    public ExchangeBoxView(Context context, ViewType viewType, String giftName, String giftCode) {
        super(context);
        this.viewType = viewType;
        this.giftName = giftName;
        this.giftCode = giftCode;
        initView();
    }

    protected void initView() {
        // ARGB 0x40000000 is black at alpha 0x40 out of 0xff (about 25%), which dims whatever lies
        // behind the card.
        setBackgroundColor(0x40000000);

        View rootView = createRootLayout();
        if (rootView != null) {
            addView(rootView);
        }

        // Called even when rootView is null; bindClickListeners then attaches nothing.
        bindClickListeners(rootView);
    }

    protected void bindClickListeners(View rootView) {
        final Context context = getContext();
        if (context != null && rootView != null) {
            // Finishing only happens when the context is an Activity; with any other context a
            // backdrop click does nothing.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });

            // Swallow clicks on the dialog itself so they don't close the activity
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    protected View createRootLayout() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        // Full width minus 10dp on each side, with wrapped height, centred vertically inside the
        // FrameLayout.
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayoutParams.setMargins(DisplayUtils.dipToPx(context, 10),
                0,
                DisplayUtils.dipToPx(context, 10),
                0);
        rootLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        PayResources.getInstance(context).applyDrawable(rootLayout, 12583051);

        View messageView = createMessageView();
        if (messageView != null) {
            rootLayout.addView(messageView);
        }

        // The child order is fixed: message, then the optional type-specific row, then buttons.
        // VIEW_TYPE_REAL and VIEW_TYPE_GOLD_ERROR skip the middle row.
        if (viewType == ViewType.VIEW_TYPE_GIFT) {
            // 礼包
            View giftCodeRow = createGiftCodeRow();
            if (giftCodeRow != null) {
                rootLayout.addView(giftCodeRow);
            }
        } else if (viewType == ViewType.VIEW_TYPE_360_GOLD) {
            // 360币
            View coinHintView = createCoinHintView();
            if (coinHintView != null) {
                rootLayout.addView(coinHintView);
            }
        }

        View buttonRow = createButtonRow();
        if (buttonRow != null) {
            rootLayout.addView(buttonRow);
        }

        return rootLayout;
    }

    protected View createMessageView() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewParams.topMargin = DisplayUtils.dipToPx(context, 26);
        textViewParams.leftMargin = DisplayUtils.dipToPx(context, 15);
        textViewParams.rightMargin = DisplayUtils.dipToPx(context, 15);

        TextView messageView = new TextView(context);
        messageView.setLayoutParams(textViewParams);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 18));
        messageView.setTextColor(0xff333333);
        // Every non-error type shares the success text with giftName appended; if giftName is
        // null, Java string concatenation shows the literal "null".
        if (viewType == ViewType.VIEW_TYPE_GOLD_ERROR) {
            messageView.setText("亲爱的玩家你好，你的金币余额\n不足，快去赢取金币吧！");
        } else {
            messageView.setText("玩家你好，\n恭喜你成功兑换：" + giftName);
        }

        return messageView;
    }

    protected View createCoinHintView() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        // Uses the same side margins as the message, so the hint lines up under it.
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewParams.topMargin = DisplayUtils.dipToPx(context, 24);
        textViewParams.leftMargin = DisplayUtils.dipToPx(context, 15);
        textViewParams.rightMargin = DisplayUtils.dipToPx(context, 15);

        TextView messageView = new TextView(context);
        messageView.setLayoutParams(textViewParams);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        messageView.setTextColor(0xff666666);
        messageView.setText("360币将于10分钟内打入您的个人账户");

        return messageView;
    }

    protected View createGiftCodeRow() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        // The row has a fixed 35dp height; its children use MATCH_PARENT height to fill it.
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 35));
        rowLayoutParams.topMargin = DisplayUtils.dipToPx(context, 13);
        rowLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 15);
        rowLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 15);

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(rowLayoutParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams hintTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintTextParams.gravity = Gravity.CENTER;
        TextView hintTextView = new TextView(context);
        hintTextView.setLayoutParams(hintTextParams);
        hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        hintTextView.setTextColor(0xff666666);
        hintTextView.setText("礼包码");
        rowLayout.addView(hintTextView);

        // A width of 0 with weight 1 lets the code field take whatever width is left after the
        // label and the fixed 80dp copy button.
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        textViewParams.weight = 1;
        textViewParams.leftMargin = DisplayUtils.dipToPx(context, 5);

        TextView codeView = new TextView(context);
        codeView.setLayoutParams(textViewParams);
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        codeView.setTextColor(0xff666666);
        codeView.setText(giftCode);
        codeView.setGravity(Gravity.CENTER_VERTICAL);
        PayResources.getInstance(context).applyDrawable(codeView, 12583052);
        // Only the left padding is set, which keeps the code text 5dp off the field's edge.
        codeView.setPadding(DisplayUtils.dipToPx(context, 5), 0, 0, 0);

        rowLayout.addView(codeView);

        LinearLayout.LayoutParams copyButtonParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 80), LayoutParams.MATCH_PARENT);
        copyButtonParams.leftMargin = DisplayUtils.dipToPx(context, 5);

        TextView copyButton = new TextView(context);
        copyButton.setLayoutParams(copyButtonParams);
        copyButton.setGravity(Gravity.CENTER);
        copyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        copyButton.setTextColor(0xffffffff);
        copyButton.setText("复制");
        PayResources.getInstance(context).applyDrawable(copyButton, 12583058, 12583059, 12583058);
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportLog.info("ExchangeBoxView", "textviewCopyButton click");
                // Copying needs an Activity context; otherwise the click is only logged.
                if (context instanceof Activity) {
                    ClipboardUtils.copyText((Activity) context, giftCode);
                    ToastUtil.show(context, "已经将礼包码复制到剪切板");
                }
            }
        });

        rowLayout.addView(copyButton);

        return rowLayout;
    }

    protected View createButtonRow() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        // The 25dp bottom margin is the card's only bottom spacing, because the card itself wraps
        // its content.
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 40));
        rowLayoutParams.topMargin = DisplayUtils.dipToPx(context, 24);
        rowLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 15);
        rowLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 15);
        rowLayoutParams.bottomMargin = DisplayUtils.dipToPx(context, 25);

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(rowLayoutParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Both buttons have weight 1 and width 0, so they split the row equally after button2's
        // 10dp left margin.
        LinearLayout.LayoutParams buttonParams1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        buttonParams1.weight = 1;

        TextView button1 = new TextView(context);
        button1.setLayoutParams(buttonParams1);
        // Error view: "返回" (back) here and "赢取金币" (earn gold) on button2; any other type: "兑换记录"
        // (exchange records) here and "关闭" (close) on button2.
        button1.setText(viewType == ViewType.VIEW_TYPE_GOLD_ERROR ? "返回" : "兑换记录");

        button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        button1.setTextColor(0xff666666);
        PayResources.getInstance(context).applyDrawable(button1, 12583070, 12583071, 12583070);
        button1.setGravity(Gravity.CENTER);

        rowLayout.addView(button1);


        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewType is read when the click happens, not when the listener is built.
                if (viewType == ViewType.VIEW_TYPE_GOLD_ERROR) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    // The records screen is opened before this activity is finished; a
                    // non-Activity context opens it without finishing anything.
                    AppStoreHelper.openExchangeRecord(context);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });

        LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        buttonParams2.weight = 1;
        buttonParams2.leftMargin = DisplayUtils.dipToPx(context, 10);


        TextView button2 = new TextView(context);
        button2.setLayoutParams(buttonParams2);
        button2.setText(viewType == ViewType.VIEW_TYPE_GOLD_ERROR ? "赢取金币" : "关闭");
        button2.setGravity(Gravity.CENTER);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
        button2.setTextColor(0xffffffff);
        PayResources.getInstance(context).applyDrawable(button2, 12583058, 12583059, 12583058);

        rowLayout.addView(button2);

        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches finish an Activity context; only the error view first opens the
                // earn-gold screen.
                if (viewType == ViewType.VIEW_TYPE_GOLD_ERROR) {
                    AppStoreHelper.openEarnGold(context);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }

            }
        });

        return rowLayout;
    }

}
