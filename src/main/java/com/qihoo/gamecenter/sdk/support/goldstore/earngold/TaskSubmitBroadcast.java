/*
 * Sends and listens for a single in-app broadcast that signals a task submission earned an award.
 * A sender calls sendTaskSubmitBroadcast, and every receiver registered through
 * registerTaskSubmitReceiver is notified. The same receiver object must later be passed to
 * unregisterTaskSubmitReceiver to stop listening.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class TaskSubmitBroadcast {

    /**
     * 任务结果通知广播action
     */
    public final static String BROADCAST_ACTION_TASK = "broadcast_action_tasksubmit_request";

    public TaskSubmitBroadcast() {
    }

    /**
     * 发送任务结果通知广播
     */
    public static void sendTaskSubmitBroadcast(Context context) {
        if (context != null) {
            try {
                // The intent carries only the action and no extras, so receivers learn that an
                // award was granted but not what it was.
                Intent intent = new Intent(BROADCAST_ACTION_TASK);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 任务提交广播注册监听
     *
     * @param context        上下文
     * @param broadcastReceiver 广播接收器
     * @return 是否注册成功
     */
    public static boolean registerTaskSubmitReceiver(Context context,
                                                  BroadcastReceiver broadcastReceiver) {
        boolean isRegister = false;

        if (context != null && broadcastReceiver != null) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BROADCAST_ACTION_TASK);

                // From Android O on, the receiver is registered with the not-exported flag. Older
                // versions use the plain two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(broadcastReceiver, intentFilter);

                // True is returned only when registration did not throw. A null context or
                // receiver returns false without trying.
                isRegister = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isRegister;
    }

    /**
     * 取消订任务提交广播注册监听
     *
     * @param context        上下文
     * @param broadcastReceiver 广播接收器
     */
    public static void unregisterTaskSubmitReceiver(Context context,
                                                    BroadcastReceiver broadcastReceiver) {
        if (context != null && broadcastReceiver != null) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is caught and printed here.
                context.unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
