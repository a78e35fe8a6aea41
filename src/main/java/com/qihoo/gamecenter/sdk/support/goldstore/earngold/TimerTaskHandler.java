/*
 * Counts how many minutes a logged-in user has been active today and submits time-based tasks once
 * their threshold is reached. start schedules pollingRunnable on a Handler once a minute. Each run
 * adds one to the per-user count in a preferences file, first clearing the whole file if the last
 * saved tick fell on another calendar day. checkTasks then compares the count with each task's
 * condition. Tasks are marked done in the same file after a successful reply, so counts and done
 * marks both reset daily. All state is static, giving one timer per process.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ConfigPreferences;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimerTaskHandler {

    /**
     * Needed by every preference read and write. While it is null, the counting and task helpers
     * do nothing and return their defaults.
     */
    private static Context context = null;
    /**
     * Raw list whose elements are cast to EarnTask in checkTasks, so it must hold only EarnTask
     * objects or nulls.
     */
    private static List tasks = null;

    private static Handler handler = null;
    /**
     * Reschedules itself one minute later on every run, including runs where no user is logged in,
     * until stop removes it. Counting needs the open id, access token and qid all to be non-empty.
     */
    private static Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {

                String openid = AccessTokenStore.getOpenId();
                String token = AccessTokenStore.getAccessToken();
                String qid = AccessTokenStore.getQid();
                if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(qid)) {
                    String timelenKey = buildTimelenKey(qid);
                    long timelen = incrementDayCount(timelenKey);
                    SupportLog.info("TimerTaskHandler", "add timelen=" + timelen + ", qid=" + qid);
                    checkTasks(qid, timelen);
                }
                handler.postDelayed(pollingRunnable, 1 * 60 * 1000);
            }
        }
    };

    /**
     * 停止本模块
     */
    public static void stop() {
        SupportLog.info("TimerTaskHandler", "stop");

        // Removing the callbacks ends the self-rescheduling loop. The handler itself is kept for
        // the next start.
        if (handler != null && pollingRunnable != null) {
            handler.removeCallbacks(pollingRunnable);
        }

        if (context != null) {
            context = null;
        }

        if (tasks != null) {
            tasks = null;
        }
    }

    /**
     * 设置新任务列表
     */
    public static void setTasks(List list) {
        // A null list is ignored, so the current tasks can only be cleared through stop.
        if (list != null) {
            tasks = list;
        }
    }

    /**
     * 启动本模块
     */
    public static boolean start(Context ctx, List list) {
        boolean ret = false;
        SupportLog.info("TimerTaskHandler", "start");
        if (ctx != null) {
            ret = true;
            // Calling stop first removes any pending run, so repeated starts never leave two
            // chains of the runnable posted.
            stop();
            tasks = list;
            context = ctx;
            if (handler == null) {
                // The handler is bound to the Looper of the thread that first calls start, and
                // every later run happens on that thread.
                handler = new Handler();
            }

            // The first count happens one minute after start, not immediately.
            handler.postDelayed(pollingRunnable, 1 * 60 * 1000);
        }
        return ret;
    }

    /**
     * 遍历任务列表，确认是否达成条件，若达成则发请求并标记已完成
     */
    protected static void checkTasks(final String qid, long timelen) {

        if (tasks != null && !TextUtils.isEmpty(qid)) {
            for (int i = 0, n = tasks.size(); i < n; ++i) {
                EarnTask task = (EarnTask) tasks.get(i);
                if (task != null && !TextUtils.isEmpty(task.id)) {
                    String taskid = task.id;
                    if (!TextUtils.isEmpty(task.condition)) {
                        // The condition must be a decimal number of minutes. Since each run adds
                        // one, a condition of 5 is met on the fifth counted run of the day.
                        long requiredTimelen = Long.parseLong(task.condition);

                        // 检测任务条件
                        final String taskIdKey = buildTaskIdKey(taskid, qid);

                        SupportLog.info("TimerTaskHandler", "have task taskIdKey=" + taskIdKey
                                + ", timelen=" + requiredTimelen);

                        // The test is at-least, not equal, so a task whose request failed is tried
                        // again every later minute until one request succeeds.
                        if (timelen >= requiredTimelen) {
                            // 达到特定时长后，并且任务未完成
                            if (!isTaskDone(taskIdKey)) {
                                SupportLog.info("TimerTaskHandler", "time condition TaskSubmitRequest taskIdKey=" + taskIdKey);
                                TaskSubmitRequest.submitTaskAsync(context, taskid, new TaskSubmitRequest.TaskSubmitCallback() {
                                    @Override
                                    public void onResult(TaskSubmitRequest.TaskSubmitResult result) {
                                        if (result != null) {
                                            SupportLog.info("TimerTaskHandler", "TaskSubmitRequest complete taskIdKey=" + taskIdKey + ", result=" +
                                                    result.award);
                                        } else {
                                            SupportLog.info("TimerTaskHandler", "TaskSubmitRequest complete taskIdKey=" + taskIdKey + ", result=" +
                                                    null);
                                        }
                                        // Only errno 0 marks the task done. A null or failed
                                        // result leaves the task open for the next minute.
                                        if (result != null && result.errno == 0) {
                                            markTaskDone(taskIdKey);
                                            if (!TextUtils.isEmpty(result.award)) {
                                                ToastUtil.show(context, result.award);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取某一天长时长
     */
    protected static long getDayCount(String key) {
        long timelen = 0;

        if (context != null && !TextUtils.isEmpty(key)) {
            timelen = ConfigPreferences.getLong(context, key, 0L, "goldstore_config_file");
        }
        return timelen;
    }

    /**
     * 某一天长时长叠加
     */
    protected static long incrementDayCount(String key) {
        long timelen = 0;

        if (context != null && !TextUtils.isEmpty(key)) {
            if (isNewDay()) {
                SupportLog.info("TimerTaskHandler", "diffrent day, clear data");
                clearData();
            }
            // Example: a stored count of 4 on the same day gives 5, which is saved along with a
            // new last tick. On a new day the file was just cleared, so the count restarts at 1.
            timelen = getDayCount(key) + 1;
            ConfigPreferences.putLong(context, key, timelen, "goldstore_config_file");
            saveLastTick();
        }
        return timelen;
    }

    /**
     * 清空配置
     */
    protected static void clearData() {
        if (context != null) {
            // Clearing the file drops every user's minute counts, all task done marks and the last
            // tick, not just the current key.
            ConfigPreferences.clear(context, "goldstore_config_file");
        }
    }

    /**
     * 是否为新的一天
     */
    protected static boolean isNewDay() {
        // Passing 0 as the start makes daysBetween use the current time. When no tick has been
        // saved yet, the end is the epoch and the difference is large, so the very first count
        // clears the file before starting.
        long diffDay = daysBetween(0L, getLastTick());
        return 0 != diffDay;
    }

    /**
     * 任务是否完成
     */
    protected static boolean isTaskDone(String key) {
        boolean res = false;

        if (!TextUtils.isEmpty(key) && context != null) {
            long value = ConfigPreferences.getLong(context, key, 0L, "goldstore_config_file");
            // Done is stored as 1. The default 0, or any other value, means not done.
            res = value == 1;
        }
        return res;
    }

    /**
     * 标记某一种类型任务为完成
     */
    protected static boolean markTaskDone(String key) {
        boolean res = false;
        if (!TextUtils.isEmpty(key) && context != null) {
            ConfigPreferences.putLong(context, key, 1L, "goldstore_config_file");
            res = true;
        }
        return res;
    }

    /**
     * 保存最后一次时间戳
     */
    protected static void saveLastTick() {
        if (context != null) {
            ConfigPreferences.putLong(context, "key_last_tick", System.currentTimeMillis(), "goldstore_config_file");
        }
    }

    /**
     * 获取最后一次时间戳
     */
    protected static long getLastTick() {
        long lasttick = 0L;

        if (context != null) {
            lasttick = ConfigPreferences.getLong(context, "key_last_tick", 0L, "goldstore_config_file");
        }
        return lasttick;
    }

    /**
     * 相隔多少天 <BR>
     * 起始时间戳为0时，以当前系统时间为起始时间戳.
     *
     * @param startTick 起始时间戳
     * @param endTick   结束时间戳
     */
    protected static long daysBetween(long startTick, long endTick) {
        long days = 0L;

        if (startTick == 0L) {
            //起始时间默认当前时间
            startTick = System.currentTimeMillis();
        }

        Date startDate = new Date(startTick);
        Calendar startDay = Calendar.getInstance();
        startDay.setTime(startDate);
        startDay.set(Calendar.MILLISECOND, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.HOUR_OF_DAY, 0);

        Date endDate = new Date(endTick);
        Calendar endDay = Calendar.getInstance();
        endDay.setTime(endDate);
        endDay.set(Calendar.MILLISECOND, 0);
        endDay.set(Calendar.SECOND, 0);
        endDay.set(Calendar.MINUTE, 0);
        endDay.set(Calendar.HOUR_OF_DAY, 0);

        // Both times are cut to local midnight before subtracting. Example: a start of 00:05 today
        // and an end of 23:59 yesterday become two midnights 86,400,000 ms apart, giving 1. Two
        // times on the same date give 0.
        days = (startDay.getTimeInMillis() - endDay.getTimeInMillis()) / 1000 / 60 / 60 / 24;

        return days;
    }

    protected static String buildTimelenKey(String qid) {
        String key = null;
        if (!TextUtils.isEmpty(qid)) {
            // The qid is part of the key so the counts of different users sharing the file stay
            // apart.
            key = "key_timelen_" + qid;
        }
        return key;
    }

    protected static String buildTaskIdKey(String taskid, String qid) {
        String key = null;
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(taskid)) {
            // Combining task id and qid lets the same task be done separately by each user on the
            // device.
            key = "key_taskid_" + taskid + "_" + qid;
        }
        return key;
    }
}
