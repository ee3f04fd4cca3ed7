/*
 * Cancel button of the exit dialog: it reports CODE_EXIT_CANCEL to the handler given to
 * showExitView, if one was given.
 */
package com.peldalin.sdk.plugin;

import android.content.DialogInterface;

import com.peldalin.sdk.reslut.Result;
import com.peldalin.sdk.reslut.UserResultCode;

final class ExitCancelClickListener implements DialogInterface.OnClickListener {

    final AbstractCooperate cooperate;
    final ResultHandler callback;


    ExitCancelClickListener(AbstractCooperate cooperate, ResultHandler callback) {
        this.cooperate = cooperate;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With a null handler the press only closes the dialog.
        if (callback != null) {
            callback.onHandleResult(new Result(UserResultCode.CODE_EXIT_CANCEL));
        }
    }
}
