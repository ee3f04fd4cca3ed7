package com.talratro.sdk.plugin.basic;

import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.PluginResult;

/**
 * Login callback used by BasicPlugin.login; the result is not acted on.
 */
final class PluginResultCallback implements LoginResultCallback {
	final BasicPlugin basicPlugin;

	PluginResultCallback(BasicPlugin basicPlugin) {
		this.basicPlugin = basicPlugin;
	}

	@Override
	public final void onResult(PluginResult result) {
	}
}
