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

    private static Context context = null;
    private static List tasks = null;

    private static Handler handler = null;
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
            stop();
            tasks = list;
            context = ctx;
            if (handler == null) {
                handler = new Handler();
            }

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
                EarnTask t = (EarnTask) tasks.get(i);
                if (t != null && !TextUtils.isEmpty(t.id)) {
                    String taskid = t.id;
                    if (!TextUtils.isEmpty(t.condition)) {
                        long timelen_y = Long.parseLong(t.condition);

                        // 检测任务条件
                        final String taskIdKey = buildTaskIdKey(taskid, qid);

                        SupportLog.info("TimerTaskHandler", "have task taskIdKey=" + taskIdKey
                                + ", timelen=" + timelen_y);

                        if (timelen >= timelen_y) {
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
    protected static long getDayCount(String vatKey) {
        long Timelen = 0;

        if (context != null && !TextUtils.isEmpty(vatKey)) {
            Timelen = ConfigPreferences.getLong(context, vatKey, 0L, "goldstore_config_file");
        }
        return Timelen;
    }

    /**
     * 某一天长时长叠加
     */
    protected static long incrementDayCount(String vatKey) {
        long Timelen = 0;

        if (context != null && !TextUtils.isEmpty(vatKey)) {
            if (isNewDay()) {
                SupportLog.info("TimerTaskHandler", "diffrent day, clear data");
                clearData();
            }
            Timelen = getDayCount(vatKey) + 1;
            ConfigPreferences.putLong(context, vatKey, Timelen, "goldstore_config_file");
            saveLastTick();
        }
        return Timelen;
    }

    /**
     * 清空配置
     */
    protected static void clearData() {
        if (context != null) {
            ConfigPreferences.clear(context, "goldstore_config_file");
        }
    }

    /**
     * 是否为新的一天
     */
    protected static boolean isNewDay() {
        long diffDay = daysBetween(0L, getLastTick());
        return 0 != diffDay;
    }

    /**
     * 任务是否完成
     */
    protected static boolean isTaskDone(String vatKey) {
        boolean res = false;

        if (!TextUtils.isEmpty(vatKey) && context != null) {
            long res_l = ConfigPreferences.getLong(context, vatKey, 0L, "goldstore_config_file");
            res = res_l == 1 ? true : false;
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
        long etick = endTick;

        if (startTick == 0L) {
            //起始时间默认当前时间
            startTick = System.currentTimeMillis();
        }

        Date date0 = new Date(startTick);
        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTime(date0);
        calendar0.set(Calendar.MILLISECOND, 0);
        calendar0.set(Calendar.SECOND, 0);
        calendar0.set(Calendar.MINUTE, 0);
        calendar0.set(Calendar.HOUR_OF_DAY, 0);

        Date date1 = new Date(etick);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar1.set(Calendar.MILLISECOND, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.HOUR_OF_DAY, 0);

        days = (calendar0.getTimeInMillis() - calendar1.getTimeInMillis()) / 1000 / 60 / 60 / 24;

        return days;
    }

    protected static String buildTimelenKey(String qid) {
        String key = null;
        if (!TextUtils.isEmpty(qid)) {
            key = "key_timelen_" + qid;
        }
        return key;
    }

    protected static String buildTaskIdKey(String taskid, String qid) {
        String key = null;
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(taskid)) {
            key = "key_taskid_" + taskid + "_" + qid;
        }
        return key;
    }
}
