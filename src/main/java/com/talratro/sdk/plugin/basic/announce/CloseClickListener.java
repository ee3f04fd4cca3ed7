/*
 * Handles the button click: dismisses the dialog first, then calls its ConfirmListener.
 */
package com.talratro.sdk.plugin.basic.announce;

import android.view.View;

/**
 * 关闭事件监听
 *
 */
final class CloseClickListener implements View.OnClickListener{
	final AnnounceDialog.AnnounceLayout layout;
	
	CloseClickListener(AnnounceDialog.AnnounceLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		layout.getDialog().dismiss();
		layout.getDialog().listener.onConfirm(); 
	}
}
