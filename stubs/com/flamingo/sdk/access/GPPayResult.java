/*
 * Stand-in for the channel SDK com.flamingo.sdk.access (sign-in and billing), which cannot be had
 * here. Only the members the channel plugin calls; see the README.
 */
package com.flamingo.sdk.access;

/** 0 paid, 4 cancelled by the player, any other code not paid. */
public class GPPayResult {
    public static final int PAID = 0;
    public static final int NOT_PAID = 1;
    public static final int CANCELLED = 4;

    public int mErrCode;

    @Override
    public String toString() {
        switch (mErrCode) {
            case PAID: return "paid";
            case CANCELLED: return "cancelled by the player";
            default: return "not paid (code " + mErrCode + ")";
        }
    }
}
