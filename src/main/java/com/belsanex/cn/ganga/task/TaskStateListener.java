/*
 * Defines the callback through which an HTTP task reports its end TaskState.
 */
package com.belsanex.cn.ganga.task;

public interface TaskStateListener {
	void onStateChanged(TaskState state);
}
