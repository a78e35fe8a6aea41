/*
 * Root view of the customer-service screen. If the network is available at construction it shows a
 * title bar over a web page, otherwise a title bar over three native tabs. A Handler built on this
 * layout dispatches message codes 4097 (show a message flow), 4098 (back) and 4099 (show an
 * attachment). The title bar's back listener posts 4098, and the message-flow and my-questions
 * views receive the same handler. Back closes an open attachment first, then a visible message
 * flow, and otherwise finishes the activity. Sending feedback shows an overlay progress view that
 * FeedbackCallback removes when the reply arrives.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.callback.ActionCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;
import com.qihoo.gamecenter.sdk.support.cservice.request.FeedbackRequest;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class CServiceMainLayout extends FrameLayout
  implements Handler.Callback
{
  private Activity activity;
  private ViewAttachmentLayout attachmentView;
  /**
   * Set by showLoading and read by hideLoading to decide whether a dismissing call may remove the
   * overlay.
   */
  private boolean dismissable = true;
  private FeedBackLayout feedBackLayout;
  /**
   * Request code for the image chooser started by openFileChooser; it stays 0 until
   * setFileChooserActivityCode is called.
   */
  private int fileChooserRequestCode;
  private Handler handler;
  private Intent intent;
  private MessageFlow messageFlow;
  private LinearLayout rootLayout;
  private CustomTabView tabLayout;
  /**
   * Callback handed over by the page's file chooser, exposed through getUploadCallback and
   * replaceable through setUploadCallback.
   */
  private ValueCallback uploadCallback;
  private ProgressView webProgress;
  private WebViewer webViewer;
  private ProgressView overlayProgress;
  private CustomTitleBar titleBar;
  private int defaultTab = 0;

  /**
   * Back is posted to the handler as message 4098, so it runs the same code in handleMessage.
   */
  private CustomTitleBar.OnBackPressedListener backListener = new CustomTitleBar.OnBackPressedListener() {
      public void onBackPressed() {
          handler.sendEmptyMessage(4098);
      }
  };

  public CServiceMainLayout(Activity activity, Intent intent)
  {
    super(activity);
    this.intent = intent;
    handler = new Handler(this);
    this.activity = activity;
    defaultTab = intent.getIntExtra("custom_service_default_tab", 0);
    // Chosen once at construction. Web mode leaves tabLayout and feedBackLayout null, and tab mode
    // leaves webViewer null.
    if (NetworkUtils.isNetworkAvailable(activity))
      initWebLayout();
    else
      initTabLayout();
  }

  /**
   * Pauses the current tab and creates the full-size MessageFlow on first use, later reusing it
   * and bringing it to the front. It then hides the tabs, and it reads tabLayout, which exists
   * only in tab mode.
   */
  private void showMessageFlow(ServiceItem item)
  {
    titleBar.setTitle(" 我的意见");
    tabLayout.getCurrentTab().content.onPause();

    if (messageFlow == null) {
      messageFlow = new MessageFlow(activity, intent);
      messageFlow.setHandler(handler);
      addView(messageFlow, new FrameLayout.LayoutParams(-1, -1));
      messageFlow.setCurrentItem(item);
    } else {
      messageFlow.setCurrentItem(item);
      messageFlow.setVisibility(VISIBLE);
      bringChildToFront(messageFlow);
    }

    messageFlow.requestFocus();
    tabLayout.setVisibility(GONE);
  }

  private void sendFeedback(String content, String attach, String contact) {
    showLoading("正在发送...", false);
    new FeedbackRequest(activity, intent).send(
            new FeedbackCallback(), content, attach);
  }

  /**
   * Each call adds a new ViewAttachmentLayout below a 38dp top margin, clear of the 36dp title
   * bar, and fades it in over 300 ms. Tapping it starts hideAttachment.
   */
  private void showAttachment(ServiceItem item) {
    attachmentView = new ViewAttachmentLayout(activity);
    attachmentView.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        hideAttachment();
      }
    });
    FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
            -1, -1);
    paramsFrame.topMargin = DisplayUtils.dipToPx(activity, 38.0f);
    addView(attachmentView, paramsFrame);
    attachmentView.setImage(item.image);
    Animation animation = new AlphaAnimation(0.0F, 1.0F);
    animation.setDuration(300L);
    animation.setInterpolator(new AccelerateDecelerateInterpolator());
    attachmentView.startAnimation(animation);
  }

  /**
   * The progress view is added after the web viewer so it draws on top, and loadForumUrl runs last
   * because it needs webViewer.
   */
  private void initWebLayout() {
    rootLayout = new LinearLayout(activity);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    addView(rootLayout);
    titleBar = new CustomTitleBar(activity);
    titleBar.setTitle(" 示例客服中心");
    titleBar.setOnBackPressedListener(backListener);
    rootLayout.addView(titleBar, new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(activity, 36.0f)));

    FrameLayout layout = new FrameLayout(activity);
    layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    PayResources.getInstance(activity).applyDrawable(layout, 12583041);
    rootLayout.addView(layout);
    initWebViewer();
    layout.addView(webViewer);
    initLoadingView();
    layout.addView(webProgress);
    loadForumUrl();
  }

  private void initWebViewer()
  {
    webViewer = new WebViewer(activity);
    webViewer.setBackgroundColor(Color.WHITE);
    webViewer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    webViewer.setOnWebViewClient(new WebViewer.WebViewClientListener() {
      public void onPageFinished(WebView view, String url) {
      }

      // Each page start shows the progress overlay again; onProgressChanged hides it.
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webProgress.show();
      }

      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SupportLog.info("CServiceMainLayout", "shouldOverrideUrlLoading ----------------> ", url);
        // Returning false lets the WebView load the url itself.
        return false;
      }
      @Override
      public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      }
    });

    webViewer.setOnWebChromeClient(new WebViewer.WebChromeClientListener() {
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
      }

      public boolean onJsConfirm(WebView view, String url, String message, JsResult result){
        return false;
      }

      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result){
        return false;
      }

      // Stores the page's callback, then opens a chooser for openable images under
      // fileChooserRequestCode. The result reaches the activity's onActivityResult with that code.
      public void openFileChooser(ValueCallback callback, String acceptType, String capture)
      {
        uploadCallback = callback;
        Intent getContent = new Intent("android.intent.action.GET_CONTENT");
        getContent.addCategory("android.intent.category.OPENABLE");
        getContent.setType("image/*");
        Intent chooser = Intent.createChooser(getContent, "选择需要的操作");
        ((Activity)getContext()).startActivityForResult(chooser, fileChooserRequestCode);
      }

      public void onProgressChanged(WebView view, int newProgress) {
        // The overlay goes at 50 percent, not at the end: progress 30 keeps it, while 50 hides it
        // and moves focus to the page.
        if (webProgress.isShown())
          if (newProgress >= 50) {
            webProgress.hide();
            webViewer.requestFocus();
          }
      }
    });
  }

  /**
   * Finishes the activity when there is no web viewer. Otherwise it builds the page address with
   * the app key, sets the account cookie for the site's domain on path /, and loads it.
   */
  private void loadForumUrl()
  {
    if (webViewer == null) {
      activity.finish();
      return;
    }

    String forumUrl = "https://service.m.game.example/index.html?gkey=" + DisplayUtils.getAppKey(activity) + "&from=zhifu";
    SupportLog.info("CServiceMainLayout", "forumUrl = ", forumUrl);
    webViewer.setCookies(AccountState.getCookie(), null, "/", ".game.example");
    webViewer.loadUrl(forumUrl);
  }

  private void initTabLayout() {
    rootLayout = new LinearLayout(activity);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    addView(rootLayout);

    titleBar = new CustomTitleBar(activity);
    titleBar.setTitle(" 示例客服中心");
    titleBar.setOnBackPressedListener(backListener);
    rootLayout.addView(titleBar, new LinearLayout.LayoutParams(-1,
            DisplayUtils.dipToPx(activity, 36.0f)));

    // Height 0 with weight 1 makes the tabs fill the space left below the 36dp title bar.
    tabLayout = new CustomTabView(activity);
    LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
            -1, 0);
    paramsLinear.weight = 1.0f;

    tabLayout.setBackgroundColor(Color.WHITE);
    rootLayout.addView(tabLayout, paramsLinear);

    CustomTabView.Tab[] tabs = new CustomTabView.Tab[3];


    tabs[0] = tabLayout.new Tab();
    tabs[0].title = "常见问题";
    tabs[0].icons = new int[] { -1073741773, -1073741772 };
    FAQLayout faqLayout = new FAQLayout(activity);
    tabs[0].content = faqLayout;

    tabs[1] = tabLayout.new Tab();
    tabs[1].title = "提意见";
    tabs[1].icons = new int[] { -1073741769, -1073741768 };
    // Kept in a field because showFeedbackTip and FeedbackCallback call it later.
    feedBackLayout = new FeedBackLayout(activity);

    feedBackLayout.setOnFeedbackClickListener(new FeedBackLayout.OnFeedbackClickListener() {
      public void onFeedbackClick(String content, String attach, String contact) {
        sendFeedback(content, attach, "");
      }
    });
    tabs[1].content = feedBackLayout;

    tabs[2] = tabLayout.new Tab();
    tabs[2].title = "我的意见";
    tabs[2].icons = new int[] { -1073741771, -1073741770 };
    MyQuestionsLayout myQuestionsLayout = new MyQuestionsLayout(activity, intent);
    myQuestionsLayout.setHandler(handler);
    tabs[2].content = myQuestionsLayout;

    tabLayout.setTabs(tabs, defaultTab);
  }

  private void initLoadingView() {
    webProgress = new ProgressView(activity);
    webProgress.setBackgroundColor(Color.argb(80, 40, 40, 40));
    webProgress.setViewTips(ResourceLookup.getString(
            ResourceLookup.StringIds.loading_tip));
    // Shown at creation so it covers the page until the first load passes 50 percent.
    webProgress.show();
  }

  /**
   * Acts only when the message flow is visible, undoing showMessageFlow: it brings the tabs back,
   * resumes the current tab, restores the title and hides the keyboard. The return value tells
   * handleBack whether the press was used.
   */
  private boolean hideMessageFlow() {
    if ((messageFlow != null) && (messageFlow.getVisibility() == VISIBLE)) {
      bringChildToFront(rootLayout);
      messageFlow.reset();
      messageFlow.clearFocus();
      messageFlow.setVisibility(GONE);
      tabLayout.setVisibility(VISIBLE);
      titleBar.setTitle(" 示例客服中心");
      tabLayout.getCurrentTab().content.onResume();
      DisplayUtils.hideKeyboard(activity);
      return true;
    }
    return false;
  }

  /**
   * The view is removed and the field cleared only at animation end, so attachmentView stays
   * non-null during the 300 ms fade.
   */
  private void hideAttachment() {
    AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
    fadeOut.setDuration(300L);
    fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
    fadeOut.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationEnd(Animation animation) {
        CServiceMainLayout.this.removeView(attachmentView);
        attachmentView = null;
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
    });
    attachmentView.startAnimation(fadeOut);
  }

  public ValueCallback getUploadCallback()
  {
    return uploadCallback;
  }

  public void setMessageFlowAttachment(String attachment)
  {
    if (messageFlow != null)
      messageFlow.setAttachment(attachment);
  }

  /**
   * Each call creates a fresh overlay, adds it on top of the children, and keeps the newest one in
   * overlayProgress.
   */
  public void showLoading(String message, boolean dismiss)
  {
    this.dismissable = dismiss;

    overlayProgress = new ProgressView(activity);

    overlayProgress.setBackgroundColor(Color.argb(80, 40, 40, 40));

    overlayProgress.setViewTips(message);

    overlayProgress.show();

    addView(overlayProgress);
  }

  /**
   * A false argument always removes the overlay; true removes it only if it was shown dismissable.
   * For example, after showLoading(msg, false), hideLoading(true) returns true and keeps it. The
   * result is false only when an allowed removal finds no overlay.
   */
  public boolean hideLoading(boolean dismissable) {
    if ((!dismissable) || (this.dismissable)) {
      if (overlayProgress != null) {
        overlayProgress.hide();
        removeView(overlayProgress);
        overlayProgress = null;
        return true;
      }
      return false;
    }
    return true;
  }

  public void showFeedbackTip(String tip)
  {
    if (feedBackLayout != null)
      feedBackLayout.showTip(tip);
  }

  /**
   * Closes at most one layer per press: an open attachment first, then a visible message flow.
   * False means nothing was open.
   */
  public boolean handleBack()
  {
    if (attachmentView != null) {
      hideAttachment();
      return true;
    }

    return hideMessageFlow();
  }

  /**
   * On the start page the viewer is cleared and false is returned. Elsewhere it returns whatever
   * the viewer's goBack reports, and it returns false when there is no viewer.
   */
  public boolean goBackWeb() {
    if (webViewer != null) {
      String url = webViewer.getUrl();
      if ((!TextUtils.isEmpty(url)) && (url.startsWith("https://service.m.game.example/index.html"))) {
        webViewer.clear();
        return false;
      }
      return webViewer.goBack();
    }

    return false;
  }

  public void resumeWeb() {
    if (webViewer != null)
      webViewer.resume();
  }

  public void pauseWeb() {
    if (webViewer != null)
      webViewer.pause();
  }

  /**
   * Nulling the field makes later resume, pause and goBackWeb calls do nothing.
   */
  public void destroyWeb() {
    if (webViewer != null) {
      webViewer.destory();
      webViewer = null;
    }
  }

  /**
   * Every message is reported handled, and unknown codes are ignored. 4098 finishes with RESULT_OK
   * only when handleBack closed nothing.
   */
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 4097:
        showMessageFlow((ServiceItem)msg.obj);
        break;

      case 4098:
        if (!handleBack()) {
          activity.setResult(Activity.RESULT_OK);
          activity.finish();
        }
        break;
      case 4099:
        showAttachment((ServiceItem)msg.obj);
        break;
    }

    return true;
  }

  public void setFileChooserActivityCode(int requestCode) {
    fileChooserRequestCode = requestCode;
  }

  public void setUploadCallback(ValueCallback callback) {
    uploadCallback = callback;
  }

  /**
   * Parses the reply as a JSON object whose content field is itself a JSON string. An empty
   * content shows error_msg as a toast. Otherwise error_code 0 with is_ok "1" counts as success,
   * error_code 0 with anything else as failure, and a non-zero code toasts error if present. For
   * example, content {"error_code":0,"is_ok":"1"} calls onFeedbackSuccess.
   */
  private class FeedbackCallback extends ActionCallback {
    private FeedbackCallback() {
    }

    public void onResult(String result, Context context) {
      super.onResult(result, context);
      SupportLog.info("CServiceMainLayout", "OnFeedbackCallBack ----------------> result = ", result);
      // Removes the overlay even though sendFeedback showed it non-dismissable. A null result ends
      // here.
      hideLoading(false);
      if (result != null)
        try {
          JSONObject json = new JSONObject(result);

          String dataJsonstr = json.getString("content");
          if (TextUtils.isEmpty(dataJsonstr)){
            String errorMsg = json.getString("error_msg");
            ToastUtil.show(CServiceMainLayout.this.mContext, errorMsg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
          } else {
            JSONObject dataJson = new JSONObject(dataJsonstr);
            String error = dataJson.optString("error");
            int errorCode = dataJson.optInt("error_code");
            if (errorCode == 0){
              if (dataJson.optString("is_ok").equals("1"))
                feedBackLayout.onFeedbackSuccess();
              else
                feedBackLayout.onFeedbackFailed();
            }else if (!TextUtils.isEmpty(error))
              ToastUtil.show(CServiceMainLayout.this.mContext, error, Toast.LENGTH_SHORT, Gravity.BOTTOM);
          }
        }
        catch (Exception e)
        {
          // Reached on bad JSON or a missing content or error_msg key, since getString throws for
          // absent keys.
          feedBackLayout.onFeedbackFailed();
          SupportLog.error("CServiceMainLayout", e.toString());
        }
    }
  }
}
