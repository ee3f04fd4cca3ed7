/*
 * Bootstraps the SDK when the app process starts and forwards process-level events to Hgod.
 * Android calls attachBaseContext before onCreate, so GlobalCache is given a context, and MultiDex
 * is installed if enabled, before any later step runs. The library config is initialized only
 * after Hgod has handled application creation.
 */
package com.talratro.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.internal.GlobalCache;

public class HgodApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("HgodApplication", "id:" + Thread.currentThread().getId());
        Hgod.onApplicationCreate(this);
        GlobalConfig.initLibrary();

    }
    //初始化GlobalCache的context，按配置决定是否安装MultiDex
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called with the base context before the no-argument getInstance lookups below and in
        // onCreate.
        GlobalCache.getInstance(base);
        String needMultiDex = GlobalCache.getInstance().getSetting("need_multiDex");
        LogController.debug("HgodApplication", needMultiDex);
        // The match ignores case, so "TRUE" also installs MultiDex; any other value skips it.
        if (needMultiDex.equalsIgnoreCase("true")) {
            MultiDex.install(this);
            Log.i("HgodApplication", "MultiDex.install");
        }
        Hgod.onApplicationAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Hgod.onApplicationonConfigurationChanged(newConfig);
    }

}
