/*
 * Wraps a caller's view in a vertical layout, with an optional title bar and divider above it and
 * a button bar below, and rejects the stock addContentView and setTitle(int). The constructor sets
 * up a transparent, title-less window and a large minimum body. initialize then creates the
 * divider and the hidden button bar that setContentView and showTitle depend on. setContentView
 * rebuilds the whole layout on each call, re-adding an existing title first. A static current slot
 * makes show close the last shown instance first, and dismiss or detach clears that slot.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * Dialog whose content is wrapped in a vertical layout: an optional title bar, an optional
 * divider, the caller's view and a button bar. initialize must run before showTitle or
 * setContentView, because both require the divider it creates.
 */
public class PayDialog2 extends Dialog
{
  private ButtonBar buttonBar;
  private PayDialog2.TitleBar titleBar;
  private LinearLayout contentLayout;
  private PayResources resourceHelper;
  private View divider;
  private Context context;
  /**
   * Base spacing of 15 dp in pixels. The title, divider, content and button bar all derive their
   * gaps from it.
   */
  private int padding;
  /**
   * Last dialog that was shown successfully. show() dismisses it first, and its own dismiss and
   * detach clear it.
   */
  private static PayDialog2 current = null;
  private boolean showFailed = false;
  /**
   * Nothing in this class sets it to false. It controls whether the divider and the title's top
   * padding are applied.
   */
  private boolean showDivider = true;

  public PayDialog2(Context context)
  {
    super(context);
    this.context = context;
    Window window = getWindow();
    // A transparent window background means only contentLayout's drawable shows.
    window.setBackgroundDrawable(new ColorDrawable(0));
    // Mode 18 combines adjust-resize with a hidden soft keyboard. Feature 1 removes the window
    // title, and it must be requested before any content is set.
    window.setSoftInputMode(18);
    window.requestFeature(1);
    this.resourceHelper = PayResources.getInstance(context);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    this.padding = DisplayUtils.dipToPx(this.context, 15.0F);
    this.contentLayout = new LinearLayout(context);
    this.contentLayout.setOrientation(LinearLayout.VERTICAL);
    // These defaults, a 310x190 dp minimum and a resource background, can be overridden by callers
    // such as LoadingDialog.
    setDialogSize(true);
    setContentBackgroundRes(-1073741780);
  }

  private LinearLayout.LayoutParams createWeightedParams(int width, int height, float weight)
  {
    return new LinearLayout.LayoutParams(width, height, weight);
  }

  private LinearLayout.LayoutParams createParams(int width, int height)
  {
    return createWeightedParams(width, height, 0.0F);
  }

  public void setContentBackgroundRes(int id)
  {
    setContentBackground(this.resourceHelper.getDrawable(id));
  }

  public void setMinimumSize(int width, int height)
  {
    this.contentLayout.setMinimumWidth(width);
    this.contentLayout.setMinimumHeight(height);
  }

  public void setContentBackground(Drawable background)
  {
    this.contentLayout.setBackgroundDrawable(background);
  }

  public void setContentViewWithSize(View view, int width, int height)
  {
    setContentView(view, new ViewGroup.LayoutParams(width, height));
  }

  /**
   * Requires initialize first. The first call inserts a title bar at index 0 and shows the
   * divider. Later calls empty the bar and rebuild its text, so an earlier close button disappears
   * unless it is requested again.
   */
  public void showTitle(CharSequence text, int titleRes, boolean showCloseBtn)
  {
    if (this.divider == null) {
      throw new IllegalArgumentException("@PayDialog: 在设置标题之前，必须先调用 initialize(int) 方法!");
    }

    if (this.titleBar == null) {
      this.titleBar = new TitleBar(this.context);
      this.contentLayout.addView(this.titleBar, 0, createParams(-1, -2));
      this.divider.setVisibility(View.VISIBLE);
    }
    else {
      this.titleBar.removeAllViews();
    }

    this.titleBar.initTitleText();
    this.titleBar.setTitleText(text, titleRes);

    if (showCloseBtn) {
      this.titleBar.initCloseButton(1073741829, 1073741830);
      // With a close button present, a tap outside no longer cancels the dialog; the button
      // cancels it instead.
      setCanceledOnTouchOutside(false);
    }
  }

  public void showTitle(CharSequence text, boolean showCloseBtn)
  {
    showTitle(text, 0, showCloseBtn);
  }

  /**
   * Large sets a 310x190 dp minimum. Otherwise the minimum is 0x0, and the body wraps its content.
   */
  public void setDialogSize(boolean isLarge)
  {
    if (isLarge) {
      setMinimumSize(DisplayUtils.dipToPx(this.context, 310.0F), DisplayUtils.dipToPx(this.context, 190.0F));
    }
    else
      setMinimumSize(0, 0);
  }

  @Override
  @Deprecated
  public void addContentView(View view, ViewGroup.LayoutParams params)
  {
    throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用setContentView方法设置内容");
  }

  public void setContentBackgroundColor(int color)
  {
    this.contentLayout.setBackgroundColor(color);
  }

  public void initialize(int titleTxtRes)
  {
    // Must run before showTitle or setContentView. The divider starts hidden, and the button bar
    // starts GONE, so setContentView adds the bar but it takes no space.
    this.divider = new View(this.context);
    this.resourceHelper.applyDrawable(this.divider, -1073741776);
    this.divider.setVisibility(View.GONE);
    this.buttonBar = new ButtonBar(this.context);
    this.buttonBar.setVisibility(View.GONE);
    this.buttonBar.initButtons();
  }

  @Override
  public void dismiss()
  {
    try
    {
      // A failure is logged instead of thrown, and current (if this) is cleared either way.
      super.dismiss();
    }
    catch (Exception e) {
      SupportLog.error("PayDialog", e.toString());
    }
    if (current == this) {
      current = null;
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clears the slot when the window goes away without a dismiss call, so a later show does not
    // try to close a detached dialog.
    if (current == this) {
      current = null;
    }
  }

  @Override
  public void setContentView(View view)
  {
    // Null here means setContentView falls back to its default layout params.
    setContentView(view, null);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    // Rebuilt from empty on every call, in this order: title, divider, content, button bar.
    this.contentLayout.removeAllViews();
    boolean titleIsReady = this.titleBar != null;

    if (titleIsReady) {
      // With padding P, for example 45 px, the title gets 45 px at each side and 45*2/3 = 30 px on
      // top.
      this.titleBar.setPadding(this.padding, this.showDivider ? this.padding * 2 / 3 : 0, this.padding, 0);
      this.contentLayout.addView(this.titleBar, -1, -2);
    }

    // This check comes after the title is re-added but before buttonBar is used, since initialize
    // creates both objects.
    if (this.divider == null) {
      throw new IllegalArgumentException("@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");
    }

    if ((titleIsReady) && (this.showDivider)) {
      LinearLayout.LayoutParams divParams = createParams(-1, 1);
      // A 1 px line placed P/2 below the title (45/2 = 22 px in integer division) and inset by P
      // on both sides.
      divParams.topMargin = (this.padding / 2);
      divParams.rightMargin = (divParams.leftMargin = this.padding);
      this.divider.setVisibility(View.VISIBLE);
      this.contentLayout.addView(this.divider, divParams);
    }

    // These params size contentLayout inside the window, not the caller's view. The default is
    // full width and content height.
    if (params == null) {
      params = createParams(-1, -2);
    }

    if ((titleIsReady) || (this.buttonBar.isVisibleState())) {
      // Overwrites the caller's view padding: P at the sides, plus P/2 top and bottom only when a
      // title exists.
      view.setPadding(this.padding, titleIsReady ? this.padding / 2 : 0, this.padding, titleIsReady ? this.padding / 2 : 0);
    }

    // Weight 1 lets the content take any leftover height between the title and the button bar.
    this.contentLayout.addView(view, createWeightedParams(-1, -2, 1.0F));
    this.contentLayout.addView(this.buttonBar, -1, -2);

    super.setContentView(this.contentLayout, params);
  }

  @Override
  @Deprecated
  public void setTitle(int titleId)
  {
    throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用 setTitle(CharSequence)");
  }

  @Override
  public void setTitle(CharSequence s)
  {
    showTitle(s, false);
  }

  @Override
  public void show()
  {
    // Only one dialog of this kind is shown at a time.
    try
    {
      // A failure while closing the previous dialog is logged and does not stop this one from
      // showing.
      if ((current != null) && (current.isShowing())) {
        current.dismiss();
      }
    }
    catch (Exception e) {
      SupportLog.error("PayDialog", e.toString());
    }

    try
    {
      // current changes only if super.show succeeds. On failure the exception is logged and
      // showFailed is set instead.
      super.show();
      this.showFailed = false;
      current = this;
    }
    catch (Exception e) {
      this.showFailed = true;
      SupportLog.error("PayDialog", e.toString());
    }
  }

  private class ButtonBar extends LinearLayout
  {
    private LinearLayout.LayoutParams leftParams;
    private LinearLayout.LayoutParams rightParams;
    private Button leftButton;
    private Button rightButton;

    /**
     * A centred row padded by P at the sides and 2P/3 at the bottom.
     */
    private ButtonBar(Context context)
    {
      super(context);
      setOrientation(HORIZONTAL);
      setGravity(Gravity.CENTER);
      setPadding(PayDialog2.this.padding, 0, PayDialog2.this.padding, PayDialog2.this.padding * 2 / 3);
    }

    private void initButtons() {
      // Both buttons are full width and 36 dp high with unweighted params, and their text is a
      // scaled 13.3 dp. The right button's text is white.
      this.leftParams = PayDialog2.this.createParams(-1, DisplayUtils.dipToPx(PayDialog2.this.context, 36.0F));
      this.leftButton = new Button(PayDialog2.this.context);
      this.leftButton.setSingleLine();
      this.leftButton.setGravity(Gravity.CENTER);
      this.leftButton.setLayoutParams(this.leftParams);
      this.leftButton.setTextColor(-8031128);
      this.leftButton.setTextSize(1, DisplayUtils.scaleTextSize(this.mContext, 13.3F));

      this.rightParams = PayDialog2.this.createParams(-1, DisplayUtils.dipToPx(PayDialog2.this.context, 36.0F));
      this.rightButton = new Button(PayDialog2.this.context);
      this.rightButton.setSingleLine();
      this.rightButton.setGravity(Gravity.CENTER);
      this.rightButton.setLayoutParams(this.rightParams);
      this.rightButton.setTextColor(-1);
      this.rightButton.setTextSize(1, DisplayUtils.scaleTextSize(this.mContext, 13.3F));
    }

    private boolean isVisibleState() {
      return getVisibility() == VISIBLE;
    }
  }

  private class TitleBar extends LinearLayout
  {
    private PayImgTextView titleText;
    private ImageView closeButton;

    private TitleBar(Context context)
    {
      super(context);
      setOrientation(HORIZONTAL);
      setGravity(Gravity.CENTER_VERTICAL);
    }

    private void initTitleText()
    {
      this.titleText = new PayImgTextView(PayDialog2.this.context);
      this.titleText.setStyle(65282);
      this.titleText.setGravity(Gravity.CENTER_VERTICAL);
      // Width 0 with weight 1 lets the text fill the row beside the close button.
      this.titleText.setLayoutParams(PayDialog2.this.createWeightedParams(0, -2, 1.0F));
      this.titleText.setEnabled(false);
      this.titleText.setTextColor(-1348087);
      this.titleText.setTextSize(1, DisplayUtils.scaleTextSize(this.mContext, 16.0F));
      this.titleText.setSingleLine();
      addView(this.titleText);
    }

    private void initCloseButton(int backgroundRes, int pressedBackgroundRes) {
      // getHeight is 0 before the first layout pass, so on a freshly built title bar the button
      // falls back to a 15 dp square.
      int size = this.titleText.getHeight();
      if (size <= 0) {
        size = DisplayUtils.dipToPx(PayDialog2.this.context, 15.0F);
      }

      LinearLayout.LayoutParams params = PayDialog2.this.createParams(size, size);
      this.closeButton = new ImageView(PayDialog2.this.context);
      this.closeButton.setLayoutParams(params);
      // Sets the normal and pressed drawables. A click calls cancel, which reaches the dialog's
      // cancel listener.
      PayDialog2.this.resourceHelper.applyDrawable(this.closeButton, backgroundRes, pressedBackgroundRes, 0);

      this.closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PayDialog2.this.cancel();
        }
      });
      addView(this.closeButton);
    }

    private void setTitleText(CharSequence text, int titleRes) {
      // Null only before initTitleText, and showTitle always calls that first.
      if (this.titleText != null) {
        this.titleText.setText(text);
        this.titleText.setImageRes(titleRes);
        this.titleText.requestLayout();
      }
    }
  }
}
