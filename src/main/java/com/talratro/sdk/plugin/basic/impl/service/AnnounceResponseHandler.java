/*
 * Interprets the announcement response on the UI thread and decides between showing a dialog and
 * finishing the request. It dismisses the loading dialog and parses JSON holding err_code and
 * result, where result is itself JSON text with content and buttonType. It records the outcome on
 * the shared requester. With an announcement it shows AnnounceDialog, whose confirm then drives
 * the callback; otherwise it reports true directly.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import android.text.TextUtils;

import com.talratro.sdk.plugin.basic.announce.AnnounceDialog;
import com.talratro.sdk.plugin.basic.announce.TextCallback;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.util.LogController;

import org.json.JSONException;
import org.json.JSONObject;

final class AnnounceResponseHandler implements TextCallback {
    final AnnounceFetchTask task;

    AnnounceResponseHandler(AnnounceFetchTask announceFetchTask) {
        this.task = announceFetchTask;
    }

    @Override
    public final void onText(String response) {
        this.task.owner.progressDialog.dismiss();
        // Null (the fetch threw) and empty (a non-200 status) both mean no announcement.
        if (TextUtils.isEmpty(response)) {
            this.task.owner.hasAnnounce = false;
        } else {
            LogController.verbose("RequestAnnounce", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("err_code") == 0) {
                    String result = jsonObject.getString("result");
                    if (TextUtils.isEmpty(result) || result == "null") {
                        this.task.owner.hasAnnounce = false;
                    } else {
                        // The result string is parsed a second time; for example, a result of
                        // {"content":"Hi","buttonType":"0"} sets content to Hi and buttonType to
                        // 0.
                        jsonObject = new JSONObject(result);
                        this.task.owner.content = jsonObject.getString("content");
                        this.task.owner.buttonType = jsonObject.getString("buttonType");
                        this.task.owner.hasAnnounce = true;
                    }
                } else {
                    this.task.owner.hasAnnounce = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.task.owner.hasAnnounce = false;
            }
        }
        // Content and buttonType from an earlier response stay on the requester when this one
        // carries none, but hasAnnounce being false still keeps the dialog from showing.
        if (this.task.owner.hasAnnounce && !TextUtils.isEmpty(this.task.owner.content) && this.task.owner.content != "null" && !TextUtils.isEmpty(this.task.owner.buttonType)) {
            new AnnounceDialog(GlobalCache.getInstance().getCurrentActivity(), this.task.owner.content, this.task.owner.buttonType, new AnnounceDialogHandler(this)).show();
        } else {
            // Without a dialog the request completes as true, the same value a confirm with button
            // type "0" gives.
            this.task.callback.onResult(true);
        }
    }
}
