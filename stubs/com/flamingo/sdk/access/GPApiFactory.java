/*
 * Stand-in for the channel SDK com.flamingo.sdk.access (sign-in and billing), which cannot be had
 * here. Only the members the channel plugin calls; see the README.
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The SDK's entry point. Every answer is delivered on the main thread. A login creates a new
 * account; a purchase is answered "not paid" unless a test has set another answer with
 * {@link GPApi#answerPaymentsWith(int)}; exit asks the player in a dialog.
 */
public final class GPApiFactory {

    private static final GPApi API = new GPApi();

    private GPApiFactory() {
    }

    public static GPApi getGPApi() {
        return API;
    }

    public static final class GPApi {

        private final Handler main = new Handler(Looper.getMainLooper());
        private Activity activity;
        private boolean initialized;
        private String uin;
        private String accountName;
        private String token;
        private int payAnswer = GPPayResult.NOT_PAID;
        private GPSDKPlayerInfo playerInfo;

        public void setLogOpen(boolean open) {
        }

        /**
         * Succeeds with a non-empty app id and key; answers a configuration error otherwise.
         */
        public void initSdk(Activity activity, String appId, String appKey, final IGPSDKInitObsv observer) {
            this.activity = activity;
            initialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
            final GPSDKInitResult result = new GPSDKInitResult();
            result.mInitErrCode = initialized ? 0 : 2;
            main.post(new Runnable() {
                public void run() {
                    observer.onInitFinish(result);
                }
            });
        }

        /**
         * Signs in a newly made account; fails before a successful init.
         */
        public void login(Activity activity, final IGPUserObsv observer) {
            final GPUserResult result = new GPUserResult();
            if (initialized) {
                this.activity = activity;
                uin = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000L);
                accountName = "player" + uin;
                token = UUID.randomUUID().toString();
                result.mErrCode = 0;
            } else {
                result.mErrCode = 1;
            }
            main.post(new Runnable() {
                public void run() {
                    observer.onFinish(result);
                }
            });
        }

        /**
         * For tests only: the code the next purchases are answered with (see GPPayResult).
         */
        public void answerPaymentsWith(int errCode) {
            payAnswer = errCode;
        }

        public void buy(GPSDKGamePayment payment, final IGPPayObsv observer) {
            final GPPayResult result = new GPPayResult();
            result.mErrCode = token == null ? GPPayResult.NOT_PAID : payAnswer;
            main.post(new Runnable() {
                public void run() {
                    observer.onPayFinish(result);
                }
            });
        }

        /**
         * Keeps the player's info; refuses it without a player id.
         */
        public void uploadPlayerInfo(GPSDKPlayerInfo info, final IGPUploadPlayerInfoObsv observer) {
            final GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
            result.mResultCode = TextUtils.isEmpty(info.mPlayerId) ? 1 : 0;
            if (result.mResultCode == 0) {
                playerInfo = info;
            }
            main.post(new Runnable() {
                public void run() {
                    observer.onUploadFinish(result);
                }
            });
        }

        /**
         * Asks the player whether to leave the game: 1 to leave, 7 when the dialog is closed, 6 when
         * no activity can show it.
         */
        public void exit(final IGPExitObsv observer) {
            main.post(new Runnable() {
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        answer(observer, 6);
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setMessage("Leave the game?")
                            .setPositiveButton("Leave", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    answer(observer, 1);
                                }
                            })
                            .setNegativeButton("Stay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    answer(observer, 7);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            });
        }

        private void answer(IGPExitObsv observer, int code) {
            GPExitResult result = new GPExitResult();
            result.mResultCode = code;
            observer.onExitFinish(result);
        }

        public String getLoginToken() {
            return token;
        }

        public String getLoginUin() {
            return uin;
        }

        public String getAccountName() {
            return accountName;
        }

        /**
         * @return the last player info that was uploaded, or null
         */
        public GPSDKPlayerInfo getUploadedPlayerInfo() {
            return playerInfo;
        }
    }
}
