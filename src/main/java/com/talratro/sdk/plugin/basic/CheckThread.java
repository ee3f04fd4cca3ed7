/*
 * Thread started after a failed check; its run body is empty, so it does nothing.
 */
package com.talratro.sdk.plugin.basic;

final class CheckThread extends Thread {
	
	final CheckCallbackImpl owner;

	CheckThread(CheckCallbackImpl checkCallbackImpl) {
		this.owner = checkCallbackImpl;
	}

	@Override
	public final void run() {
	}
}
