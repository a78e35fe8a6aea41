/*
 * Singleton that shows a bulletin at most once per run, triggered by init and afterLogin. init
 * stores the activity and, if there is a network connection, starts an async fetch and a timer
 * that ends the run unless the bulletin is ready in time. A "match" reply passes a daily show
 * limit and then downloads a background image and optional button images; once the background
 * arrives the bulletin is shown now, after login, or after a login wait expires. A "normal" reply
 * is handed to PlanningManager from afterLogin. finishTask clears the activity, which stops any
 * later show, and reset prepares for a fresh run.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.env.SdkEnv;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.login.plugin.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinTasks.BulletinCallback;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class CompetitionBulletinInitializer
{
    /**
     * Created eagerly; all callers share this one instance and its state.
     */
    private static CompetitionBulletinInitializer instance = new CompetitionBulletinInitializer();
    /**
     * Non-null only while the run is live; finishTask nulls it, and startShowBulletin then does
     * nothing.
     */
    private Activity activity = null;
    private Context context;
    private String directUrl;
    private String marginPic = null;
    private String buttonPic = null;
    private String buttonPressedPic = null;
    /**
     * Milliseconds; replaced in startFetch by the stored server value.
     */
    private int fetchTimeout = 10000;
    /**
     * Milliseconds to wait for a login call, counted from startTime.
     */
    private int waitTimeout = 10000;
    /**
     * Set when the fetch timer fires before the bulletin is ready; it blocks every show path until
     * reset.
     */
    private boolean fetchTimedOut = false;
    /**
     * -1 means no fetch has started, which afterLogin checks before starting one.
     */
    private long startTime = -1;
    /**
     * True once the background image path is known (match) or title and description are present
     * (normal).
     */
    private boolean bulletinReady = false;
    /**
     * loggedIn means afterLogin has run; loginOk holds the result it was given.
     */
    private boolean loggedIn = false;
    private String picPath = null;
    private boolean loginOk = false;
    /**
     * Server maximum for the number of shows in a 24-hour window.
     */
    private int showTimes;
    /**
     * Ensures reportHdInfo runs at most once until reset.
     */
    private boolean hdReported = false;
    private boolean needLogin;
    private String type;
    private String title;
    private String description;
    private boolean showShare;

    public static CompetitionBulletinInitializer getInstance()
    {
        return instance;
    }

    /**
     * Launches the bulletin screen, then finishes the task so that any later call finds activity
     * null and returns.
     */
    private void startShowBulletin(String picPath, String url)
    {
        SupportLog.info("CompetitionBulletinInitializer", "startShowBulletin entry! pic = ", picPath, " url = ", url);
        if (activity == null)
        {
            SupportLog.info("CompetitionBulletinInitializer", "activity null, return");
            return;
        }

        if (fetchTimedOut)
        {
            SupportLog.info("CompetitionBulletinInitializer", "startShowBulletin fetch info timeout return");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_COMPETITION_BULLETIN);
        intent.putExtra("frame_pic", picPath);
        intent.putExtra("url", url);
        // The bottom bar is hidden unless the server set showshare to 1.
        intent.putExtra("hide_bottom_bar", !showShare);
        intent.putExtra("is_in_sdk_call", true);
        // Passes true when the activity is in landscape and false otherwise.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            intent.putExtra("screen_orientation", true);
        }
        else
        {
            intent.putExtra("screen_orientation", false);
        }
        NetworkChecker.startSdkActivity(activity, intent, null);
        finishTask();
    }

    /**
     * Delivered through the Handler made in startFetch. A null reply returns without finishing, so
     * the fetch timer later ends the run.
     */
    private void onBulletinInfoFetched(JSONObject jo)
    {
        SupportLog.info("CompetitionBulletinInitializer", "onBulletinInfoFetched entry! info = ", jo);
        if (fetchTimedOut)
        {
            SupportLog.info("CompetitionBulletinInitializer", "onBulletinInfoFetched fetch info timeout return");
            return;
        }
        if (jo == null)
            return;

        try
        {
            // A missing errno counts as -1, so only an explicit 0 continues.
            if (jo.optInt("errno", -1) != 0)
            {
                finishTask();
                return;
            }

            // Missing keys make get calls throw; the catch only logs, and the fetch timer ends the
            // run.
            JSONObject data = jo.getJSONObject("data");
            JSONObject activityItem = data.getJSONObject("activity");
            // The server gives seconds, stored in milliseconds (5 becomes 5000) and read at the
            // next startFetch; this run's timer is already set.
            int timeout = activityItem.optInt("timeout", -1);
            if (timeout > 0)
            {
                PrefsHelper.putInt(context, "competition_bulletin_timeout", timeout * 1000);
            }
            directUrl = activityItem.optString("direct_url", "");
            showTimes = activityItem.optInt("showtimes", 0);
            needLogin = activityItem.optInt("needlogin", 0) == 1;
            type = activityItem.getString("type");
            showShare = activityItem.optInt("showshare", 0) == 1;
            if ("match".equalsIgnoreCase(type))
            {
                // shouldShowBulletin also updates the stored count, so a show is counted here even
                // if the image download later fails.
                if (!shouldShowBulletin())
                {
                    finishTask();
                    return;
                }

                String prefetchUrl = activityItem.getString("background");
                JSONObject ext = activityItem.getJSONObject("ext");
                String buttonUrl = ext.getString("button");
                final String pressedUrl = ext.getString("button_pressed");
                String marginUrl = ext.getString("margin");
                // Without a background there is nothing to show, so the run ends.
                if (TextUtils.isEmpty(prefetchUrl))
                {
                    // 启动确保有背景不然没意义
                    finishTask();
                }
                else
                {
                    // The three button and margin images are fetched only when all URLs are
                    // present; their paths feed the getters and do not affect readiness. Only the
                    // margin image is requested with isLocal true.
                    if ((!TextUtils.isEmpty(marginUrl)) && (!TextUtils.isEmpty(pressedUrl))
                            && (!TextUtils.isEmpty(buttonUrl)))
                    {
                        BulletinTasks.downloadBulletinPic(context, true, marginUrl,
                                new BulletinCallback()
                                {

                                    @Override
                                    public void onResult(JSONObject jo)
                                    {
                                        marginPic = BulletinTasks.getPicPath(jo);
                                    }

                                });

                        BulletinTasks.downloadBulletinPic(context, false, buttonUrl,
                                new BulletinCallback()
                                {

                                    @Override
                                    public void onResult(JSONObject jo)
                                    {
                                        buttonPic = BulletinTasks.getPicPath(jo);
                                    }

                                });

                        BulletinTasks.downloadBulletinPic(context, false, pressedUrl,
                                new BulletinCallback()
                                {

                                    @Override
                                    public void onResult(JSONObject jo)
                                    {
                                        buttonPressedPic = BulletinTasks.getPicPath(jo);
                                    }

                                });
                    }

                    // Only the background download drives readiness and display.
                    BulletinTasks.downloadBulletinPic(context, false, prefetchUrl,
                            new BulletinCallback()
                            {

                                @Override
                                public void onResult(JSONObject jo)
                                {
                                    onBulletinPicDownloaded(jo);
                                }

                            });
                }
            }
            else if ("normal".equalsIgnoreCase(type))
            {
                // Normal bulletins are not displayed here; readiness lets afterLogin report them,
                // and needLogin is forced so only a successful login does so. Any other type sets
                // nothing, and the timer ends the run.
                title = activityItem.getString("title");
                description = activityItem.getString("description");
                needLogin = true;
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description))
                {
                    finishTask();
                }
                else
                {
                    bulletinReady = true;
                }
            }
        }
        catch (Throwable e)
        {
            SupportLog
                    .error("CompetitionBulletinInitializer", "parse bulletin info error", e.getLocalizedMessage());
        }
    }

    /**
     * An empty path returns without setting readiness, so the fetch timer still ends the run.
     */
    private void onBulletinPicDownloaded(JSONObject jo)
    {
        SupportLog.info("CompetitionBulletinInitializer", "onBulletinPicDownloaded Entry!, jo = ", jo);
        if (fetchTimedOut)
        {
            SupportLog.info("CompetitionBulletinInitializer", "onBulletinPicDownloaded fetch info timeout return");
            return;
        }

        picPath = BulletinTasks.getPicPath(jo);
        SupportLog.info("CompetitionBulletinInitializer", "bulletin pic path = ", picPath);
        if (TextUtils.isEmpty(picPath))
        {
            SupportLog.info("CompetitionBulletinInitializer", "bulletin pic path empty! return");
            return;
        }

        // Set before the activity check so the fetch timer will not mark a timeout even when the
        // run has already finished.
        bulletinReady = true;
        if (activity == null)
        {
            SupportLog.info("CompetitionBulletinInitializer", "activity null, return!");
            return;
        }

        // afterLogin has already run, and it either succeeded or login is not required, so the
        // bulletin is shown now.
        if (loggedIn && (loginOk || !needLogin))
        {
            SupportLog.info("CompetitionBulletinInitializer", "login if fine, show the bulletin");
            startShowBulletin(picPath, directUrl);
        }
        else
        {
            // Login is required but no result has arrived yet; afterLogin will show the bulletin.
            if (needLogin)
            {
                SupportLog.info("CompetitionBulletinInitializer", "bulletin need show after login, return");
                return;
            }

            // With no login call yet, the code waits out the rest of waitTimeout from startTime:
            // with 10000 and 3000 ms gone, delta is 7000; with 12000 ms gone, it is clamped to 0.
            // If login still was not called when the wait ends, the bulletin is shown without
            // login.
            if (!AccountState.isLoginCalled())
            {
                long delta = waitTimeout - (System.currentTimeMillis() - startTime);
                if (delta < 0)
                {
                    delta = 0;
                }
                SupportLog.info("CompetitionBulletinInitializer", "wait login call to = ", delta);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SupportLog.info("CompetitionBulletinInitializer", "wait login call timeout!");
                        if (!AccountState.isLoginCalled())
                        {
                            SupportLog.info("CompetitionBulletinInitializer", "login did not run show bulletin");
                            startShowBulletin(picPath, directUrl);
                        }
                    }
                }, delta);
            }
            else
            {
                // Login has started, so afterLogin will call startShowBulletin once it reports.
                SupportLog.info("CompetitionBulletinInitializer", "login called, just wait login fine!");
            }
        }
    }

    private void startFetch()
    {
        // Both timeouts come from the same stored key, so they are always equal, and 10000 when
        // nothing has been stored.
        fetchTimeout = PrefsHelper.getInt(context, "competition_bulletin_timeout", 10000);
        waitTimeout = PrefsHelper.getInt(context, "competition_bulletin_timeout", 10000);

        SupportLog.info("CompetitionBulletinInitializer", "begin fetch, fetch timeout = ", fetchTimeout,
                " wait timeout = ", waitTimeout);
        BulletinTasks.fetchBulletinInfoAsync(context, new BulletinCallback()
        {

            @Override
            public void onResult(JSONObject jo)
            {
                onBulletinInfoFetched(jo);
            }

        });

        // If the bulletin is not ready when this fires, the run is marked timed out and finished;
        // if it is ready, nothing happens.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!bulletinReady)
                {
                    fetchTimedOut = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }

    /**
     * Wraps title, description, directUrl and showTimes as data.hd, with has_hd set to true, and
     * passes it to PlanningManager; errors are only logged.
     */
    private void reportHdInfo()
    {
        try
        {
            JSONObject payLoad = new JSONObject();
            JSONObject data = new JSONObject();
            payLoad.put("data", data);
            data.put("has_hd", true);
            JSONObject hd = new JSONObject();
            data.put("hd", hd);
            hd.put("title", title);
            hd.put("description", description);
            hd.put("direct_url", directUrl);
            hd.put("display_perday", showTimes);

            PlanningManager.getInstance(context).show(SdkEnv.getCurrent(), payLoad);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            SupportLog.error("CompetitionBulletinInitializer", "show org hd error", e.getLocalizedMessage());
        }
    }

    /**
     * Keeps a stored show count and the start time of its window. Example with showTimes 3: the
     * first call starts the window at 1, the next two raise it to 2 and 3, and a fourth within 24
     * hours is refused. With showTimes 0, only the first call in each window shows.
     */
    private boolean shouldShowBulletin()
    {
        boolean ret = true;
        int time = PrefsHelper.getInt(context, "competition_bulletin_show_times", 0);
        long ts = PrefsHelper.getLong(context, "competition_bulletin_begin_count_ts");
        SupportLog.info("CompetitionBulletinInitializer", "shouldShowBulletin entry! times = ", time, " ts = ", ts,
                " max = ", showTimes);
        if ((time == 0) || (ts <= 0))
        {
            SupportLog.info("CompetitionBulletinInitializer", "can show bulletin, first time");
            PrefsHelper.putLong(context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
            PrefsHelper.putInt(context, "competition_bulletin_show_times", 1);
        }
        else
        {
            long delta = System.currentTimeMillis() - ts;
            SupportLog.info("CompetitionBulletinInitializer", "delta = ", delta);
            // 24 * 3600 * 1000 is 86,400,000 ms; once the window is older than that, it restarts
            // at count 1.
            if (delta > 24 * 3600 * 1000L)
            {
                SupportLog.info("CompetitionBulletinInitializer", "can show, out of timeline, recount!");
                PrefsHelper.putLong(context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
                PrefsHelper.putInt(context, "competition_bulletin_show_times", 1);
            }
            else if (time < showTimes)
            {
                SupportLog.info("CompetitionBulletinInitializer", "can show, not yet touch the max num.");
                PrefsHelper.putInt(context, "competition_bulletin_show_times", ++time);
            }
            else
            {
                SupportLog.info("CompetitionBulletinInitializer", "can not show!");
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Only the activity is cleared; the rest of the state stays until reset.
     */
    private void finishTask()
    {
        SupportLog.info("CompetitionBulletinInitializer", "finishTask Entry!");
        activity = null;
    }

    /**
     * A null activity throws at getApplicationContext. Handlers made later bind to this thread, so
     * it needs a Looper. With no network, startTime stays -1 so afterLogin can start the fetch
     * later.
     */
    public void init(Activity activity)
    {
        SupportLog.info("CompetitionBulletinInitializer", "init before Entry!");

        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        // 有网络的时候做，没网络不需要做任何事情，只是初始化

        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext()))
        {
            SupportLog.info("CompetitionBulletinInitializer", "net work not ok, return!");
            return;
        }

        startTime = System.currentTimeMillis();
        startFetch();
    }

    /**
     * Records the login result and, depending on readiness and type, shows, reports or starts a
     * fetch.
     */
    public void afterLogin(boolean ok)
    {
        SupportLog.info("CompetitionBulletinInitializer", "init after Entry! ok = ", ok);
        this.loginOk = ok;
        loggedIn = true;

        // For match bulletins, a finished run ends here; normal bulletins go on even with no
        // activity.
        if ((activity == null) && "match".equalsIgnoreCase(type))
        {
            SupportLog.info("CompetitionBulletinInitializer", "activity null, return!");
            return;
        }

        // A failed login keeps the state untouched when login is required.
        if (needLogin)
        {
            if (!ok)
            {
                return;
            }
        }

        // Match bulletins go to startShowBulletin, which still checks the activity and the
        // timeout; other types are reported once and then finished.
        if (bulletinReady)
        {
            if ("match".equalsIgnoreCase(type))
            {
                startShowBulletin(picPath, directUrl);
            }
            else
            {
                if (!hdReported)
                {
                    reportHdInfo();
                }
                finishTask();
                hdReported = true;
            }
        }
        else
        {
            // Only when init skipped the fetch for lack of network does this retry, provided the
            // network is now up.
            if (startTime < 0)// 没有开始过才开始
            {
                if (!NetworkUtils.isNetworkAvailable(context))
                {
                    SupportLog.info("CompetitionBulletinInitializer", "net work not ok, return!");
                    return;
                }
                startTime = System.currentTimeMillis();
                startFetch();
            }
        }
    }

    /**
     * Null until the margin download finishes, or when it was never requested.
     */
    public String getMarginPic()
    {
        return marginPic;
    }

    public String getButtonPic()
    {
        return buttonPic;
    }

    public String getButtonPressedPic()
    {
        return buttonPressedPic;
    }

    /**
     * Clears run state and the login-called flag. type, title, description, showTimes, needLogin
     * and showShare keep their values until the next fetch replaces them.
     */
    public void reset()
    {
        SupportLog.info("CompetitionBulletinInitializer", "reset entry!");
        activity = null;
        directUrl = null;
        marginPic = null;
        buttonPic = null;
        buttonPressedPic = null;
        picPath = null;
        fetchTimedOut = false;
        startTime = -1;
        bulletinReady = false;
        loggedIn = false;
        loginOk = false;
        hdReported = false;
        AccountState.setLoginCalled(false); // 不管登陆在不在都设置为false
    }
}
