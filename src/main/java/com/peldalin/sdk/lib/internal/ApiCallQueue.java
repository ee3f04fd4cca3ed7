/*
 * Collects method calls, each described by class, target, name, parameter types and arguments, and
 * replays them by reflection on the main thread when flush is called. enqueue only appends to the
 * shared calls list. flush posts an empty message to a QueueHandler bound to the main looper,
 * which invokes the queued entries in insertion order and then removes them. A call therefore
 * never runs at enqueue time, and entries keep accumulating until a flush is handled.
 */
package com.peldalin.sdk.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldalin.sdk.lib.util.LogController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public final class ApiCallQueue {

	private static ApiCallQueue INSTANCE = new ApiCallQueue();
	public static ApiCallQueue getInstance() {
		return INSTANCE;
	}

	private final String TAG = "ApiCallQueue";
	/**
	 * Package-private because QueueHandler reads and trims this list directly.
	 */
	ArrayList<CallEntry> calls = new ArrayList<CallEntry>();
	private Handler handler;

	public ApiCallQueue() {
		// Binding the handler to the main looper makes queued calls run on the UI thread,
		// whichever thread calls flush.
		handler = new QueueHandler(this, Looper.getMainLooper());
	}

	/**
	 * Duplicates are not filtered here, so the same call enqueued twice runs twice on the next
	 * flush.
	 */
	public final void enqueue(Class<?> clazz, Object obj, String methodName, Class<?>[] paramTypes, Object[] params) {
		CallEntry call = new CallEntry();
		call.methodName = methodName;
		call.args = params;
		call.targetClass = clazz;
		call.paramTypes = paramTypes;
		call.target = obj;
		calls.add(call);
		LogController.info(TAG, "clazz:" + clazz + "  methodName:" + methodName);
	}

	private static void invokeEntry(CallEntry entry) {
		Method method;
		try {
			method = entry.targetClass.getDeclaredMethod(entry.methodName, entry.paramTypes);
			method.invoke(entry.target, entry.args);
		} catch (Exception e) {
			Log.e("ApiCallQueue", "call " + entry.methodName + " failed--------------");
			e.printStackTrace();
		}
	}

	private boolean contains(Class<?> clazz, Object obj, String methodName, Class<?>[] paramTypes) {
		Iterator<CallEntry> it = calls.iterator();
		while (it.hasNext()) {
			CallEntry entry = it.next();
			if (entry.targetClass.equals(clazz) && entry.methodName.equals(methodName) && entry.paramTypes.equals(paramTypes) && obj == entry.target) {
				return true;
			}
		}
		return false;
	}

	public final void flush() {
		handler.sendEmptyMessage(0);
	}

	// 保存api的调用信息
	static final class CallEntry {
		Class<?> targetClass;
		Object target;
		String methodName;
		Class<?>[] paramTypes;
		Object[] args;
	}
}
