/*
 * Builds and runs a full-screen coin-earning task window: a header whose back control finishes the
 * hosting activity, a content area that switches between loading, error, empty and task-list
 * states, and a top overlay that slides a per-task detail view in and out. Callers construct it
 * with an Activity, then call init(), which builds every view before the first load because the
 * load callbacks write into those views. Each loaded task becomes a TaskItemView row whose
 * right-hand status cell is rebuilt as progress changes. Rows share an icon bitmap cache, and
 * daily invite counts persist in per-user preferences. The animating and detailShown flags
 * serialize every detail-view transition, and release() recycles the cached bitmaps.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.storage.PreferenceStore;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The window is itself the root FrameLayout, and buildLayout adds one margined container to it.
 * The loaded state lives in the view fields below, and the show* methods switch between those
 * views.
 */
public class GoldEarnWindow extends FrameLayout
{
    private static final String TAG = "GoldEarnWindow";

    /**
     * Cast from the constructor's context and used to finish the screen, show toasts, run network
     * checks and launch downloads or invites.
     */
    private Activity activity;

    private ProgressView loadingView;
    private LinearLayout taskListLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private View contentScroll;
    private View closeButton;
    private TextView refreshText;

    private FrameLayout overlayLayout;

    /**
     * True while a detail slide-in or slide-out runs. Show, hide and task-state clicks are ignored
     * during that time, so two transitions never overlap.
     */
    private boolean animating = false;
    /**
     * Set to true as soon as a slide-in starts and to false as soon as a slide-out starts, so it
     * reflects the state the overlay is moving toward.
     */
    private boolean detailShown = false;
    /**
     * The detail view currently in the overlay. It is cleared as soon as a hide starts, although
     * the view stays attached until its slide-out ends.
     */
    private View detailView = null;

    /**
     * Row whose detail is showing. It is written when a detail opens and cleared when it closes.
     */
    private TaskItemView selectedTaskItem = null;

    /**
     * Maps an icon URL to its decoded Bitmap and is shared by all rows, so repeated URLs decode
     * only once. release() recycles and empties it.
     */
    private HashMap iconCache = new HashMap();
    /**
     * Emptied together with the task rows in clearTasks.
     */
    private HashMap progressCache = new HashMap();

    /**
     * One listener serves two views, told apart by identity: the header's back area ends the
     * activity, and the underlined refresh link in the error view starts a new load.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (closeButton == v)
            {
                activity.finish();
            } else if (refreshText == v)
            {
                loadTasks();
            }
        }
    };

    /**
     * The context must be an Activity, because the cast throws otherwise. No views exist until
     * init() is called.
     */
    public GoldEarnWindow(Context context) {
        super(context);
        activity = (Activity) context;
    }

    /**
     * Public entry point for other views, such as the detail view. Rows made here ignore taps on
     * their body, while their status action still works.
     */
    public View createTaskItem(Context context, EarnTask task)
    {
        return createTaskItem(context, task, false);
    }

    /**
     * When clickable is true, a tap on the row body opens the task's detail overlay.
     */
    private View createTaskItem(Context context, EarnTask task, boolean clickable)
    {
        return new TaskItemView(context, task, clickable);
    }

    /**
     * Section heading 60dp tall with a 12dp left inset, used for the daily and game section
     * titles.
     */
    private View createTitleView(Context context, String title)
    {
        TextView layout = new TextView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 60));
        lp.leftMargin = DisplayUtils.dipToPx(context, 12);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        layout.setTextColor(0xff333333);
        layout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtils.scaleTextSize(context, 19));
        layout.setText(title);

        return layout;
    }

    /**
     * Assembles the whole tree once: a translucent root, a container inset 10dp left and right and
     * 20dp top and bottom, and inside it a vertical column made of the header and the content
     * area.
     */
    private void buildLayout(Context context)
    {
        setBackgroundColor(0x40000000);

        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        containerLP.leftMargin = containerLP.rightMargin =
                DisplayUtils.dipToPx(context, 10);
        containerLP.topMargin = containerLP.bottomMargin =
                DisplayUtils.dipToPx(context, 20);
        container.setLayoutParams(containerLP);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Background drawables in this file are looked up by numeric id through PayResources
        // rather than by Android resource id.
        PayResources.getInstance(context).applyDrawable(mainLayout, 12583051);

        mainLayout.addView(createCoinHeader(context));
        mainLayout.addView(createContentContainer(context));

        container.addView(mainLayout);

        // The overlay is created here and added after mainLayout. A FrameLayout draws later
        // children on top, so the overlay covers the header and list while it is visible.
        createOverlay(context);

        // to front
        container.addView(overlayLayout);
        overlayLayout.setVisibility(GONE);

        addView(container);
    }

    /**
     * Header bar 47dp tall. Its back arrow and title share one LinearLayout, which becomes
     * closeButton so that a tap anywhere on either closes the window.
     */
    private View createCoinHeader(Context context) {

        LinearLayout headerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(context, 47));
        headerLayout.setLayoutParams(lp);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        PayResources.getInstance(context).applyDrawable(headerLayout, 12583069);

        LinearLayout closeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        closeLayout.setLayoutParams(lp2);

        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 9.5F),
                DisplayUtils.dipToPx(context, 17.5F));
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.leftMargin = lp3.rightMargin = DisplayUtils.dipToPx(context, 12);
        iconView.setLayoutParams(lp3);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        PayResources.getInstance(context).applyDrawable(iconView, 4194460);
        closeLayout.addView(iconView);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp4);
        textView.setSingleLine(true);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtils.scaleTextSize(context, 18));
        textView.setTextColor(0xff666666);
        textView.setText("赢取金币");
        closeLayout.addView(textView);

        // clickListener compares against this field by identity, so this assignment must happen
        // before any click can arrive.
        closeButton = closeLayout;
        closeButton.setOnClickListener(clickListener);
        headerLayout.addView(closeLayout);

        return headerLayout;
    }

    /**
     * The four state views are stacked at full size in one FrameLayout. Only one is visible at a
     * time, and loadingView sits above the error view, so bringing it to front is enough to cover
     * the list.
     */
    private View createContentContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);

        // Adding order sets drawing order: error first, then loading, empty and the scroll list.
        container.addView(createErrorView(context));
        container.addView(createLoadingView(context));
        container.addView(createEmptyView(context));
        container.addView(createScrollView(context));

        return container;
    }

    /**
     * Hidden error state holding a network-failure message and an underlined refresh link. The
     * link goes through clickListener to loadTasks.
     */
    private View createErrorView(Context context)
    {
        LinearLayout errorLayout = new LinearLayout(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(lp);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);

        errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
        TextView text = new TextView(context);
        text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        text.setTextColor(0xff333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtils.scaleTextSize(context, 15));
        text.setText("网络异常，等会儿再试吧");
        errorLayout.addView(text);

        refreshText = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = DisplayUtils.dipToPx(context, 10);
        refreshText.setLayoutParams(lp2);
        refreshText.setTextColor(0xff333333);
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtils.scaleTextSize(context, 12));
        refreshText.setText(Html.fromHtml("<u>" + "点击此处刷新" + "</u>"));
        refreshText.setOnClickListener(clickListener);
        errorLayout.addView(refreshText);

        // The view starts hidden, and only showNetworkError makes it visible.
        errorLayout.setVisibility(GONE);

        this.errorLayout = errorLayout;

        return errorLayout;
    }

    /**
     * Full-size translucent loading overlay captioned with the shared loading tip string. It stays
     * hidden until showLoading or a task submission shows it.
     */
    private View createLoadingView(Context context) {
        ProgressView loadingView = new ProgressView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(lp);
        loadingView.setBackgroundColor(0x50282828);
        final String loadingText = ResourceLookup.getString(ResourceLookup.StringIds.loading_tip);
        loadingView.setViewTips(loadingText);
        // hide() is called right after creation, so the first visible state is whatever loadTasks
        // chooses.
        loadingView.hide();

        this.loadingView = loadingView;

        return loadingView;
    }

    /**
     * Empty-state view whose text is not set here. showMessageState fills emptyText each time it
     * is shown, for both the no-tasks and the login-required cases.
     */
    private View createEmptyView(Context context) {
        LinearLayout emptyLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        emptyLayout.setLayoutParams(lp);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);

        TextView text = new TextView(context);
        text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        text.setTextColor(0xff333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtils.scaleTextSize(context, 15));
        emptyText = text;
        emptyLayout.addView(text);
        emptyLayout.setVisibility(GONE);

        this.emptyLayout = emptyLayout;

        return emptyLayout;
    }

    /**
     * Scrolling wrapper around the task list. contentScroll is the handle the show* methods
     * toggle, rather than the inner list.
     */
    private View createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT,
                ScrollView.LayoutParams.MATCH_PARENT));
        scrollView.addView(createTaskListLayout(context));
        contentScroll = scrollView;
        return scrollView;
    }

    /**
     * Vertical list with 9dp side and top padding and 4.5dp bottom padding. The section layouts
     * built in loadTasks are appended to it.
     */
    private View createTaskListLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DisplayUtils.dipToPx(context, 9),
                DisplayUtils.dipToPx(context, 9),
                DisplayUtils.dipToPx(context, 9),
                DisplayUtils.dipToPx(context, 4.5F));

        this.taskListLayout = layout;

        return layout;
    }

    /**
     * add invite friend times to SP
     */
    private void addInviteCount(Context context, int times){
        // Read-then-write update: today's stored count plus times. With a stored count of 2 for
        // today and times of 3, count 5 is saved. If the stored entry is from another day, the
        // result is just times.
        SupportLog.info(TAG, "add invite times tody: ", times);
        int curcount = getInviteCount(context);
        SupportLog.info(TAG, "cur invite times: ", curcount);

        saveInviteCount(context, curcount+times);
    }

    /**
     * Returns today's invite count for the current user, or 0 when nothing is stored, when the
     * entry has other than four fields, when a field fails to parse (the exception is caught and
     * printed), or when the stored date is not today.
     */
    private int getInviteCount(Context context){
        int times=0;
        // The key includes the user id from AccessTokenStore, so each account keeps its own
        // counter on the device.
        String countKey = "goldearn_invite_task_click_NUM_"+AccessTokenStore.getUserId();
        String stored = PreferenceStore.getString(context, countKey);
        if(!TextUtils.isEmpty(stored)){
            try{
                // The value has the form year_month_day_count, as written by saveInviteCount, so a
                // valid entry splits into exactly four parts.
                String fields[]=stored.split("_");
                if(4 == fields.length){
                    int year = Integer.parseInt(fields[0]);
                    int month = Integer.parseInt(fields[1]);
                    int day = Integer.parseInt(fields[2]);

                    Date date = new Date(System.currentTimeMillis());
                    // Both this check and saveInviteCount use java.util.Date's getYear (years
                    // since 1900), getMonth (zero-based) and getDate. Because both sides use the
                    // same convention the comparison holds, and changing only one side would reset
                    // every count to 0.
                    if(date.getDate() == day && date.getMonth() == month && date.getYear() == year){
                        times = Integer.parseInt(fields[3]);
                    }
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        return times;
    }
    /**
     * save invite count to SP
     */
    private void saveInviteCount(Context context, int count){
        // Overwrites the whole entry with today's date fields and the given count. A count saved
        // under an earlier date is therefore lost, which is how the daily reset works.
        Date date = new Date(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        sb.append(date.getYear()).append("_").append(date.getMonth())
                .append("_").append(date.getDate()).append("_").append(count);

        String countKey = "goldearn_invite_task_click_NUM_"+AccessTokenStore.getUserId();
        PreferenceStore.putString(context, countKey, sb.toString());
    }

    /**
     * 做任务 async
     */
    private void handleTaskAction(final TaskItemView item, final EarnTask task)
    {
        // Checked first, so that without a network the action is neither submitted nor launched,
        // and a short toast appears at the bottom.
        if(!NetworkUtils.isNetworkAvailable(activity)){
            ToastUtil.show(activity,
                    ResourceLookup.getString(ResourceLookup.StringIds.network_not_connected),
                    Toast.LENGTH_SHORT,
                    Gravity.BOTTOM);
            return;
        }

        // Download tasks need at least one install channel: the game center, an app store, or a
        // direct download using the task's extra text. Without any of them a toast is shown and
        // nothing is submitted.
        if (task.isDownloadType())
        {
            if (!AppStoreHelper.isGameCenterAvailable(activity)
                    && !AppStoreHelper.isAppStoreAvailable(activity)
                    && !AppStoreHelper.isDirectDownloadAvailable(activity, task.getExtraText()))
            {
                ToastUtil.show(activity, "未找到下载途径，请先安装下载工具！");
            } else {
                // The loading view is raised above the visible list because showContent left the
                // list on top. It is hidden again in the submit callback.
                loadingView.bringToFront();
                loadingView.show();

                // The task id is reported to the server first. The download is launched only when
                // the submission returns errno 0.
                TaskSubmitRequest.submitTaskAsync(activity, task.id,
                        new TaskSubmitRequest.TaskSubmitCallback() {
                    public void onResult(TaskSubmitRequest.TaskSubmitResult result)
                    {
                        loadingView.hide();

                        if (result != null)
                        {
                            // Channels are tried in a fixed order, game center, then app store,
                            // then direct download, and the first that returns true wins. Only
                            // when all three fail does the no-download-tool toast appear.
                            if (result.errno == 0)
                            {
                                if (!AppStoreHelper.openInGameCenter(activity, task.getMainText())
                                        && !AppStoreHelper.openInAppStore(activity, task.getMainText(), false)
                                        && !AppStoreHelper.startDirectDownload(activity, task.getExtraText()))
                                {
                                    ToastUtil.show(activity, "未找到下载途径，请先安装下载工具！");
                                }

                            } else if ((4001 == result.errno))
                            {
                                // Errno 4001 asks the user to log in again. Any other nonzero
                                // errno hides the loader and shows nothing.
                                ToastUtil.show(activity, "需要重新登录~");

                            }

                        } else
                        {
                            // A null result is treated as a failed request and shows a
                            // try-again-later toast.
                            ToastUtil.show(activity, "请求失败，请稍后再试~");

                        }
                    }
                });
            }

        } else if (task.isInviteDaily()){
            ///// invite friend
            AppStoreHelper.inviteFriends(activity, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    // Invite tasks open the invite flow through AppStoreHelper. Task types that
                    // are neither download nor daily invite pass the network check and then do
                    // nothing here.
                    SupportLog.info(TAG, "invite friend by sdk res: ", data);
                    // Only the invite_count field of the result is used. An empty or malformed
                    // result changes nothing, and a missing field adds 0. The row's status view is
                    // rebuilt with the new count.
                    if(!TextUtils.isEmpty(data)){
                        try{
                            JSONObject jo = new JSONObject(data);
                            int invite_count= jo.optInt("invite_count", 0);
                            addInviteCount(activity, invite_count);
                            item.setTaskProgress(task.current, task.total);
                        }catch(Throwable e){
                            // ignore
                        }
                    }
                }
            });
        }
    }

    /**
    * 任务状态（不包括已安装，已完成）点击事件
    **/
    private void onTaskStateClick(final TaskItemView item, final EarnTask task){

        // Entry point for the do-task buttons that createStatusView builds for download and invite
        // rows.
        SupportLog.info(TAG, "task state click", task.title);

        // Taps during a detail animation are dropped so that a second transition cannot start
        // mid-flight.
        if(!animating){
            // With a detail open, the action waits until the slide-out animation ends, and
            // hideDetailView then runs it from its end callback.
            if (detailShown){
                hideDetailView(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleTaskAction(item, task);
                    }
                });

            } else {
                handleTaskAction(item, task);
            }
        }
    }

    /**
     * 绑定任务到视图
     */
    public class TaskItemView extends LinearLayout
    {
        /**
         * The row keeps the same EarnTask instance that loadTasks passed in, and setTaskProgress
         * and setFinished change its fields in place.
         */
        private EarnTask task;
        /**
         * Always the last child of the row, so removing it and adding a replacement keeps the cell
         * at the right edge.
         */
        private View statusView = null;

        /**
         * Builds the row immediately. The click listener is always installed, and the clickable
         * flag is checked inside it, so non-clickable rows still consume taps.
         */
        public TaskItemView(Context context, final EarnTask task, final boolean clickable) {
            super(context);

            this.task = task;

            bindTask(context, task);

            // A tap on the row body opens the detail overlay. Taps on the status cell's action
            // button go to onTaskStateClick instead.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Lets createTaskItem(context, task) rows ignore body taps.
                    if(!clickable){
                        return;
                    }

                    showTaskDetail(TaskItemView.this, task);
                }
            });
        }

        /**
         * Stores the new counts, clears accomplished, and rebuilds the status cell so that its
         * branch in createStatusView is chosen again. For an invite task this also re-reads the
         * saved invite count, which is how a finished invite changes the button.
         */
        public void setTaskProgress(final int current, final int total) {

            if(statusView != null){
                // statusView is set in bindTask during construction, so the guard only matters for
                // a row whose construction failed.
                removeView(statusView);
                task.accomplished = false;
                task.current = current;
                task.total = total;
                View v = createStatusView(activity, task);
                addView(v);
                statusView = v;
            }
        }

        /**
         * Marks the task accomplished and rebuilds the cell. Download tasks are checked before
         * accomplished in createStatusView, so they still show installed or do-task.
         */
        public void setFinished(){
            if(statusView != null){
                removeView(statusView);
                task.accomplished = true;
                View v = createStatusView(activity, task);
                addView(v);
                statusView = v;
            }
        }

        /**
         * The row is 90dp tall and laid out horizontally: a 60dp icon, a weighted info column
         * holding the title and the award, then the status cell.
         */
        private void bindTask(final Context context, final EarnTask task){

            setLayoutParams(new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dipToPx(context, 90)));

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DisplayUtils.dipToPx(context, 60),
                    DisplayUtils.dipToPx(context, 60));
            lp.leftMargin = DisplayUtils.dipToPx(context, 12);
            icon.setLayoutParams(lp);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            // The icon is filled asynchronously, so the row appears at once with a placeholder.
            loadIcon(context, icon, task.icon);
            addView(icon);

            LinearLayout infoLayout = new LinearLayout(context);
            // A width of 0 with weight 1 makes the info column take whatever width the icon and
            // the 68dp status cell leave, and the title wraps to at most two lines with an ending
            // ellipsis.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.leftMargin = lp2.rightMargin = DisplayUtils.dipToPx(context, 10);
                    lp2.weight = 1;
            infoLayout.setLayoutParams(lp2);
            infoLayout.setOrientation(LinearLayout.VERTICAL);

            TextView mainText = new TextView(context);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.bottomMargin = DisplayUtils.dipToPx(context, 10);
            mainText.setTextColor(0xff333333);
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 18));
            mainText.setMaxLines(2);
            mainText.setEllipsize(TextUtils.TruncateAt.END);
            mainText.setText(task.title);
            infoLayout.addView(mainText);

            TextView extraText = new TextView(context);
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            extraText.setLayoutParams(lp4);
            extraText.setTextColor(0xffee1e1e);
            extraText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 15));
            extraText.setText("+" + task.award + "金币");
            infoLayout.addView(extraText);

            addView(infoLayout);

            // The status cell is built last so that it ends up as the final child, which
            // setTaskProgress and setFinished rely on.
            statusView = createStatusView(context, task);
            addView(statusView);
        }

        /**
         * Uses the shared cache when it holds a bitmap for this URL. Otherwise it sets a
         * placeholder drawable and starts a download. When the download finishes, the decoded
         * bitmap is cached and shown.
         */
        private void loadIcon(final Context context, final ImageView imageView, final String iconUrl) {
            if (imageView != null) {
                // An empty URL skips the cache lookup and goes straight to the placeholder and the
                // download request.
                if (!TextUtils.isEmpty(iconUrl) && iconCache.containsKey(iconUrl)) {
                    Bitmap bm = (Bitmap) iconCache.get(iconUrl);
                    if (bm != null) {
                        imageView.setImageBitmap(bm);
                        return;
                    }
                }

                // The placeholder is set before the download starts, so the icon is never blank
                // while waiting, and it stays if decoding fails.
                PayResources.getInstance(context).applyDrawable(imageView, 4194453);

                // Several rows with the same uncached URL each start their own download. The last
                // decode overwrites the cache entry for that URL.
                ImageDownloadHelper.downloadImage(context, false, iconUrl,
                        new ImageDownloadHelper.ImageDownloadCallback() {
                    @Override
                    public void onResult(JSONObject info)
                    {
                        String filePath = ImageDownloadHelper.getDownloadImagePath(info);
                        if (!TextUtils.isEmpty(filePath)) {
                            try {
                                Bitmap bm = BitmapFactory.decodeFile(filePath);
                                if (bm != null) {
                                    // Cached before display, so rows built later for the same URL
                                    // take the fast path.
                                    iconCache.put(iconUrl, bm);
                                    imageView.setImageBitmap(bm);
                                }
                            } catch (Throwable e) {
                                SupportLog.error(TAG,
                                        "decode task icon error!", e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        // progress item
        private View createProgressItem(Context context, int current, int total)
        {
            // Centered vertical stack: a bar 51dp wide and 11dp tall, then the current/total
            // caption.
            LinearLayout container = new LinearLayout(context);
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            containerLP.gravity = Gravity.CENTER;
            container.setLayoutParams(containerLP);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER);

            // createProgressBar adds the bar's frame to the container itself, which places the
            // caption after it and below it.
            ProgressBar progressBar = createProgressBar(context, container);
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // With total 200 and current 150, setting progress first under the default max of 100
            // would store 100.
            progressBar.setMax(total);
            progressBar.setProgress(current);

            TextView progressText = new TextView(context);
            LinearLayout.LayoutParams progressTextLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            progressText.setLayoutParams(progressTextLP);

            progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(context, 11));
            progressText.setTextColor(0xff999999);
            // The caption shows the raw numbers. For current 3 and total 5 it reads 3/5, whatever
            // the bar's fill.
            String progressString = current + "/" + total;
            progressText.setText(progressString);
            container.addView(progressText);

            return container;
        }

        /**
         * Centered icon over an 11sp caption. Buttons pass a listener, while passive labels such
         * as installed, completed or pending pass null and get no click handler.
         */
        private View createActionItem(Context context, int iconId, String title,
                                      View.OnClickListener clickListener)
        {
            LinearLayout container = new LinearLayout(context);
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            containerLP.gravity = Gravity.CENTER;
            container.setLayoutParams(containerLP);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER);

            ImageView iconView = new ImageView(context);
            LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(
                    DisplayUtils.dipToPx(context, 28.5F),
                    DisplayUtils.dipToPx(context, 28.5F));
            iconLP.bottomMargin = DisplayUtils.dipToPx(context, 7);
            iconView.setLayoutParams(iconLP);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            PayResources.getInstance(context).applyDrawable(iconView, iconId);
            container.addView(iconView);

            TextView titleText = new TextView(context);
            titleText.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            titleText.setTextColor(0xff999999);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(context, 11));
            titleText.setText(title);

            container.addView(titleText);

            // With a null listener nothing is registered, so the tap falls through to the row's
            // own listener.
            if (clickListener != null) {
                container.setOnClickListener(clickListener);
            }

            return container;
        }

        /**
         * Builds a horizontal ProgressBar inside a fixed-size frame and lays a mask image over it.
         * The frame is added to the given container, and the bar is returned so the caller can set
         * max and progress.
         */
        private ProgressBar createProgressBar(Context context, LinearLayout container)
        {
            FrameLayout progressBarLayout = new FrameLayout(context);
            LinearLayout.LayoutParams progressBarLayoutLP = new LinearLayout.LayoutParams(
                    DisplayUtils.dipToPx(context, 51),
                    DisplayUtils.dipToPx(context, 11));

            progressBarLayoutLP.bottomMargin = DisplayUtils.dipToPx(context, 7);
            progressBarLayout.setLayoutParams(progressBarLayoutLP);

            // The horizontal style is requested explicitly because the default ProgressBar is an
            // indeterminate spinner without a layered progress drawable.
            final ProgressBar progressBar =
                    new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            FrameLayout.LayoutParams progressBarLP =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            progressBar.setLayoutParams(progressBarLP);

            try
            {
                // The loop rebuilds the layer array, keeping every layer except the one with id
                // android.R.id.progress, which it replaces with a solid green ClipDrawable clipped
                // from the left.
                LayerDrawable back = (LayerDrawable) progressBar.getProgressDrawable();

                int count = back.getNumberOfLayers();
                Drawable[] layers = new Drawable[count];

                for (int i = 0; i < count; i++)
                {
                    int id = back.getId(i);
                    layers[i] = back.getDrawable(i);

                    // The layer ids are not copied into the new LayerDrawable. ProgressBar applies
                    // its level to a ClipDrawable it finds, so the replacement still fills in
                    // proportion.
                    if (android.R.id.progress == id)
                    {
                        ClipDrawable progressDrawable = (ClipDrawable) layers[i];
                        ClipDrawable newDrawable = new ClipDrawable(new ColorDrawable(0xff74b000),
                                Gravity.LEFT,
                                ClipDrawable.HORIZONTAL);
                        // The old clip level is copied so the new fill starts at the same extent
                        // before setProgress is applied.
                        newDrawable.setLevel(progressDrawable.getLevel());
                        layers[i] = newDrawable;
                    }
                }

                // If the drawable is not a LayerDrawable, or the progress layer is not a
                // ClipDrawable, the cast throws. The exception is logged below and the bar keeps
                // its default drawable.
                progressBar.setProgressDrawable(new LayerDrawable(layers));

            } catch (Throwable e)
            {
                // Styling failure does not stop the item from being built, and the default bar
                // still shows the progress.
                SupportLog.error(TAG, "", e.getLocalizedMessage());

            }

            progressBarLayout.addView(progressBar);

            // Added after the bar, so the mask draws on top of the fill, with FIT_XY stretching it
            // to the frame.
            ImageView progressMask = new ImageView(context);
            FrameLayout.LayoutParams progressMaskLP = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            progressMask.setLayoutParams(progressMaskLP);
            progressMask.setScaleType(ImageView.ScaleType.FIT_XY);
            PayResources.getInstance(context).applyDrawable(progressMask, 4194454);
            progressBarLayout.addView(progressMask);

            // The frame is attached here and not by the caller, which sets the child order inside
            // the progress item.
            container.addView(progressBarLayout);
            return progressBar;
        }

        /**
         * Right-hand cell 68dp wide with a 1px separator at its left, inset 15dp top and bottom.
         * The first matching branch below picks its content.
         */
        private View createStatusView(Context context, final EarnTask task) {
            FrameLayout statusLayout = new FrameLayout(context);

            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                    DisplayUtils.dipToPx(context, 68),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            statusLayout.setLayoutParams(lp5);

            // Vertical divider drawn at the left edge of the status cell.
            ImageView splitLine = new ImageView(context);
            FrameLayout.LayoutParams splitLineLP = new FrameLayout.LayoutParams(
                    1, LinearLayout.LayoutParams.MATCH_PARENT);
            splitLineLP.bottomMargin = splitLineLP.topMargin = DisplayUtils.dipToPx(context, 15);
            splitLineLP.gravity = Gravity.LEFT;
            splitLine.setLayoutParams(splitLineLP);
            splitLine.setScaleType(ImageView.ScaleType.FIT_XY);
            PayResources.getInstance(context).applyDrawable(splitLine, 4194448);
            statusLayout.addView(splitLine);

            // Download tasks are decided by whether the package named in the main text is
            // installed, before accomplished is consulted.
            if(task.isDownloadType())
            {
                // An installed package shows a passive installed label. Otherwise a do-task button
                // calls onTaskStateClick, which submits and then launches a download.
                if (DisplayUtils.isAppInstalled(context, task.getMainText()))
                {
                    statusLayout.addView(createActionItem(context,
                            4194458,
                            "已安装",
                            null));

                } else
                {
                    statusLayout.addView(
                            createActionItem(context,
                                    4194457,
                                    "做任务",
                                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            onTaskStateClick(TaskItemView.this, task);
                        }
                    }));
                }

            } else if (task.accomplished)
            {
                // Finished non-download tasks show a passive completed label.
                statusLayout.addView(createActionItem(context,
                        4194458,
                        "已完成",
                        null));

            } else if (task.isInviteDaily()) {
                // The daily invite cap comes from the stored count for today, not from
                // task.current. Once the count reaches total, the button is replaced by progress
                // built from task.current and task.total.
                int times=getInviteCount(context);
                // With total 3, stored counts of 0, 1 or 2 keep the do-task button, while 3 or
                // more shows progress. A total of 0 or less shows progress at once.
                if(times>=task.total){
                    statusLayout.addView(createProgressItem(context, task.current, task.total));
                }else{
                    statusLayout.addView(
                            createActionItem(context,
                                    4194457,
                                    "做任务",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            onTaskStateClick(TaskItemView.this, task);
                                        }
                                    }));
                }

            } else if (task.total <= 0){
                // Tasks without a positive total cannot show a bar, so they show a passive pending
                // label.
                statusLayout.addView(createActionItem(context,
                        4194459,
                        "待完成", null));

            } else {
                // Any other task shows its current/total progress bar.
                statusLayout.addView(createProgressItem(context, task.current, task.total));
            }

            return statusLayout;
        }

    }

    /**
     * Removes every section and row from the list. Cached icons are left alone, and release()
     * recycles them separately.
     */
    private void clearTasks() {
        taskListLayout.removeAllViews();
        // Emptied together with the rows.
        progressCache.clear();
    }

    /**
     * Section container with 4.5dp vertical margins and a background drawable. A section holds a
     * title, a divider, then alternating rows and dividers.
     */
    private LinearLayout createSectionLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = DisplayUtils.dipToPx(context, 4.5F);
        lp.topMargin = DisplayUtils.dipToPx(context, 4.5F);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        PayResources.getInstance(context).applyDrawable(layout, 12583057);
        return layout;
    }

    /**
     * Shows the empty view with the given text, for example the no-tasks or login-required
     * message, and hides the list, the error view and the loader.
     */
    private void showMessageState(String message)
    {
        contentScroll.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);

        emptyText.setText(message);
        loadingView.hide();
    }

    /**
     * Exactly one state view is visible after each show* method, and each one hides the loader,
     * except showLoading, which shows it.
     */
    private void showContent() {
        contentScroll.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
        loadingView.hide();
    }


    /**
     * Loader on, everything else hidden, while a task list request is in flight.
     */
    private void showLoading() {
        contentScroll.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
        loadingView.show();
    }

    /**
     * Error view with the refresh link. A tap on the link goes through clickListener back into
     * loadTasks.
     */
    private void showNetworkError() {
        contentScroll.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
        loadingView.hide();
    }


    /**
     * Checks the network, shows the loader, and asks TaskListLoader for tasks. The callback then
     * picks one of four states and, on success, appends the header, the daily section and the game
     * section to the list.
     */
    private void loadTasks() {

        // Without a network no request is sent and the error state appears at once.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showNetworkError();
        }else {
            showLoading();

            TaskListLoader.loadTasksAsync(activity, true, new TaskListLoader.TaskCallback() {
                @Override
                public void onTasksLoaded(TaskListLoader.TaskListResult result) {

                    // A null result and an unsuccessful result that does not ask for login both
                    // show the network error. Only the login case gets its own message.
                    if (result == null) {
                        showNetworkError();

                    } else if (!result.isSuccess()) {
                        // The login message goes into the empty view, which has no refresh link.
                        if(result.isNeedLogin()){
                            showMessageState("需要重新登录~");
                        }else{
                            showNetworkError();
                        }

                    } else {

                        boolean hasItems = false;

                        ArrayList dailyList = result.getDailyTasks();
                        ArrayList gameTaskList = result.getGameTasks();

                        // The explanatory header text is appended before the sections, so it
                        // appears even when both lists are empty and the empty message is shown.
                        taskListLayout.addView(createHeaderText(activity));

                        View lastview = null;
                        View lastview2=null;
                        // A section is built only for a non-empty list. Each row is followed by a
                        // divider, and the last divider is kept in lastview so it can be hidden.
                        if(dailyList != null && dailyList.size() > 0)
                        {
                            hasItems = true;

                            LinearLayout dailyLayout = createSectionLayout(activity);
                            taskListLayout.addView(dailyLayout);
                            dailyLayout.addView(createTitleView(activity, "每日任务"));
                            dailyLayout.addView(createDivider(activity));

                            for (Object object : dailyList){
                                EarnTask task = (EarnTask) object;
                                dailyLayout.addView(createTaskItem(activity, task, true));
                                lastview = createDivider(activity);
                                dailyLayout.addView(lastview);
                            }

                            // Hiding the trailing divider leaves no line under the final row. With
                            // three daily tasks, three dividers are added after rows and only the
                            // third is hidden.
                            if(lastview != null){
                                lastview.setVisibility(GONE);
                            }
                        }

                        if(gameTaskList != null && gameTaskList.size() > 0){
                            hasItems = true;

                            LinearLayout gameLayout = createSectionLayout(activity);
                            taskListLayout.addView(gameLayout);
                            gameLayout.addView(createTitleView(activity, "游戏任务"));
                            gameLayout.addView(createDivider(activity));

                            for (Object object : gameTaskList)
                            {
                                EarnTask task = (EarnTask) object;
                                gameLayout.addView(createTaskItem(activity, task, true));
                                lastview2=createDivider(activity);
                                gameLayout.addView(lastview2);
                            }

                            if(lastview2 != null){
                                lastview2.setVisibility(GONE);
                            }
                        }

                        // hasItems is true when at least one of the two lists produced a section.
                        // Otherwise the empty message replaces the header-only list.
                        if (hasItems) {
                            showContent();
                        }else{
                            showMessageState("尚无任何任务~");
                        }

                        // The successful result is also passed to GoldEarnLogic with the
                        // application context, after the views are built and whether or not any
                        // tasks were present.
                        GoldEarnLogic.handleTaskResult(activity.getApplicationContext(),result, false);
                    }
                }
            });
        }
    }

    /**
     * Explanatory text above the sections, in 15sp grey with 7.5dp top and 3dp bottom padding.
     */
    private View createHeaderText(Context context) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = lp.rightMargin = DisplayUtils.dipToPx(context, 2);
        textView.setLayoutParams(lp);
        textView.setIncludeFontPadding(false);
        textView.setPadding(0, DisplayUtils.dipToPx(context, 7.5F), 0,
                DisplayUtils.dipToPx(context, 3));
        textView.setTextColor(0xff999999);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtils.scaleTextSize(context, 15));
        textView.setText("在360联运游戏中完成以下任务均可赢取金币");
        return textView;
    }

    /**
     * Row taps open the detail with no follow-up action.
     */
    private void showTaskDetail(TaskItemView item, EarnTask task)
    {
        showDetailView(item, task, null);
    }

    /**
     * Opens the detail overlay: it sets both flags, fades the overlay in, attaches a new
     * GoldEarnDetailView for the task, and slides it up from below. When the slide ends, animating
     * is cleared and the optional runnable runs.
     */
    private void showDetailView(TaskItemView item, EarnTask task, Runnable afterClosed)
    {
        // Calls made while animating or while a detail is already shown do nothing, so the
        // runnable is not run either.
        if (animating || detailShown)
        {
            return;
        }

        // Both flags are set before any animation starts. A back press or tap arriving during the
        // slide-in sees animating and is absorbed.
        animating = true;
        detailShown = true;

        Animation fadeInAnimation = createFadeInAnimation();
        overlayLayout.startAnimation(fadeInAnimation);
        overlayLayout.setVisibility(VISIBLE);
        overlayLayout.setBackgroundColor(0x66000000);

        // The window passes itself to the detail view, which lets the detail call back into this
        // window.
        View view = new GoldEarnDetailView(getContext(), this ,task);
        overlayLayout.addView(view);

        detailView = view;
        // The row is remembered only for as long as the detail stays open, and hideDetailView
        // clears it.
        selectedTaskItem = item;

        Animation slideInAnimation = createSlideInAnimation();

        slideInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            // This end callback is the only place the slide-in clears animating. Until it runs,
            // hideDetailView and onTaskStateClick are both ignored.
            public void onAnimationEnd(Animation animation)
            {
                animating = false;
                if (afterClosed != null)
                {
                    afterClosed.run();
                }
            }
        });

        view.startAnimation(slideInAnimation);
    }

    /**
     * Closes the detail: it clears detailShown, fades and hides the overlay, and slides the detail
     * down. When the slide ends it empties the overlay and runs the runnable, which is how
     * onTaskStateClick defers its action.
     */
    private void hideDetailView(Runnable afterClosed)
    {
        // Nothing happens, and the runnable is not run, when a transition is in progress or no
        // detail is showing.
        if (animating || !detailShown || detailView == null)
        {
            return;
        }

        animating = true;
        detailShown = false;

        Animation fadeOutAnimation = createFadeOutAnimation();
        overlayLayout.startAnimation(fadeOutAnimation);
        // The overlay is hidden right away rather than when the fade ends.
        overlayLayout.setVisibility(GONE);

        Animation slideOutAnimation = createSlideOutAnimation();

        slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                animating = false;
                // The detail view is detached only after its slide-out finishes. A new detail
                // added afterwards starts in an empty overlay.
                overlayLayout.removeAllViews();
                if (afterClosed != null)
                {
                    afterClosed.run();
                }
            }
        });

        detailView.startAnimation(slideOutAnimation);

        // The fields are cleared as soon as the slide-out starts. The animation already holds the
        // view, and onBackPressed then sees no detail.
        detailView = null;
        selectedTaskItem = null;
    }

    /**
     * Alpha goes from 0 to 0.4 over 200ms with deceleration, and the fade-out reverses the same
     * curve.
     */
    private Animation createFadeInAnimation()
    {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 0.4F);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(200);
        return fadeInAnimation;
    }

    private Animation createFadeOutAnimation()
    {
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(0.4F, 0);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(200);
        return fadeOutAnimation;
    }

    /**
     * Relative to its own height, the view moves from one full height below its place (y from 1 to
     * 0) over 200ms. The slide-out runs the opposite way, from 0 to 1.
     */
    private Animation createSlideInAnimation()
    {
        TranslateAnimation slideInAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setInterpolator(new DecelerateInterpolator());
        slideInAnimation.setDuration(200);
        return slideInAnimation;
    }

    /**
     * Slides the detail down by its own height. Its end listener, set in hideDetailView, finishes
     * the close.
     */
    private Animation createSlideOutAnimation()
    {
        TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        slideOutAnimation.setInterpolator(new DecelerateInterpolator());
        slideOutAnimation.setDuration(200);
        return slideOutAnimation;
    }

    /**
     * Full-size overlay layer, added to the container by buildLayout. It starts empty and holds at
     * most the current detail view.
     */
    private void createOverlay(Context context)
    {
        overlayLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(lp);

        // A tap on the overlay outside the detail view closes the detail with no follow-up action.
        overlayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideDetailView(null);
            }
        });
    }

    /**
     * Full-width divider 1px tall, placed between rows and after each section title.
     */
    private View createDivider(Context context) {
        ImageView splitLine = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        splitLine.setLayoutParams(lp);
        splitLine.setScaleType(ImageView.ScaleType.FIT_XY);
        PayResources.getInstance(context).applyDrawable(splitLine, 4194447);
        return splitLine;
    }

    /**
     * Must be called once after construction. The layout is built first because loadTasks and its
     * callbacks write into the state views and the task list.
     */
    public void init()
    {
        buildLayout(getContext());

        loadTasks();
    }

    /**
     * Recycles every cached icon bitmap that is not already recycled, empties the cache, then
     * removes all task rows.
     */
    public void release()
    {
        if (!iconCache.isEmpty())
        {
            Collection bm = iconCache.values();
            for (Object btmap : bm)
            {
                Bitmap bitmap = (Bitmap) btmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            iconCache.clear();
        }
        clearTasks();
    }

    /**
     * Returns true when the back press was used here: to close an open detail, or to absorb the
     * press during a transition. False lets the caller handle back normally.
     */
    public boolean onBackPressed()
    {
        if(detailView != null && detailShown){
            hideDetailView(null);
            return true;

        } else if(animating){
            // A press during a transition is consumed with no action, so back cannot interrupt a
            // slide or finish the screen mid-animation.
            return true;
        }

        return false;
    }
}
