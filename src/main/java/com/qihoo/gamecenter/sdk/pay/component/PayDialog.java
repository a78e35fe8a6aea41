/*
 * Builds a payment pop-up on Android's Dialog by stacking an optional header, a divider, one
 * content view and a bar of up to two buttons in a vertical LinearLayout, which setContentView
 * rebuilds on every call. initViews must run first, because it creates the divider and the button
 * bar. Until it has run, the header, button and content setters throw IllegalArgumentException. A
 * static reference tracks the dialog last shown: show dismisses a different one that is still
 * showing, and dismiss or detaching clears the reference. Button clicks run the caller's listener
 * and then dismiss the dialog while the bar is visible.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PayDialog extends Dialog {

    /**
     * Shared by all instances, so only one dialog is tracked at a time. It is set only after
     * super.show() succeeds and is cleared when that same dialog is dismissed or detached.
     */
    private static PayDialog currentDialog = null;

    protected Context context;
    protected PayResources themeHelper;
    protected PayDialogHeader header;
    protected PayDialogButton buttons;
    protected LinearLayout rootLayout;
    /**
     * Pixel spacing from 15 dip, from which the header, divider margins, content and bar padding
     * are derived. For example, if dipToPx gives 30, the header and content get 15 above and below
     * and the single-button bar gets 20 at the bottom.
     */
    protected int padding;
    protected View contentView;
    /**
     * When true, setContentView gives the header vertical half-padding and puts a divider under
     * it. Nothing in this class sets it false; subclasses can.
     */
    protected boolean headerSpacing = true;
    protected View divider;
    /**
     * Read only by the secondary button's click handler. A false value skips one dismissal, after
     * which the handler sets it back to true.
     */
    private boolean dismissOnClick = true;
    /**
     * Reports the result of the latest show call: true if super.show() threw, false once a show
     * succeeds.
     */
    private boolean showFailed = false;

    /**
     * Window features must be requested before content is set, and setContentView does that later.
     * The root layout gets its default minimum size and themed background here, but it reaches the
     * window only through setContentView.
     */
    public PayDialog(Context context) {
        super(context);
        this.context = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        themeHelper = PayResources.getInstance(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        padding = DisplayUtils.dipToPx(this.context, 15);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setDefaultSize(true);
        setBackgroundRes(0xC000009F);
    }

    public static PayDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * 创建布局参数
     *
     * @param width  - 宽度
     * @param height - 高度
     * @param weight - 线性布局权重
     * @return 返回创建的布局参数
     */
    protected LinearLayout.LayoutParams createWeightedParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    /**
     * 设置背景
     *
     * @param id - 背景图片id
     */
    public void setBackgroundRes(int id) {
        // The id is resolved by the shared PayResources instance, and the resulting drawable
        // replaces the root layout's background.
        setRootBackground(themeHelper.getDrawable(id));
    }

    public void setMinimumSize(int minWidth, int minHeight) {
        rootLayout.setMinimumWidth(minWidth);
        rootLayout.setMinimumHeight(minHeight);
    }

    /**
     * Does nothing until setContentView has stored a content view. A later setContentView with a
     * header or visible buttons sets new padding on its view.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        if (contentView != null) {
            contentView.setPadding(left, top, right, bottom);
        }
    }

    public void setRootBackground(Drawable drawable) {
        rootLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Goes through this class's setContentView, so width and height size the root layout in the
     * window. The view itself still gets full width and weight 1.
     */
    public void setContentViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        setContentView(view, params);
    }

    /**
     * Puts the view straight into the window, skipping the header, divider and button assembly
     * that setContentView performs.
     */
    protected void applyContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Empty text returns without even checking that initViews has run. Otherwise the bar is shown
     * and the primary button is restyled.
     */
    public void setPrimaryText(CharSequence text, int color) {
        if (!TextUtils.isEmpty(text)) {
            if (buttons == null) {
                throw new IllegalArgumentException("@PayDialog: " +
                        "在设置按钮之前，必须先调用 initialize(int) 方法!");
            }
            buttons.setVisibility(View.VISIBLE);
            buttons.setPrimaryText(text, color);
        }
    }

    /**
     * With null params the root is sized to wrap its width and match its parent's height. The text
     * view arrives wrapped in a ScrollView.
     */
    public void setTextContentView(CharSequence text, int gravity, ViewGroup.LayoutParams params) {
        View contentView = createTextView(text, gravity);
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(contentView, params);
    }

    /**
     * The divider stands in for the initViews check, since initViews creates it together with the
     * button bar.
     */
    public void setHeader(CharSequence text, int drawableId, boolean showLeft, boolean showRight) {
        if (divider == null) {
            throw new IllegalArgumentException("@PayDialog: " +
                    "在设置标题之前，必须先调用 initialize(int) 方法!");
        }
        // The first call creates the header, puts it at index 0 of the root and shows the divider.
        // Later calls empty the header and rebuild its views in place. setContentView adds the
        // header again after clearing the root, so either call order ends with the header on top.
        if (header == null) {
            header = new PayDialogHeader(context);
            rootLayout.addView(header, 0, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            divider.setVisibility(View.VISIBLE);
        } else {
            header.removeAllViews();
        }
        header.createViews();
        header.setTitleText(text, drawableId);
        header.setIconsVisible(showLeft, showRight);
    }

    /**
     * 设置主按钮
     *
     * @param text     按钮文本
     * @param listener 点击事件
     */
    public void setPrimaryButton(CharSequence text, final View.OnClickListener listener,
                                 int... backgroundIds) {
        // Empty text with a null listener leaves the bar untouched. Such a call therefore never
        // removes a primary button that was already added.
        if (!TextUtils.isEmpty(text) || listener != null) {
            if (buttons == null) {
                throw new IllegalArgumentException("@PayDialog: " +
                        "在设置按钮之前，必须先调用 initialize(int) 方法!");
            }
            buttons.setVisibility(View.VISIBLE);
            buttons.setPrimaryButton(text, listener, backgroundIds);
        }
    }

    /**
     * 设置内容
     *
     * @param message - 内容
     * @param params  - LayoutParams
     */
    public void setMessage(CharSequence message, ViewGroup.LayoutParams params) {
        setTextContentView(message, Gravity.TOP | Gravity.LEFT, params);
    }

    public void setHeaderTitle(CharSequence text, boolean showRight) {
        setHeader(text, 0, false, showRight);
    }

    public void setHeaderTitleWithClose(CharSequence text, boolean showLeft, boolean showRight) {
        setHeader(text, 0, showLeft, showRight);
    }

    /**
     * The default minimum is 310 by 190 dip on the root layout. Passing false lowers it to zero,
     * so the dialog can shrink to its content.
     */
    public void setDefaultSize(boolean isDefault) {
        if (isDefault) {
            setMinimumSize(DisplayUtils.dipToPx(context, 310),
                    DisplayUtils.dipToPx(context, 190));
        } else {
            setMinimumSize(0, 0);
        }
    }

    @Override
    @Deprecated
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // All content must pass through setContentView, which rebuilds the root around it.
        throw new IllegalArgumentException("@PayDialog: " +
                "该方法禁止使用，请用setContentView方法设置内容");
    }

    /**
     * Returns the ScrollView rather than the TextView, so long text scrolls inside the dialog. The
     * text keeps a minimum height of 84 dip and 20 dip of side padding.
     */
    public View createTextView(CharSequence text, int gravity) {
        TextView textView = new TextView(context);
        textView.setPadding(DisplayUtils.dipToPx(context, 20), 0, DisplayUtils.dipToPx(context, 20), 0);
        textView.setText(text);
        textView.setGravity(gravity);
        textView.setMinimumHeight(DisplayUtils.dipToPx(context, 84));
        textView.setTextColor(0xFF333333);
        textView.setLineSpacing(DisplayUtils.dipToPx(context, 4), 1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 14.0f));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
        scrollView.addView(textView);
        return scrollView;
    }

    protected LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        // Weight 0 means the view takes only its measured size in the root's vertical layout.
        return createWeightedParams(width, height, 0);
    }

    public void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setSecondaryButton(CharSequence text, View.OnClickListener listener,
                                   int... backgroundIds) {
        if (buttons == null) {
            throw new IllegalArgumentException("@PayDialog: " +
                    "在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        // Unlike the primary setter, empty text without a listener still makes the bar visible.
        // The inner call then only removes the secondary button.
        buttons.setVisibility(View.VISIBLE);
        buttons.setSecondaryButton(text, listener, backgroundIds);
    }

    /**
     * 设置点击按钮后是否隐藏弹框
     *
     * @param dismiss true隐藏，false不隐藏
     */
    public void setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
    }

    public boolean isShowFailed() {
        return showFailed;
    }

    /**
     * 初始化视图
     */
    public void initViews(int mode) {
        divider = new View(context);
        themeHelper.applyDrawable(divider, 0xC00000AA);
        divider.setVisibility(View.GONE);
        buttons = new PayDialogButton(context);
        buttons.setVisibility(View.GONE);
        buttons.createButtons();
    }

    /**
     * Words for the buttons whose label is blank (their texts are in the resource pack, which the
     * project doesn't hold), each saying what its listener does. A labelled button keeps its label.
     */
    public void setButtonWords(CharSequence primary, CharSequence secondary) {
        // Reads the button's current text, which the setters overwrite with the text they are
        // given. The buttons field must exist, so initViews has to have run.
        if (TextUtils.isEmpty(buttons.primaryButton.getText())) {
            buttons.primaryButton.setText(primary);
        }
        if (TextUtils.isEmpty(buttons.secondaryButton.getText())) {
            buttons.secondaryButton.setText(secondary);
        }
    }

    public void setSecondaryEnabled(boolean enabled) {
        if (buttons == null) {
            throw new IllegalArgumentException("@PayDialog: " +
                    "在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        // Only changes the enabled state. The button stays in the bar, or stays out of it, as
        // before.
        buttons.secondaryButton.setEnabled(enabled);
    }

    @Override
    public void dismiss() {
        // Errors from super.dismiss() are logged and swallowed, and the static reference to this
        // dialog is cleared either way so a stale dialog is not kept.
        try {
            super.dismiss();
        } catch (Exception e) {
            PayLogger.error("PayDialog", e.toString());
        }
        // The check stops the dismissal of an older dialog from clearing the reference to a newer
        // one.
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also clears the reference when the window is removed without a dismiss call, so the
        // static field does not keep this dialog.
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    @Override
    public void setContentView(View view) {
        // Null params make setContentView size the root to match the width and wrap the height.
        setContentView(view, null);
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams rootLp) {
        // Clearing the root first also detaches the old button bar, which is added again below.
        // Without this, addView would be given a view that already has a parent.
        rootLayout.removeAllViews();
        boolean hasHeader = header != null;
        if (hasHeader) {
            // 设置头部内边距
            header.setPadding(padding, headerSpacing ? padding / 2 : 0,
                    padding, headerSpacing ? padding / 2 : 0);
            rootLayout.addView(header, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (divider == null) {
            throw new IllegalArgumentException("@PayDialog: " +
                    "在设置内容之前，必须先调用 initialize(int) 方法!");
        }
        // 有头部且需要间距时，在头部下方加分隔线
        if (hasHeader && headerSpacing) {
            LinearLayout.LayoutParams lp = createLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // The divider is one pixel high, with half-padding above it and full padding at each
            // side. For example, padding 30 gives a top margin of 15 and side margins of 30.
            lp.topMargin = padding / 2;
            lp.leftMargin = lp.rightMargin = padding;
            divider.setVisibility(View.VISIBLE);
            rootLayout.addView(divider, lp);
        }
        if (rootLp == null) {
            rootLp = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Content padding is applied only when a header or a visible bar exists. The sides always
        // get full padding, and top and bottom get half-padding only with a header. With padding
        // 30 that gives (30,15,30,15) with a header, (30,0,30,0) with buttons only, and no change
        // when there is neither.
        if (hasHeader || buttons.isButtonVisible()) {
            contentView.setPadding(padding, hasHeader ? padding / 2 : 0,
                    padding, hasHeader ? padding / 2 : 0);
        }
        this.contentView = contentView;
        // Weight 1 lets the content take whatever height is left between the header and the bar,
        // which is added last.
        rootLayout.addView(contentView, createWeightedParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        rootLayout.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The root layout, not the content view, goes into the window with rootLp.
        super.setContentView(rootLayout, rootLp);
    }

    @Override
    @Deprecated
    public void setTitle(int titleId) {
        throw new IllegalArgumentException("@PayDialog: " +
                "该方法禁止使用，请用 setTitle(CharSequence)");
    }

    @Override
    public void setTitle(CharSequence title) {
        // Gives a header with both icons hidden. It needs initViews first, as setHeader does.
        setHeaderTitleWithClose(title, false, false);
    }

    /**
     * 显示弹窗
     */
    @Override
    public void show() {
        // Errors from dismissing the other dialog are logged and ignored, so this dialog still
        // tries to show.
        try {
            // Only a different dialog that is still showing is dismissed. Calling show again on
            // this one leaves it open.
            if (currentDialog != null && currentDialog != this && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {
            PayLogger.error("PayDialog", e.toString());
        }
        try {
            // An exception from super.show() is caught, so callers must read isShowFailed. In that
            // case currentDialog is not pointed at this dialog.
            super.show();
            showFailed = false;
            currentDialog = this;
        } catch (Exception e) {
            showFailed = true;
            PayLogger.error("PayDialog", e.toString());
        }
    }

    /**
     * A horizontal bar that holds up to two buttons. Whether a button is present depends only on
     * its being a child, so getChildCount drives the layout. createButtons must run before any
     * setter, because the setters use the buttons and their params.
     */
    protected class PayDialogButton extends LinearLayout {
        private Button primaryButton;
        private Button secondaryButton;

        private LayoutParams primaryParams;
        private LayoutParams secondaryParams;

        private PayDialogButton(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setPadding(0, 0, 0, 0);
        }

        private void setPrimaryText(CharSequence text, int color) {
            // The outer method has already rejected empty text, so the button is added back with a
            // listener that only dismisses.
            setPrimaryButton(text, null);
            setPadding(0, 0, 0, 0);
            // Set after setPrimaryButton, whose layout pass resets the text colours, so the
            // caller's colour wins.
            primaryButton.setTextColor(color);
            themeHelper.applyDrawable(primaryButton, 0xC0000049, 0xC000004A, 0xC0000049);
            // From here on the primary button is laid out with secondaryParams, so later weight or
            // margin changes to that object apply to it too.
            updateViewLayout(primaryButton, secondaryParams);
        }

        private void setPrimaryButton(CharSequence text, final View.OnClickListener listener,
                                      int... backgroundIds) {
            // Removing first means a button is never added twice. With empty text and a null
            // listener it stays removed.
            removeView(primaryButton);
            if (!TextUtils.isEmpty(text) || listener != null) {
                // The weight goes back to 0 on each add. updateButtonLayout raises it to 1 when
                // both buttons are present.
                primaryParams.weight = 0.0f;
                addView(primaryButton, primaryParams);
                primaryButton.setText(text);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        // The primary button ignores dismissOnClick and dismisses whenever the bar
                        // is visible.
                        if (isButtonVisible()) {
                            dismiss();
                        }
                    }
                });
                // A null array and an empty one both get the default drawables.
                int size = backgroundIds == null ? 0 : backgroundIds.length;
                if (backgroundIds == null || size <= 0) {
                    themeHelper.applyDrawable(primaryButton, 0xC0000047, 0xC0000048, 0xC0000047);
                } else {
                    // Missing states fall back to the first id. For example, {A, B} gives (A,
                    // B, A) and {A} gives (A, A, A).
                    themeHelper.applyDrawable(primaryButton, backgroundIds[0],
                            backgroundIds[size >= 2 ? 1 : 0], backgroundIds[size >= 3 ? 2 : 0]);
                }
                updateButtonLayout();
            }
        }

        private void setSecondaryButton(CharSequence text, final View.OnClickListener listener,
                                        int... backgroundIds) {
            removeView(secondaryButton);
            if (!TextUtils.isEmpty(text) || listener != null) {
                secondaryParams.weight = 0.0f;
                addView(secondaryButton, secondaryParams);
                secondaryButton.setText(text);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        // A false flag suppresses only this one dismissal and is then reset.
                        // setDismissOnClick(false) must be called again before each click that
                        // should leave the dialog open.
                        if (dismissOnClick) {
                            if (isButtonVisible()) {
                                dismiss();
                            }
                        } else {
                            dismissOnClick = true;
                        }
                    }
                });
                int size = backgroundIds == null ? 0 : backgroundIds.length;
                if (backgroundIds == null || size <= 0) {
                    themeHelper.applyDrawable(secondaryButton, 0xC0000049, 0xC000004A, 0xC0000049);
                } else {
                    themeHelper.applyDrawable(secondaryButton, backgroundIds[0],
                            backgroundIds[size >= 2 ? 1 : 0], backgroundIds[size >= 3 ? 2 : 0]);
                }
                updateButtonLayout();
            }
        }

        private void createButtons() {
            // Both buttons get the same styling: full width, 45 dip high, 14 dip text and weight 0
            // from createLayoutParams.
            primaryParams = createLayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 45));
            primaryButton = new Button(context);
            primaryButton.setSingleLine();
            primaryButton.setGravity(Gravity.CENTER);
            primaryButton.setLayoutParams(primaryParams);
            primaryButton.setTextColor(0xff333333);
            primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(context, 14.0f));
            secondaryParams = createLayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 45));
            secondaryButton = new Button(context);
            secondaryButton.setSingleLine();
            secondaryButton.setGravity(Gravity.CENTER);
            secondaryButton.setLayoutParams(secondaryParams);
            secondaryButton.setTextColor(0xff333333);
            secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(context, 14.0f));
        }

        boolean hasButtons() {
            // Counts the buttons currently attached, which is 0, 1 or 2.
            return getChildCount() > 0;
        }

        /** Lays the buttons out again and frees the bar for a new parent. */
        void refresh() {
            // Detaches the bar from its parent so that setContentView can add it again without
            // addView throwing IllegalStateException.
            updateButtonLayout();
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        private void updateButtonLayout() {
            // With two children, each button gets weight 1 so they split the width, and the bar
            // has no padding. With one child, the bar is padded at the sides and bottom
            // (padding*2/3, so 30 gives 20), margins are cleared and the secondary text turns
            // white.
            if (getChildCount() >= 2) {
                setPadding(0, 0, 0, 0);
                primaryParams.weight = 1.0f;
                secondaryParams.weight = 1.0f;
                primaryButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                secondaryButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            } else {
                setPadding(padding, 0, padding, padding * 2 / 3);
                primaryParams.rightMargin = 0;
                primaryParams.leftMargin = 0;
                secondaryParams.leftMargin = 0;
                secondaryParams.rightMargin = 0;
                primaryButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                secondaryButton.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
            }
            // updateViewLayout applies only to current children, hence the parent checks.
            if (primaryButton != null && primaryButton.getParent() == this) {
                updateViewLayout(primaryButton, primaryParams);
            }
            if (secondaryButton != null && secondaryButton.getParent() == this) {
                updateViewLayout(secondaryButton, secondaryParams);
            }
        }

        protected void resetPadding() {
            setPadding(0, 0, 0, 0);
        }

        /**
         * Reports the visibility of the whole bar, not of a single button. The click handlers use
         * it to decide on dismissal, and setContentView uses it to decide on content padding.
         */
        protected boolean isButtonVisible() {
            return getVisibility() == VISIBLE;
        }
    }

    /**
     * A RelativeLayout with a left icon, a centred title and a 10-dip right icon, and both icons
     * cancel the dialog. createViews must run before setTitleText or setIconsVisible. Each
     * setHeader call empties the header and runs createViews again.
     */
    protected class PayDialogHeader extends RelativeLayout {
        private PayImgTextView titleView;
        private ImageView leftIcon;
        private ImageView rightIcon;

        private PayDialogHeader(Context context) {
            super(context);
        }

        private void createViews() {
            LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftIcon = new ImageView(context);
            leftIcon.setLayoutParams(leftParams);
            themeHelper.applyDrawable(leftIcon, 0x40000028, 0x40000029, 0);
            leftIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel, rather than dismiss, also runs any cancel listener set on the dialog
                    // before it closes.
                    cancel();
                }
            });
            addView(leftIcon);
            LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            titleView = new PayImgTextView(context);
            titleView.setStyle(65282);
            titleView.setLayoutParams(titleParams);
            titleView.setEnabled(false);
            titleView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(context, 17.0f));
            titleView.setSingleLine();
            addView(titleView);
            LayoutParams rightParams = new LayoutParams(DisplayUtils.dipToPx(context, 10),
                    DisplayUtils.dipToPx(context, 10));
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rightIcon = new ImageView(context);
            rightIcon.setLayoutParams(rightParams);
            themeHelper.applyDrawable(rightIcon, 0x40000020, 0x40000021, 0);
            rightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            addView(rightIcon);
        }

        private void setTitleText(CharSequence text, int drawableId) {
            // Skips the update if createViews has not built the title yet.
            if (titleView != null) {
                titleView.setText(text);
                titleView.setImageRes(drawableId);
                titleView.requestLayout();
            }
        }

        /**
         * Showing either icon turns off cancel-on-touch-outside, so the icon becomes the way out.
         * Hiding both icons does not turn it back on.
         */
        private void setIconsVisible(boolean leftVisible, boolean rightVisible) {
            if (leftVisible) {
                leftIcon.setVisibility(VISIBLE);
                setCanceledOnTouchOutside(false);
            } else {
                leftIcon.setVisibility(GONE);
            }
            if (rightVisible) {
                rightIcon.setVisibility(VISIBLE);
                setCanceledOnTouchOutside(false);
            } else {
                rightIcon.setVisibility(GONE);
            }
        }
    }
}
