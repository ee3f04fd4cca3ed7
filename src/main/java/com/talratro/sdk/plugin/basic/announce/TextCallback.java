/*
 * Callback interface that passes a single string to onText.
 */
package com.talratro.sdk.plugin.basic.announce;

/**
 * 回调
 */
public interface TextCallback {
	void onText(String string);

}
