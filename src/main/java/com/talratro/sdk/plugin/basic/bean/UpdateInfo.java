package com.talratro.sdk.plugin.basic.bean;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 版本更新信息
 * 
 */
public class UpdateInfo implements Configurable {

	/** 游戏版本号 */
	public String game_version;

	/** sdk版本号 */
	public String sdk_version;

	/** 是否安装了 */
	public boolean is_install = true;

	/** 是否是最新版本 */
	public boolean is_latest;

	/** 下载地址 */
	public String url;

	/** 是否强制更新 */
	public boolean is_force;

	/** 是否只能在wifi情况下更新 */
	public boolean is_wifi_download;

	/** 提示文字 */
	public String msg;
	
}
