/*
 * Base for plugins: a once-only initialization step stores the application context, invoke calls a
 * method by name through reflection, and the UI helpers post toast and loading-bar work to a
 * main-thread Handler. The loading bar and its dismissal share the dialogs list, and both
 * runnables that read or change it are posted to MAIN_HANDLER, so the list is only touched on the
 * main thread.
 */
package com.peldalin.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldalin.sdk.plugin.interfaces.PluginHost;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlugin implements PluginHost {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * post.
     */
    protected static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    Context appContext;
    PluginInfo pluginInfo;
    List<Dialog> dialogs = new ArrayList<Dialog>();
    private boolean initialized;

    /**
     * 获取版本
     */
    @Override
    public String getVersion() {
        // pluginInfo must be assigned before this getter or getDescription is called; until then
        // they throw NullPointerException.
        return pluginInfo.version;
    }

    /**
     * 获取描述
     */
    @Override
    public String getDescription() {
        return pluginInfo.description;
    }

    /**
     * 子类在此方法实现初始化逻辑
     */
    protected abstract void onInitialize(Context context);

    /**
     * Synchronized, so concurrent callers run onInitialize at most once. appContext is set first
     * so the subclass can already use getApplicationContext inside onInitialize, and initialized
     * is set only after it returns, so if onInitialize throws, a later call tries again.
     */
    synchronized void init(Context context) {
        if (!initialized) {
            Log.i(getClass().getSimpleName(), "onInitialize()");
            appContext = context;
            onInitialize(context);
            initialized = true;
        }
    }

    /**
     * 通过反射调用方法，先查找公共方法，再查找本类声明的方法
     */
    @Override
    public Object invoke(String methodName, Class<?>[] paramTypes, Object[] args) {
        Method method;
        Object result;
        try {
            // getMethod finds public methods, inherited ones included; getDeclaredMethod below
            // finds methods of any access, but only those declared in the runtime class itself.
            // Example: a private helper of the subclass fails here with NoSuchMethodException and
            // is then run through the second lookup.
            method = getClass().getMethod(methodName, paramTypes);
            result = method.invoke(this, args);
        } catch (Exception e1) {
            e1.printStackTrace();
            if (e1 instanceof InvocationTargetException) {
                // The public method ran and threw: it is not run a second time.
                throw new RuntimeException(e1.getCause());
            }
            try {
                method = getClass().getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                result = method.invoke(this, args);
            } catch (Exception e2) {
                e2.printStackTrace();
                // If both lookups fail, the message of the first failure is rethrown, with the
                // second failure as its cause.
                throw new RuntimeException(e1.getMessage(), e2);
            }
        }
        return result;
    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public void makeToast(final CharSequence message) {
        MAIN_HANDLER.post(new ToastRunnable(this, message));
    }

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void post(Runnable runnable, long delay) {
        MAIN_HANDLER.postDelayed(runnable, delay);
    }

    @Override
    public void showLoadingBar(final Activity activity) {
        if (activity != null) {
            post(new LoadingBarRunnable(this, activity));
        }
    }

    @Override
    public void closeLoadingBar() {
        post(new DismissDialogsRunnable(this));
    }
}
