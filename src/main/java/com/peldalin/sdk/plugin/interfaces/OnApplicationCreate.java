package com.peldalin.sdk.plugin.interfaces;

import android.content.Context;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 生命周期接口：在Application中触发调用，告知Application的运行状态
 *
 */
public interface OnApplicationCreate extends Configurable{

    /**
     * Application-onCreate回调接口
     * @param context
     */
   void onApplicationCreate(Context context);
}
