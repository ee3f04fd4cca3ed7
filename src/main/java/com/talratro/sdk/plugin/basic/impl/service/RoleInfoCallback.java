/*
 * Handles the result of the asynchronous role-info upload. Success clears the stored event key, so
 * later periodic uploads send no eventkey until startCollecting stores a new one. Failure only
 * logs the server error and keeps the event for the next upload.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.lib.internal.ResponseListener;
import com.peldalin.sdk.lib.internal.ServerError;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.PreferenceUtil;

final class RoleInfoCallback implements ResponseListener {
    final RoleInfoCollector owner;

    RoleInfoCallback(RoleInfoCollector collector) { this.owner = collector; }

    @Override
    public final void onSuccess(Object obj) {
        PreferenceUtil.putString("KEY_COLLECT_INFO_EVENT", "");
        LogController.info("CollectInfo", "collectRoleInfo:onSuccess");
    }

    @Override
    public final void onError(ServerError serverError) {
        LogController.info("CollectInfo", "collectRoleInfo:onFail");
        LogController.info("CollectInfo", serverError.toJsonStr());
    }
}
