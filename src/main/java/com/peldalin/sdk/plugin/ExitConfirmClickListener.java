/*
 * Confirm button of the exit dialog: it reports CODE_EXIT to the handler given to showExitView, if
 * one was given.
 */
package com.peldalin.sdk.plugin;

import android.content.DialogInterface;

import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserResultCode;

final class ExitConfirmClickListener implements DialogInterface.OnClickListener {

    final AbstractCooperate cooperate;
    final ResultHandler callback;

    ExitConfirmClickListener(AbstractCooperate cooperate, ResultHandler callback) {
        this.cooperate = cooperate;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing here ends the app; acting on CODE_EXIT is left to the handler.
        if (callback != null) {
            callback.onHandleResult(new Result(UserResultCode.CODE_EXIT));
        }
    }
}
