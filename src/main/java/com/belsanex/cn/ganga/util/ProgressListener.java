package com.belsanex.cn.ganga.util;

/**
 * Told how many bytes each step of a stream copy moved.
 */
public interface ProgressListener {
	void onProgress(int bytes);
}
