package com.talratro.sdk;

import com.peldalin.sdk.lib.internal.Configurable;
import com.peldalin.sdk.reslut.UserInfo;

/**
 * 该对象代表当前登录的用户及相关信息
 */
public class HgodUser extends UserInfo implements Configurable {
}
