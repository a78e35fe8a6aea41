package com.belsanex.cn.ganga.task;

/**
 * The end states of an HTTP task, reported to its TaskStateListener.
 */
public enum TaskState {
	Finished, Error, Canceled, Stopped
}
