/*
 * Ties the earn-gold feature to the game session. On login it starts user-center polling and loads
 * the task list in the background; on exit it stops polling and the timer handler. Loaded results
 * are merged here and filtered down to tasks of type online, which go to TimerTaskHandler.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;

public class GoldEarnLogic {
	
	public static void onLoginSuccess(Context ctx) {
		SupportLog.info("GoldEarnLogic", "onLoginSuccess entry!");
		// Only the application context is passed on to the polling task and the loader callback.
		final Context appCtx = ctx.getApplicationContext();
		UserCenterPollingTask.getInstance().init(appCtx);
		UserCenterPollingTask.getInstance().startPolling();
		TaskListLoader.loadTasksAsync(appCtx, true, new TaskListLoader.TaskCallback() {
			@Override
			public void onTasksLoaded(TaskListLoader.TaskListResult result) {
				handleTaskResult(appCtx, result, true);
			}
		});
	}

	/**
	 * The merged list puts daily tasks before game tasks and skips null or invalid entries. With
	 * doStart true, the timer handler starts and a non-empty award text is shown as a toast.
	 * Otherwise the online tasks only replace the handler's task set, with no toast. A null or
	 * failed result changes nothing.
	 */
	public static void handleTaskResult(Context ctx, TaskListLoader.TaskListResult result, boolean doStart) {
		if (result == null || !result.isSuccess()) {
			return;
		}

		ArrayList<EarnTask> tasks = new ArrayList<EarnTask>();
		ArrayList<EarnTask> dailyTasks = result.getDailyTasks();
		ArrayList<EarnTask> gameTasks = result.getGameTasks();
		if (dailyTasks != null && dailyTasks.size() > 0) {
			tasks.addAll(dailyTasks);
		}
		if (gameTasks != null && gameTasks.size() > 0) {
			tasks.addAll(gameTasks);
		}
		ArrayList<EarnTask> timerTasks = new ArrayList<EarnTask>();
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			EarnTask t = tasks.get(i);
			if (t == null || !t.isValid()) {
				continue;
			}
			
			// 指定上线时间的处理
			if (t.isOnline()) {
				timerTasks.add(t);
			} else if (t.isLoginTimeslot()) {
				// 指定登录时间的任务暂不处理
			}
		}
		
		if (doStart) {
			TimerTaskHandler.start(ctx, timerTasks);			
			String award = result.getAward();
			if (!TextUtils.isEmpty(award)) {
				ToastUtil.show(ctx, award);
			}
		} else {
			TimerTaskHandler.setTasks(timerTasks);
		}
	}

	public static void onGameExit(Context ctx) {
		SupportLog.info("GoldEarnLogic", "onGameExit entry!");
		UserCenterPollingTask.getInstance().stopPolling();
		TimerTaskHandler.stop();
	}
}
