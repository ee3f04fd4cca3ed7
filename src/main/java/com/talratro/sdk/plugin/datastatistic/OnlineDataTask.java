/*
 * A repeating online-time job run on OnlineDataHelper's main-looper handler. While
 * FeatureFlags.isLoggedIn is set, it submits online data when the UI is visible and reposts itself
 * after intervalMillis. Once logged out, it stops and clears OnlineDataHelper.running so a later
 * startOnlineTimer can start a new chain.
 */
package com.talratro.sdk.plugin.datastatistic;

import com.peldalin.sdk.lib.config.FeatureFlags;
import com.peldalin.sdk.lib.util.LogController;

import java.util.Date;
import java.util.Map;

final class OnlineDataTask implements Runnable {
	final long intervalMillis;
	
	OnlineDataTask(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}
	@Override
	public final void run() {
		// dateFormat is set by OnlineDataHelper.startOnlineTimer before that method posts this
		// task.
		LogController.debug("DataOnline", OnlineDataHelper.dateFormat.format(new Date()));
		
		// sdk已经登录可以开始收集在线信息
		if(FeatureFlags.isLoggedIn) { 
			// ui可见
			if(FeatureFlags.isUiVisible) { 
				// 可以从内存拿数据则收集并上报
				if(FeatureFlags.isSdkEnvironment) { 
					Map<String, String> params = OnlineDataHelper.collectSdkOnlineData();
					DataSubmitter.submit(DataSubmitter.TYPE_ONLINE, params);
				}else {
					// 从cache拿数据收集并上报
					Map<String, String> params = OnlineDataHelper.collectCachedOnlineData();
					DataSubmitter.submit(DataSubmitter.TYPE_ONLINE, params);
				}
			}else {
				// 不可见则不做处理
				LogController.debug("DataOnline", "ui not visibale , ignore this time");
			}
			// 指定时间间隔后继续启动任务
			OnlineDataHelper.handler.postDelayed(this, intervalMillis);
		}else {
			LogController.debug("DataOnline", "has not login , ignore online data , reset hasDataOnlineThreadStart");
			// 如果没有登录, 则不在启动该任务
			OnlineDataHelper.running = false;
		}
	}
}
