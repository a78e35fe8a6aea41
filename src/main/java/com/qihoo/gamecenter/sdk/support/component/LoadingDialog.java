/*
 * Keeps at most one loading popup on screen: a spinner beside a message, shown in a PayDialog2
 * with a transparent, wrap-content body. Each show first closes any dialog still showing, then
 * builds a new dialog but keeps the LoadingView, so its views are rebuilt only when the context
 * changes. Every dialog made here shares the stored DismissListener. dismissAndNotify swaps that
 * listener before dismissing, which decides who hears about the close.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * Single holder for one loading dialog at a time. Each show() builds a new PayDialog2 but reuses
 * the same LoadingView, whose views are built again for another context.
 */
public enum LoadingDialog
{
  INSTANCE;

  /**
   * Dialog from the latest show. It is set to null once dismissed through dismissAndNotify, so
   * isShowing then reports false without consulting the old dialog.
   */
  private PayDialog2 dialog;
  private LoadingView lv;
  /**
   * Told of a cancel (true) or a dismiss (false) on the current dialog. The callbacks read this
   * field when the event fires, not when show runs.
   */
  private DismissListener dlistener;

  public LoadingDialog show(Context context, CharSequence message)
  {
    return show(context, message, false);
  }

  public LoadingDialog show(Context context, CharSequence message, boolean cancelable)
  {
    // Closes any previous loading dialog first. Passing the current listener keeps it unchanged,
    // so its owner is notified of that close.
    dismissAndNotify(this.dlistener);

    this.dialog = new PayDialog2(context);
    this.dialog.initialize(65281);
    this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (LoadingDialog.this.dlistener != null)
          LoadingDialog.this.dlistener.onDismissed(true);
      }
    });
    this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (LoadingDialog.this.dlistener != null) {
          LoadingDialog.this.dlistener.onDismissed(false);
        }
      }
    });
    if (this.lv == null) {
      this.lv = new LoadingView();
    }
    // Drops the 310x190 dp minimum the constructor sets, so the body shrinks to the spinner row.
    // Colour 0 makes it transparent, leaving only the container's own drawable visible.
    this.dialog.setDialogSize(false);
    this.dialog.setCancelable(cancelable);
    this.dialog.setContentBackgroundColor(0);
    // getView reuses the container for the same context and builds a new one for a different
    // context.
    this.dialog.setContentViewWithSize(this.lv.getView(context), -2, -2);
    this.dialog.show();
    // Set after show. This also restarts the spinner, which dismissAndNotify stopped on the
    // previous dialog.
    this.lv.setMessage(message);
    return INSTANCE;
  }

  /**
   * Does nothing when no dialog is showing, not even storing the listener. Otherwise the given
   * listener replaces the stored one before dismiss, so it, not the old one, gets the dismiss
   * event. Passing null leaves the field null for later dialogs as well.
   */
  public void dismissAndNotify(DismissListener dlistener)
  {
    if (isShowing()) {
      this.dlistener = dlistener;
      this.lv.stopAnimation();
      this.dialog.dismiss();
      this.dialog = null;
    }
  }

  /**
   * With false, the stored listener is dropped through dismissAndNotify(null), so this close goes
   * unreported.
   */
  public void dismiss(boolean dispatchNotify)
  {
    dismissAndNotify(dispatchNotify ? this.dlistener : null);
  }

  public final boolean isShowing()
  {
    return (this.dialog != null) && (this.dialog.isShowing());
  }

  public void dismiss() {
    dismiss(false);
  }

  public void setDismissListener(DismissListener dismissListener) {
    this.dlistener = dismissListener;
  }

  /**
   * Builds and owns the spinner row. Its fields stay null until the first getView, and until then
   * setMessage and stopAnimation do nothing.
   */
  private class LoadingView
  {
    private LinearLayout container;
    private ImageView spinner;
    private TextView messageView;
    private PayResources resourceHelper;

    private LoadingView()
    {
    }

    private void startSpinnerAnimation(ImageView spinner)
    {
      this.resourceHelper.applyDrawable(spinner, 1073741866);

      // Type 1 is RELATIVE_TO_SELF, so the image turns around its own centre. A repeat count of -1
      // is infinite, giving one full turn per second at even speed.
      RotateAnimation ra = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);

      ra.setRepeatCount(-1);
      ra.setDuration(1000L);
      ra.setInterpolator(new LinearInterpolator());

      spinner.setAnimation(ra);
    }

    private void buildView(Context context)
    {
      this.container = new LinearLayout(context);

      this.resourceHelper = PayResources.getInstance(context);

      this.container.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

      // Gravity 17 centres the spinner and the text. The 300x90 dp minimum keeps the box the same
      // size for short messages.
      this.container.setGravity(17);
      this.container.setMinimumWidth(DisplayUtils.dipToPx(context, 300.0F));
      this.container.setMinimumHeight(DisplayUtils.dipToPx(context, 90.0F));

      this.resourceHelper.applyDrawable(this.container, -1073741778);

      FrameLayout sc = new FrameLayout(context);
      // This 25 dp square frame stacks a fixed background image and the spinning image in the same
      // space, with an 8 dp gap before the text.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 25.0F), DisplayUtils.dipToPx(context, 25.0F));

      lp.rightMargin = DisplayUtils.dipToPx(context, 8.0F);
      sc.setLayoutParams(lp);
      ImageView spinnerBackground = new ImageView(context);
      spinnerBackground.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      spinnerBackground.setScaleType(ImageView.ScaleType.FIT_XY);
      PayResources.getInstance(context).setImage(spinnerBackground, 1073741867);
      sc.addView(spinnerBackground);

      FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(-1, -1);

      this.spinner = new ImageView(context);
      this.spinner.setLayoutParams(spinnerParams);
      sc.addView(this.spinner);

      this.container.addView(sc);

      this.messageView = new TextView(context);
      this.messageView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      // Opaque black text, sized in dp from a scaled 13.3.
      this.messageView.setTextColor(-16777216);
      this.messageView.setTextSize(1, DisplayUtils.scaleTextSize(context, 13.3F));
      this.container.addView(this.messageView);
    }

    public View getView(Context context)
    {
      // A tree is built on first use, or when asked for a different context than the one the
      // container was made with.
      if ((this.container == null) || (this.container.getContext() != context)) {
        buildView(context);
      } else {
        // The container is reused across dialogs of one context. A view can have only one parent,
        // so it is detached from the previous dialog's layout before it is added again.
        ViewParent parent = this.container.getParent();
        if ((parent instanceof ViewGroup)) {
          ((ViewGroup)parent).removeView(this.container);
        }
      }

      return this.container;
    }

    public void stopAnimation()
    {
      if (this.spinner != null) {
        if (this.spinner.getAnimation() != null) {
          // reset returns the animation to its start before clearAnimation removes it from the
          // view.
          this.spinner.getAnimation().reset();
        }
        this.spinner.clearAnimation();
      }
    }

    public void setMessage(CharSequence message) {
      if (this.messageView != null) {
        this.messageView.setText(message);
      }
      if (this.spinner != null)
        startSpinnerAnimation(this.spinner);
    }
  }

  public static abstract interface DismissListener
  {
    public abstract void onDismissed(boolean cancelled);
  }
}
