/*
 * Forwards a permission request's result to a configurable plugin: the request code, the
 * permission names and their matching grant results.
 */
package com.peldalin.sdk.plugin.interfaces;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 在Activity中触发调用，告知Activity的权限运行状态
 *
 */
public interface onRequestPermissionsResultListener extends Configurable{

	void onRequestPermissionsResultListener(int requestCode,
											String[] permissions,
											int[] grantResults);

}
