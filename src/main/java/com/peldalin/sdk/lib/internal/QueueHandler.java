/*
 * Runs the calls queued in ApiCallQueue on the looper it is given. It invokes each entry by
 * reflection in queue order, then removes the entries it handled.
 */
package com.peldalin.sdk.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.peldalin.sdk.lib.internal.ApiCallQueue.CallEntry;

import java.lang.reflect.Method;
import java.util.ArrayList;

final class QueueHandler extends Handler {
	final ApiCallQueue owner;

	QueueHandler(ApiCallQueue queue, Looper mainLooper) {
		super(mainLooper);
		owner = queue;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The size is fixed before the loop, so entries added while calls run stay queued for the
		// next flush.
		int size = owner.calls.size();
		ArrayList<CallEntry> callList = new ArrayList<CallEntry>();

		for (int j = 0; j < size; j++) {
			CallEntry entry = owner.calls.get(j);
			Method method;
			try {
				method = entry.targetClass.getDeclaredMethod(entry.methodName, entry.paramTypes);
				method.invoke(entry.target, entry.args);
			} catch (Exception e) {
				Log.e("ApiCallQueue", "call " + entry.methodName + " failed--------------");
				e.printStackTrace();
			}
			// Entries are collected even when invocation fails, so a failing call is dropped
			// rather than retried. Removal uses CallEntry's identity equality.
			callList.add(entry);
		}
		for (int i = 0; i < callList.size(); i++) {
			owner.calls.remove(callList.get(i));
		}
	}
}
