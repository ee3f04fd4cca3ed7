/*
 * The ResponseListener that DataSubmitter gives to RequestHelper when
 * FeatureFlags.isSdkEnvironment is set. It only logs the returned result or the server error, so a
 * failed statistics report has no further effect.
 */
package com.talratro.sdk.plugin.datastatistic;

import com.peldalin.sdk.lib.internal.ResponseListener;
import com.peldalin.sdk.lib.internal.ServerError;
import com.peldalin.sdk.lib.util.LogController;

final class SubmitCallback implements ResponseListener{

	/**
	 * @see com.peldalin.sdk.lib.internal.ResponseListener#onSuccess(java.lang.Object)
	 */
	@Override
	public final void onSuccess(Object result) {
		LogController.debug("DataStatisticSubmit", "统计数据提交成功, callBack = " + result);
	}
	
	/**
	 * @see com.peldalin.sdk.lib.internal.ResponseListener#onError(com.peldalin.sdk.lib.internal.ServerError)
	 */
	@Override
	public final void onError(ServerError error) {
		LogController.error("DataStatisticSubmit", "统计数据提交失败, error = " + error.toString());
	}
}
