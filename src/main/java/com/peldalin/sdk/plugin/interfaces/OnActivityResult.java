package com.peldalin.sdk.plugin.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 生命周期接口：在Activity中触发调用，告知Activity的运行状态
 *
 */
public interface OnActivityResult extends Configurable{

	/**
	 * Activity回调接口
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
