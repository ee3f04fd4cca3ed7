/*
 * Passes the user's confirmation of the announcement dialog back to the caller's boolean callback,
 * as true or false.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.talratro.sdk.plugin.basic.announce.AnnounceDialog;

final class AnnounceDialogHandler implements AnnounceDialog.ConfirmListener {
    final AnnounceResponseHandler handler;

    AnnounceDialogHandler(AnnounceResponseHandler announceResponseHandler) {
        this.handler = announceResponseHandler;
    }

    @Override
    public final void onConfirm() {
        // buttonType is read from the shared requester, which AnnounceResponseHandler filled just
        // before showing the dialog; any value other than "0", including the initial "-1", yields
        // false.
        if (this.handler.task.owner.buttonType.equals("0")) {
            this.handler.task.callback.onResult(true);
        } else {
            this.handler.task.callback.onResult(false);
        }
    }
}
