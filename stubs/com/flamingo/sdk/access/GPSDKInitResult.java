/*
 * Stand-in for the channel SDK com.flamingo.sdk.access (sign-in and billing), which cannot be had
 * here. Only the members the channel plugin calls; see the README.
 */
package com.flamingo.sdk.access;

/** 0 success, 1 network error, 2 configuration error, 3 update needed. */
public class GPSDKInitResult {
    public int mInitErrCode;
}
