/*
 * Runs when the announcement check before login finishes. A true result opens the login view with
 * the same reset as the direct path of showLoginView. A false result ends the current activity and
 * kills this process.
 */
package com.peldalin.sdk.plugin;

import android.app.Activity;

import com.peldalin.sdk.plugin.interfaces.modelinterface.BooleanCallback;

import java.util.Map;

final class LoginAnnounceCallback implements BooleanCallback {

    final AbstractCooperate cooperate;
    final Map extraParams;
    final Activity activity;

    LoginAnnounceCallback(AbstractCooperate cooperate, Map extraParams,
                          Activity activity) {
        this.cooperate = cooperate;
        this.extraParams = extraParams;
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean announceResult) {
        if (announceResult) {
            cooperate.loginRetries = 0;
            // Saved so ThirdPartyLoginCallback can reopen the login view with the same extras on
            // retry.
            cooperate.extraParams = extraParams;
            cooperate.onShowLoginView(activity, extraParams);
        } else {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }
}
