/*
 * Stand-in for the channel SDK com.flamingo.sdk.access (sign-in and billing), which cannot be had
 * here. Only the members the channel plugin calls; see the README.
 */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
}
