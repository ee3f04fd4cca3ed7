/*
 * Fetches the server announcement for the current client and channel, then hands the text to a
 * callback on the UI thread. requestAnnounce shows a loading dialog and starts a worker thread,
 * whose AnnounceFetchTask calls fetchAnnounce through startFetch. fetchAnnounce then posts either
 * AnnounceResultTask with the body or, on an exception, AnnounceEmptyTask. The single shared
 * instance holds the dialog and the parsed content and button type: AnnounceResponseHandler writes
 * them and AnnounceDialogHandler reads them, so overlapping requests overwrite each other's state.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import android.app.Activity;

import com.talratro.sdk.plugin.basic.announce.TextCallback;
import com.peldalin.sdk.lib.config.ServerUrls;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.ui.LoadingDialog;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.plugin.interfaces.modelinterface.BooleanCallback;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AnnounceRequester {
    /**
     * Created lazily in getInstance under mLock.
     */
    private static AnnounceRequester sInstance;
    /**
     * Replaced on each requestAnnounce and dismissed by AnnounceResponseHandler, so a second
     * request before the first finishes leaves the first dialog without a reference.
     */
    LoadingDialog progressDialog;
    boolean hasAnnounce;
    String content;
    /**
     * Stays "-1" until a response supplies buttonType; AnnounceDialogHandler compares it with "0".
     */
    String buttonType;
    private static final String TAG = "RequestAnnounce";
    private static byte[] mLock = new byte[0];

    /**
     * Package-level entry point that lets the fetch task reach the private fetchAnnounce, with the
     * requester argument acting as the receiver.
     */
    static void startFetch(AnnounceRequester requester, Activity activity, String clientId, String channelId, TextCallback textCallback) {
        requester.fetchAnnounce(activity, clientId, channelId, textCallback);
    }

    private AnnounceRequester() {
        this.hasAnnounce = true;
        this.content = "";
        this.buttonType = "-1";
    }

    public static AnnounceRequester getInstance() {
        // The unsynchronized test skips the lock once the instance exists, and the second test
        // under mLock stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new AnnounceRequester();
                }
            }
        }
        return sInstance;
    }

    public final void requestAnnounce(BooleanCallback booleanCallback) {
        // The dialog is created and shown on the calling thread before any network work starts,
        // and it stays up until the response handler dismisses it.
        this.progressDialog = new LoadingDialog(GlobalCache.getInstance().getCurrentActivity(), true);
        this.progressDialog.show();
        final String clientId = GlobalCache.getInstance().getClientId();
        final String channel = GlobalCache.getInstance().getChannel();
        LogController.verbose(TAG, "clientId:" + clientId + "***channelId:" + channel);
        // The network call runs off the calling thread; its result returns through runOnUiThread
        // in fetchAnnounce.
        new Thread(new AnnounceFetchTask(this, clientId, channel, booleanCallback)).start();
    }

    /**
     * Blocking. A 200 response yields its body decoded as UTF-8, any other status yields an empty
     * string that is still delivered as a result, and any exception yields null through
     * AnnounceEmptyTask.
     */
    private void fetchAnnounce(Activity activity, String clientId, String channelId, TextCallback textCallback) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.noticeUrl).openConnection();
            connection.setRequestMethod("POST");
            // Only connecting is bounded, at 3000 ms; the read timeout keeps its default.
            connection.setConnectTimeout(3000);
            // Ids are inserted as given, without URL encoding.
            String body = "client_id=" + clientId + "&channel_id=" + channelId;
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", "" + body.length());
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes());
            // On any other status the builder stays empty, and that empty text still goes to
            // AnnounceResultTask.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // Decoded as one text, so a character split between two reads stays whole.
                InputStreamReader reader = new InputStreamReader(bufferedInputStream, "UTF-8");
                char[] buffer = new char[1024];
                while (true) {
                    int read = reader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    stringBuilder.append(buffer, 0, read);
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure reaches the callback as null on the UI thread, and the return skips the
            // result post, so the callback runs only once.
            activity.runOnUiThread(new AnnounceEmptyTask(this, textCallback));
            return;
        }
        activity.runOnUiThread(new AnnounceResultTask(this, textCallback, stringBuilder));
    }
}
