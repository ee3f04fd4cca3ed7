/*
 * Handles tasks the request executor refuses by logging a warning with the task's string form. The
 * task is not run, so its listener never receives a result.
 */
package com.peldalin.sdk.lib.internal;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 拒绝策略
 */
final class RejectedTaskHandler implements RejectedExecutionHandler{

	/**
	 * 当触发拒绝策略的时候只打印出此任务失败日志
	 */
	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		Log.w("RequestExecutor", "reject runnable "+r);
	}
}
