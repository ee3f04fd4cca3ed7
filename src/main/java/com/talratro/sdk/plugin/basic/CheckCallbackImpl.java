/*
 * Acts on the outcome of an update check: it chooses between an install prompt, an automatic Wi‑Fi
 * download and a download prompt, and it runs the download itself. onCheckResult drops up-to-date
 * results and posts an UpdateRunnable through BasicPlugin, which picks a branch from whether the
 * APK or its .tmp part already sits under updateDir. Both dialog builders swap the AlertDialog's
 * private click handler, so button clicks reach the listeners without the dialog closing by
 * itself. DownloadThread fetches the file on its own thread, resuming a .tmp part with an HTTP
 * Range request, and reports start, progress, success, failure and cancel to the main thread as
 * DownloadHandler messages.
 */
package com.talratro.sdk.plugin.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import com.talratro.sdk.plugin.basic.bean.UpdateInfo;
import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.lib.internal.GlobalCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class CheckCallbackImpl implements UpdateChecker.UpdateCallback {
	
    private static String logTag = "CheckCallbackImpl";
    
    /**
     * Folder for finished APKs and their .tmp parts. UpdateRunnable, checkAndUpdate and
     * DownloadThread all build paths under it with the same name rule, so they find each other's
     * files.
     */
    final static String updateDir = GlobalConfig.CONFIG_DIR + "update/";

    /**
     * Supplies localized strings and the application context; listeners and download threads reach
     * it through their owner field.
     */
    BasicPlugin plugin;

    public CheckCallbackImpl(BasicPlugin basicPlugin) {
        this.plugin = basicPlugin;
    }

    /**
     * A failed check only starts CheckThread, whose run is empty, so no retry or message follows.
     */
    @Override
    public final void onCheckFailed() {
        new CheckThread(this).start();
    }

    @Override
    public final void onCheckResult(UpdateInfo updateInfo) {
        // A result marked latest ends here, with no dialog or download.
        if(updateInfo.is_latest) {
            LogController.info(logTag, "check update result, the app is latest.");
            return;
        }
        LogController.info(logTag, "check update result, update forced = " + updateInfo.is_force);
        // The choice between install, automatic download and prompt is made in UpdateRunnable,
        // handed to BasicPlugin.post, not here.
        BasicPlugin.post(new UpdateRunnable(this, updateInfo));
    }

    /**
     * Applies the same branching as UpdateRunnable.run. An existing finished file gets the install
     * prompt. On Wi‑Fi, with auto download allowed or a .tmp part present, InstallDownloadThread
     * starts. Otherwise the user is asked. A URL that is not http or https does nothing.
     */
    private void checkAndUpdate(UpdateInfo updateInfo) {
        String url = updateInfo.url;
        if(URLUtil.isNetworkUrl(url)) {
            // The file name is the last path segment, URL-encoded; for a URL ending in "/game
            // v2.apk" it becomes "game+v2.apk", the same name downloadFile saves under.
            String fname = url.substring(url.lastIndexOf("/") + 1);
            fname = URLEncoder.encode(fname);
            // Names over 255 characters are cut to their first 240. This must match downloadFile
            // and UpdateRunnable, or the finished file is never found.
            if (fname.length() > 255) { // 文件名过长时截断
                fname = fname.substring(0, 240);
            }
            String cachePath = updateDir + fname;
            String tempPath = cachePath + ".tmp";
            final File cacheFile = new File(cachePath);
            boolean exist = cacheFile.exists();
            final File tmpFile = new File(tempPath);
            boolean tmpExist = tmpFile.exists();
            if(exist) {
                showInstallDialog(updateInfo, cachePath);
            } else if("wifi".equals(PackageInfoUtils.getNetworkType(plugin.getApplicationContext())) &&
                    (updateInfo.is_wifi_download || tmpExist)) {
                Activity activity = GlobalCache.getInstance().getCurrentActivity();
                // With no current activity, the automatic download is skipped without any message.
                if(activity != null) {
                    new InstallDownloadThread(this, activity, url, true, updateInfo).start();
                }
            } else {
                showDownloadDialog(updateInfo);
            }
        }
    }

    /**
     *  启动手动下载
     */
    final void showDownloadDialog(final UpdateInfo updateInfo) {
        // A dialog needs an activity; without one, nothing is shown and the user is never asked.
        Activity activity = GlobalCache.getInstance().getCurrentActivity();
        if(activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(plugin.getString("TIPS"));
        // A message from the server wins. A null or blank one falls back to the composed version
        // text on Wi‑Fi, or to the default download tip on other networks.
        if(updateInfo.msg == null || updateInfo.msg.trim().equals("")) {
            if ("wifi".equals(PackageInfoUtils.getNetworkType(plugin.getApplicationContext()))) {
                String msg = buildUpdateMessage(updateInfo);
                builder.setMessage(msg);
            } else {
                builder.setMessage(getDefaultMessage());
            }
        } else {
            builder.setMessage(updateInfo.msg);
        }
        // Download starts a ManualDownloadThread, which installs the APK once it is saved.
        builder.setPositiveButton(plugin.getString("DOWNLOAD"), new DownloadClickListener(this, updateInfo));

        // A forced update offers only Exit, which ends the app; otherwise Cancel just closes the
        // dialog, since is_force is false here.
        if(updateInfo.is_force) {
            builder.setNegativeButton(plugin.getString("EXIT"), new ExitClickListener(this));
        } else {
            builder.setNegativeButton(plugin.getString("cancel"), new CancelClickListener(this, updateInfo));
        }
        // Without the click handler the dialog is still shown, and then closes on a click.
        final AlertDialog dialog = builder.create();
        // Reflection reaches the dialog's internal mAlert and replaces its mHandler with a
        // DialogClickHandler. If those private fields are missing, the error is printed and the
        // stock handler stays.
        try {
            Field field = dialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            Object mAlert = field.get(dialog);

            Field ah = mAlert.getClass().getDeclaredField("mHandler");
            ah.setAccessible(true);

            ah.set(mAlert, new DialogClickHandler(dialog));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Joins the localized fragments around the offered sdk_version and the installed app version,
     * in the order HAS_NEW_VERSION, sdk_version, DOWNLOAD_AVAILABLE, app version,
     * DOWNLOAD_NEW_VERSION_CONFIRM, with no separators added.
     */
    private String buildUpdateMessage(UpdateInfo updateInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(plugin.getString("HAS_NEW_VERSION"));
        builder.append(updateInfo.sdk_version);
        builder.append(plugin.getString("DOWNLOAD_AVAILABLE"));
        builder.append(PackageInfoUtils.getAppVersion(plugin.getApplicationContext()));
        builder.append(plugin.getString("DOWNLOAD_NEW_VERSION_CONFIRM"));
        return builder.toString();
    }

    /**
     * Used when the device is not on Wi‑Fi and the server sent no message.
     */
    private String getDefaultMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append(plugin.getString("apk_update_download_tip"));
        return builder.toString();
    }

    /**
     * 安装
     */
    final void showInstallDialog(final UpdateInfo updateInfo, final String cachePath) {
        // Shown when the finished APK already exists, or when an automatic download with
        // is_install set has finished; it needs a current activity.
        final Activity activity = GlobalCache.getInstance().getCurrentActivity();
        if(activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false); // 返回健失效
        builder.setTitle(plugin.getString("TIPS"));
        builder.setMessage(plugin.getString("install_tips"));
        // InstallClickListener does not dismiss, so with the swapped handler the prompt stays up
        // after the installer is launched.
        builder.setPositiveButton(plugin.getString("action_install"), new InstallClickListener(this, cachePath));
        // The label reads Exit for a forced update, but both labels use CancelClickListener, which
        // exits only when is_force is set.
        builder.setNegativeButton(updateInfo.is_force ? plugin.getString("EXIT") : plugin.getString("cancel"),
                new CancelClickListener(this, updateInfo));

        final AlertDialog dialog = builder.create();
        try {
            Field field = dialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            Object mAlert = field.get(dialog);

            Field ah = mAlert.getClass().getDeclaredField("mHandler");
            ah.setAccessible(true);

            ah.set(mAlert, new DialogClickHandler(dialog));
        } catch (Throwable e) {
            // Unlike showDownloadDialog, this prints the reflection error only in debug mode.
            if(GlobalConfig.debugMode) {
                e.printStackTrace();
            }
        }
        dialog.show();

    }

    /**
     * 只分发按钮点击，不处理关闭消息，点击按钮后对话框不会自动关闭
     */
    static final class DialogClickHandler extends Handler {

        /**
         * A weak reference, so a queued message does not hold the dialog; once it is collected,
         * get() yields null and the listener receives that null.
         */
        private WeakReference<DialogInterface> dialogRef;

        public DialogClickHandler(DialogInterface dialog) {
            // Bound to the main looper, so listeners run on the UI thread like stock dialog
            // clicks.
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public final void handleMessage(Message msg) {
            // AlertDialog posts a button click with what set to the button constant and obj set to
            // its listener. Every other message, including the one that dismisses the dialog, is
            // dropped, so a click no longer closes it.
            switch (msg.what) {
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 下载线程
     */
    class DownloadThread extends Thread {

        private final static String logTag = "DownloadThread";

        /**
         * Error codes for notifyError, numbered 1 to 4 in this order; each maps to one localized
         * message.
         */
        static final int CODE_CREATE_FILE_FAIL = 1;
        static final int CODE_NETWORK_ERROR = CODE_CREATE_FILE_FAIL + 1;
        static final int CODE_NO_SPACE = CODE_NETWORK_ERROR + 1;
        static final int CODE_SDCARD_UNAVAILABLE = CODE_NO_SPACE + 1;

        /**
         * DownloadHandler on the main looper. The what codes are -2 failure, -1 cancel, 0 start, 1
         * progress and 2 success.
         */
        private Handler handler;

        private String saveDir;
        private Activity activity;
        private String url;

        /**
         * cancel writes it on the UI thread and the download loop reads it, hence volatile.
         */
        private volatile boolean cancelled;

        /**
         * Built in the constructor; a subclass may rebuild it once its own fields are set.
         */
        ProgressDialog progressDialog;

        /**
         * Points at the .tmp file while downloading and at the final file after the rename;
         * DownloadHandler reads its path on success.
         */
        File targetFile;

        /**
         * Resume offset plus the Content-Length of this response; it stays 0 until a body is about
         * to be read.
         */
        long totalLength;

        /**
         * Bytes on disk so far, counting the resumed part; with totalLength it gives the percent
         * shown.
         */
        long downloadedLength;

        /**
         * Failure, cancel and start honour this flag, while progress and success use the dialog
         * regardless; both subclasses pass true.
         */
        boolean showProgress;

        public DownloadThread(Activity activity, String url, boolean showProgress) {
            this.handler = new DownloadHandler(this, Looper.getMainLooper());
            this.cancelled = false;
            this.activity = activity;
            this.url = url;
            this.showProgress = showProgress;
            // This runs before a subclass constructor sets its fields, so an overridden
            // isCancelable sees them still unset at this point.
            this.progressDialog = createProgressDialog();
        }

        /**
         * 创建进度框
         */
        final ProgressDialog createProgressDialog() {
            // 创建进度对话框
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(plugin.getString("game_updating"));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The Cancel button is added only when isCancelable allows it; InstallDownloadThread
            // turns it off for forced updates.
            if (isCancelable()) {
                progressDialog.setButton(plugin.getString("cancel"), new CancelDownloadListener(this));
            }
            progressDialog.setCancelable(false); // 点击返回键失效
            return progressDialog;
        }

        /**
         * 下载成功回调接口，在UI线程中被调用
         */
        public void onDownloadSuccess(String path) {

        }

        /**
         * 若用户取消了下载，此方法在UI线程中被调用
         */
        public void onCanceled() {
        }

        /**
         * 下载失败了，此方法在UI线程中被调用
         */
        protected void onDownloadFailed() {
            
        }

        /**
         * 是否允许用户取消下载
         */
        public boolean isCancelable() {
            return true;
        }

        /**
         * Maps the code to a localized text and posts it as what -2; an unknown code sends a null
         * text. A pending failure message is removed first, so at most one stays queued.
         */
        private void notifyError(int errCode) {
            String msg = null;
            switch (errCode) {
                case CODE_CREATE_FILE_FAIL:
                    msg = plugin.getString("CREATE_FILE_FAIL");
                    break;
                case CODE_NETWORK_ERROR:
                    msg = plugin.getString("NETWORK_ERROR");
                    break;
                case CODE_NO_SPACE:
                    msg = plugin.getString("SDCARD_NOT_ENOUGH_SPACE");
                    break;
                case CODE_SDCARD_UNAVAILABLE:
                    msg = plugin.getString("sdcard_not_available");
                    break;
            }
            Message message = Message.obtain();
            message.obj = msg;
            message.what = -2;
            handler.removeMessages(-2);
            handler.sendMessage(message);
        }

        /**
         * Checks external storage, creates updateDir if needed, then downloads. Any exception from
         * downloadFile, a failed disk write included, is reported as a network error.
         */
        @Override
        public void run() {
            // 检测SD卡
            if (PackageInfoUtils.isSdCardAvailable(activity)) {
                // 路径存在性检测
                saveDir = updateDir;
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    // If mkdirs fails, it is reported as a file creation failure and nothing is
                    // downloaded.
                    if (!dir.mkdirs()) {
                        notifyError(CODE_CREATE_FILE_FAIL);
                        return;
                    }
                }
                try {
                    downloadFile(url, saveDir);
                } catch (Exception e) {
                    notifyError(CODE_NETWORK_ERROR);
                    if (GlobalConfig.debugMode) {
                        e.printStackTrace();
                    }
                }
            } else {
                notifyError(CODE_SDCARD_UNAVAILABLE);
            }
        }

        protected final File getTargetFile() {
            return targetFile;
        }

        /** 在指定目录下载指定的文件 */
        private void downloadFile(String url, String saveDir) throws IOException {
            // Derives the same encoded, truncated name as UpdateRunnable, so the file written here
            // is the one that runnable looks for.
            String fname = url.substring(url.lastIndexOf("/") + 1);
            fname = URLEncoder.encode(fname);

            if (fname.length() > 255) { // 文件名过长时截断
                fname = fname.substring(0, 240);
            }

            // 下载已经存在，则跳过下载，通知下载成功
            targetFile = new File(saveDir, fname);
            // A non-empty finished file goes straight to success with no network call; an empty
            // one falls through and is downloaded again.
            if (targetFile.exists() && targetFile.length() > 0) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2); // 下载成功的消息
            } else {
                final int BUFFER_LEN = 4096;
                // NOTIFY_LEN is 4096 * 32 = 131072, so a progress message goes out about every 128
                // KiB read.
                final int NOTIFY_LEN = BUFFER_LEN * 32;
                int startLen = 0;
                File tmpFile = new File(saveDir, fname + ".tmp");
                targetFile = tmpFile;
                boolean isAppend = false;
                // An existing .tmp part is resumed: its length becomes the Range start and writes
                // append to it.
                if (tmpFile.exists()) {
                    startLen = (int) tmpFile.length();
                    isAppend = true;
                    if (GlobalConfig.debugMode) {
                        Log.d(logTag, "fileName:" + fname + " exist startLen:" + startLen);
                    }
                } else {
                    tmpFile.createNewFile();
                }
                // The start message goes out before connecting, while totalLength is still 0, so
                // DownloadHandler's check against -1 lets the dialog appear.
                handler.sendEmptyMessage(0); // 开始下载了
                URL sUrl = new URL(url);
                // Uses the system HTTP proxy when both a host and a port are set.
                String proxyHost = Proxy.getHost(plugin.getApplicationContext());
                int proxyPort = Proxy.getPort(plugin.getApplicationContext());
                URLConnection conn;
                if (proxyHost != null && proxyPort != -1) {
                    conn = sUrl.openConnection(new java.net.Proxy(
                            java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
                } else {
                    conn = sUrl.openConnection();
                }
                // 10 s connect and read timeouts; a timeout throws, and run turns it into a
                // network-error message.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // For example, a 300000-byte part sends "Range: bytes=300000-".
                if (startLen != -1 && startLen != 0) {
                    conn.addRequestProperty("Range", "bytes=" + startLen + "-");
                }
                // For a 206 reply this is the size of the remaining bytes, not of the whole file.
                long contentLen = conn.getContentLength();
                // The cast relies on the URL being http or https, which the callers check with
                // isNetworkUrl.
                if (isAppend && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // The server ignored the range and sends the whole file, which is written anew.
                    startLen = 0;
                    isAppend = false;
                }
                // A missing (-1) or zero length counts as failure: the thread marks itself
                // cancelled and reports a network error.
                if (contentLen != -1 && contentLen != 0) {
                    // Resuming at 300000 with 700000 bytes remaining gives a totalLength of
                    // 1000000.
                    totalLength = startLen + conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    if (is != null) {
                        FileOutputStream os = new FileOutputStream(targetFile, isAppend);
                        // The streams are closed also when a read or write fails.
                        try {
                            byte[] buffer = new byte[BUFFER_LEN];
                            // The count starts at the resume offset, so progress includes the
                            // bytes already on disk; a fresh download starts from the field
                            // default 0.
                            if (isAppend) {
                                downloadedLength = startLen;
                            }
                            int readed;
                            int sum = 0;
                            while (-1 != (readed = is.read(buffer))) {
                                os.write(buffer, 0, readed);
                                downloadedLength += readed;
                                sum += readed;
                                // 每下载片内存数据，就更新一次进度条
                                if (sum >= NOTIFY_LEN && !cancelled) {
                                    handler.removeMessages(1);
                                    handler.sendEmptyMessage(1);
                                    sum = 0;
                                }
                                // Cancel is checked after each write, so the .tmp keeps what was
                                // written and a later run resumes from it.
                                if (cancelled) {
                                    break;
                                }
                            }
                            // Success needs an exact byte match; a short stream or a cancel leaves
                            // the .tmp in place and sends no success message.
                            if (totalLength == downloadedLength) {
                                String tmpPath = targetFile.getAbsolutePath();
                                // Stripping ".tmp" turns the part back into the final name that
                                // UpdateRunnable checks for; targetFile then points at that file.
                                if (tmpPath.contains(".tmp")) {
                                    File universalFile = new File(tmpPath.replace(".tmp", ""));
                                    targetFile.renameTo(universalFile);
                                    targetFile = universalFile;
                                }

                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2); // 下载成功的消息
                            }
                        } finally {
                            // Each close has its own try, so a failure closing the input still
                            // lets the file stream close.
                            try {
                                is.close();
                            } catch (Exception ignore) {
                            }
                            try {
                                os.close();
                            } catch (Exception ignore) {
                            }
                        }
                    } else {
                        notifyError(CODE_NETWORK_ERROR);
                        return;
                    }
                } else {
                    cancelled = true;
                    notifyError(CODE_NETWORK_ERROR);
                    return;
                }
            }
        }

        /**
         * Sets the flag that the loop reads and posts what -1, so the UI reacts before the loop
         * notices; a pending cancel message is replaced.
         */
        public final void cancel() {
            cancelled = true;
            handler.removeMessages(-1);
            handler.sendEmptyMessage(-1);
        }
    }
}
