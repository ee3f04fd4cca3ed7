/*
 * Fans host lifecycle and login events out to every loaded plugin module. Each method asks the
 * PluginManager singleton for its modules and calls only those that implement the interface
 * matching the event. A module implementing several interfaces gets each matching callback. Most
 * methods post the loop to Hgod.sApiHandler, so modules are called after the method returns, in
 * the order the events were posted. onAppInit and the three application-level methods run the loop
 * at once on the caller's thread.
 */
package com.talratro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.peldalin.sdk.plugin.interfaces.PluginHost;
import com.peldalin.sdk.plugin.interfaces.OnActivityResult;
import com.peldalin.sdk.plugin.interfaces.OnAppInit;
import com.peldalin.sdk.plugin.interfaces.OnApplicationCreate;
import com.peldalin.sdk.plugin.interfaces.OnBackPressedListener;
import com.peldalin.sdk.plugin.interfaces.OnConfigurationChangedListener;
import com.peldalin.sdk.plugin.interfaces.OnCreatelistener;
import com.peldalin.sdk.plugin.interfaces.OnDestroyListener;
import com.peldalin.sdk.plugin.interfaces.OnLoginListener;
import com.peldalin.sdk.plugin.interfaces.OnLogoutListener;
import com.peldalin.sdk.plugin.interfaces.OnNewIntentListener;
import com.peldalin.sdk.plugin.interfaces.OnPauseListener;
import com.peldalin.sdk.plugin.interfaces.OnRestartListener;
import com.peldalin.sdk.plugin.interfaces.OnResumeListener;
import com.peldalin.sdk.plugin.interfaces.OnStartListener;
import com.peldalin.sdk.plugin.interfaces.OnStopListener;
import com.peldalin.sdk.plugin.interfaces.onApplicationAttachBaseContext;
import com.peldalin.sdk.plugin.interfaces.onApplicationConfigurationChanged;
import com.peldalin.sdk.plugin.interfaces.onRequestPermissionsResultListener;
import com.peldalin.sdk.plugin.PluginManager;

import java.util.Iterator;

public class HgodFrame {

    /**
     * 在Activity中要执行super.onCreate;
     */
    public static void onCreate(final Activity activity){
        // Posting means plugins see onCreate only when the handler runs this Runnable; later
        // events posted from the same host queue behind it in call order.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up with a null argument each time the Runnable runs, rather than once
                // when the event is posted.
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    // Modules without this interface are skipped silently. An exception from one
                    // module ends the loop, so modules after it in iteration order miss the event.
                    if (module instanceof OnCreatelistener) {
                        ((OnCreatelistener)module).onCreate(activity);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onStart;
     */
    public static void onStart(final Activity activity){
        // The Activity is held by the Runnable until it runs, so modules receive it after the
        // host's own onStart has already returned.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnStartListener) {
                        ((OnStartListener)module).onStart(activity);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onRestart;
     */
    public static void onRestart(final Activity activity){
        // Same dispatch pattern as onCreate, filtered to OnRestartListener.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnRestartListener) {
                        ((OnRestartListener)module).onRestart(activity);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onResume
     */
    public static void onResume(final Activity activity){
        // Queued behind any earlier posted onStart or onRestart, so modules see resume after those
        // events.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnResumeListener) {
                        ((OnResumeListener)module).onResume(activity);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onPause
     */
    public static void onPause(final Activity activity){
        // Modules run after the host's onPause has returned, so the Activity may already be
        // further along in its lifecycle by then.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnPauseListener) {
                        ((OnPauseListener)module).onPause(activity);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onStop
     */
    public static void onStop(final Activity activity){
        // Same dispatch pattern as onCreate, filtered to OnStopListener.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module =iterator.next();
                    if (module instanceof OnStopListener) {
                        ((OnStopListener)module).onStop(activity);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onDestroy
     */
    public static void onDestroy(final Activity activity){
        // By the time this Runnable runs the Activity may already be destroyed, so modules get a
        // reference to a finished Activity.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnDestroyListener) {
                        ((OnDestroyListener)module).onDestroy(activity);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onNewIntent
     */
    public static void onNewIntent(final Intent intent){
        // Only the Intent is forwarded; modules are not told which Activity received it.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnNewIntentListener) {
                        ((OnNewIntentListener)module).onNewIntent(intent);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onRequestPermissionsResult
     */
    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
        // Unlike the other methods, this asks the manager for the modules of one type instead of
        // all modules.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The instanceof check below still guards the cast, whatever getModulesByType
                // returns.
                for (PluginHost module : PluginManager.getInstance(null).getModulesByType(onRequestPermissionsResultListener.class)) {
                    // Every module receives the same permissions and grantResults array references
                    // the host passed in.
                    if (module instanceof onRequestPermissionsResultListener) {
                        ((onRequestPermissionsResultListener)module).onRequestPermissionsResultListener(requestCode, permissions,grantResults);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行super.onConfigurationChanged
     */
    public static void onConfigurationChanged(final Configuration newConfig){
        // Activity-level configuration change, kept apart from onApplicationConfigurationChanged
        // so modules can tell the two sources apart.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnConfigurationChangedListener) {
                        ((OnConfigurationChangedListener)module).onConfigurationChanged(newConfig);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行onActivityResult
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data){
        // All four host arguments are captured unchanged and handed to each OnActivityResult
        // module.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnActivityResult) {
                        ((OnActivityResult)module).onActivityResult(activity, requestCode, resultCode, data);
                    }
                }
            }
        });
    }

    /**
     * 在Activity中要执行onBackPressed
     */
    public static void onBackPressed(){
        // The posted call returns nothing, so plugins cannot stop or consume the back press; the
        // host handles it on its own.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnBackPressedListener) {
                        ((OnBackPressedListener)module).onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * 在Activity中执行onCreate之后执行
     */
    public static void onAppInit(final Activity activity){
        // Not posted: every OnAppInit module finishes before this returns, and it can run before
        // an onCreate dispatch that was posted earlier but has not yet run.
        PluginManager manager = PluginManager.getInstance(null);
        Iterator<PluginHost> iterator = manager.getModules().iterator();
        while (iterator.hasNext()) {
            PluginHost module = iterator.next();
            if (module instanceof OnAppInit) {
                ((OnAppInit)module).onAppInit(activity);
            }
        }
    }

    /**
     * Application中执行
     */
    public static void onApplicationCreate(final Context context){
        // Synchronous on the caller's thread, matching its use from Application code where plugins
        // need the context before startup continues.
        PluginManager manager = PluginManager.getInstance(null);
        Iterator<PluginHost> iterator = manager.getModules().iterator();
        while (iterator.hasNext()) {
            PluginHost module = iterator.next();
            if (module instanceof OnApplicationCreate) {
                ((OnApplicationCreate)module).onApplicationCreate(context);
            }
        }
    }

    /**
     * Application中执行
     */
    public static void onApplicationAttachBaseContext(final Context base){
        // Runs synchronously, so modules see the base context before the caller's
        // attachBaseContext returns.
        PluginManager manager = PluginManager.getInstance(null);
        Iterator<PluginHost> iterator = manager.getModules().iterator();
        while (iterator.hasNext()) {
            PluginHost module = iterator.next();
            if (module instanceof onApplicationAttachBaseContext) {
                ((onApplicationAttachBaseContext)module).onApplicationAttachBaseContext(base);
            }
        }
    }

    /**
     * Application中执行
     */
    public static void onApplicationConfigurationChanged(final Configuration newConfig){
        // Synchronous counterpart of onConfigurationChanged, matched against the separate
        // onApplicationConfigurationChanged interface.
        PluginManager manager = PluginManager.getInstance(null);
        Iterator<PluginHost> iterator = manager.getModules().iterator();
        while (iterator.hasNext()) {
            PluginHost module = iterator.next();
            if (module instanceof onApplicationConfigurationChanged) {
                ((onApplicationConfigurationChanged)module).onApplicationConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * 登录完成时
     */
    public static void onLoginListener(){
        // Takes no arguments, and each matching module is notified through onUserLoggedIn.
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnLoginListener) {
                        ((OnLoginListener)module).onUserLoggedIn();
                    }
                }
            }
        });
    }

    /**
     * Posted like the other Activity events, passing the Activity to each OnLogoutListener module.
     */
    @Deprecated
    public static void onLogout(final Activity activity){
        Hgod.sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager manager = PluginManager.getInstance(null);
                Iterator<PluginHost> iterator = manager.getModules().iterator();
                while (iterator.hasNext()) {
                    PluginHost module = iterator.next();
                    if (module instanceof OnLogoutListener) {
                        ((OnLogoutListener)module).onLogout(activity);
                    }
                }
            }
        });
    }
}
