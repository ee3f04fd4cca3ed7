/*
 * Exposes the statistics module as a lazily created singleton plugin. Its DataReporter methods
 * forward caller maps to DataSubmitter under the matching type, except online data, which starts
 * the OnlineDataHelper timer instead of sending the given map.
 */
package com.talratro.sdk.plugin.datastatistic;

import android.content.Context;

import com.peldalin.sdk.plugin.AbstractPlugin;
import com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter;

import java.util.Map;

/**
 * @Description 数据统计插件模块
 */
public class DataStatisticPlugin extends AbstractPlugin implements DataReporter {

	private static DataStatisticPlugin instance = null;
	
	/**
	 * Double-checked creation: the lock is taken only while instance is still null, so later calls
	 * return the same object without synchronizing.
	 */
	public static DataStatisticPlugin getInstance() {
		if(instance == null) {
			synchronized (DataStatisticPlugin.class) {
				if(instance == null) {
					instance = new DataStatisticPlugin();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * @see com.peldalin.sdk.plugin.AbstractPlugin#onInitialize(android.content.Context)
	 */
	@Override
	protected void onInitialize(Context appContext) {
		
	}

	/**
	 * @see com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter#submitLoginData(java.util.Map)
	 */
	@Override
	public void submitLoginData(Map<String, String> params) {
		// DataSubmitter.submit adds a sign entry to the map passed in, so the caller's map is
		// modified when this returns.
		DataSubmitter.submit(DataSubmitter.TYPE_LOGIN, params);
	}

	/**
	 * @see com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter#submitActivateData(java.util.Map)
	 */
	@Override
	public void submitActivateData(Map<String, String> params) {
		DataSubmitter.submit(DataSubmitter.TYPE_ACTIVATE, params);
	}

	/**
	 * @see com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter#submitOnlineData(java.util.Map)
	 */
	@Override
	public void submitOnlineData(Map<String, String> params) {
		OnlineDataHelper.startOnlineTimer(60 * 1000);
	}

	/**
	 * @see com.peldalin.sdk.plugin.interfaces.modelinterface.DataReporter#submitUserRoleData(java.util.Map)
	 */
	@Override
	public void submitUserRoleData(Map<String, String> params) {
		DataSubmitter.submit(DataSubmitter.TYPE_REPORT, params);
		
		// 开启上报在线时长任务
		submitOnlineData(null);
	}

}
