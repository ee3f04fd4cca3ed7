/*
 * Stand-in for the channel SDK com.flamingo.sdk.access (sign-in and billing), which cannot be had
 * here. Only the members the channel plugin calls; see the README.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
    public String mItemName;
    public String mPaymentDes;
    public String mSerialNumber;
    public String mItemId;
    public String mReserved;
    public float mItemPrice;
    public float mItemOrigPrice;
    public int mItemCount;
    public Activity mCurrentActivity;
}
