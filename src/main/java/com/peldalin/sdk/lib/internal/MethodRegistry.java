/*
 * Maps method names to public methods of registered objects so they can later be called by name
 * through reflection. registerMethods fills the map from an object's declared methods.
 * hasMatchingMethod checks a name and parameter types against the stored entry. invokeMethod calls
 * the stored method on the object it was registered with. Entries are keyed by name alone, so
 * overloads replace one another, and registering the same name again replaces the earlier target.
 */
package com.peldalin.sdk.lib.internal;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 此处对反射的用法: 定义了一个HashMap类型的methods用来存储反射出的方法, 其中key是方法名称.
 * <p/>
 * 注册时反射出对象的所有public方法, 并将它们存放到methods这个map中
 * <p/>
 * 需要调用时直接调用invokeMethod方法,并传入方法名和参数, 此时会判断methods中是否已经有该方法, 有则直接调用
 */
public final class MethodRegistry {

    private static byte[] LOCK = new byte[0];

    public final class MethodHolder {
        public Object target;
        public Method method;
    }

    private String TAG = "CustomMadeMethod";
    private Map<String, MethodHolder> methods = new HashMap<String, MethodHolder>();

    /** Instance of custom made methods */
    private static volatile MethodRegistry instance = null;

    /**
     * Double-checked creation, so two threads cannot each create an instance.
     */
    private static MethodRegistry getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MethodRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否有这个方法
     */
    private boolean hasMatchingMethod(String methodName, Class<?>... paramsTypes) {
        // Compares parameter types by class name, position by position. With foo(String,int)
        // stored, (String.class, int.class) gives true, (String.class) fails on length, and
        // (String.class, long.class) breaks at index 1 and stays false.
        boolean result = true;
        if (methods.containsKey(methodName)) {
            MethodHolder mh = methods.get(methodName);
            Method method = mh.method;
            Class<?>[] typeS = method.getParameterTypes();
            if (typeS.length == paramsTypes.length) {
                // Zero parameters on both sides counts as a match without entering the loop.
                if (typeS.length == 0) return result;
                result = false;
                for (int i = 0; i < typeS.length; i++) {
                    if (typeS[i].getName().equals(paramsTypes[i].getName())) {
                        if (i == typeS.length - 1) {
                            result = true;
                        }
                        continue;
                    }
                    break;
                }

            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private void registerMethods(Object target) {
        Class clazz = target.getClass();
        try {
            // getDeclaredMethods covers only methods declared on the object's own class, not
            // inherited ones, in unspecified order. Which of several same-named methods ends up
            // stored is therefore not fixed.
            for (Method m : clazz.getDeclaredMethods()) {
                // Every public method, also one that is static, final or synchronized.
                if (Modifier.isPublic(m.getModifiers())) {
                    MethodHolder mh = new MethodHolder();
                    mh.target = target;
                    mh.method = m;
                    methods.put(m.getName(), mh);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * 按方法名反射调用已注册的方法
     */
    private Object invokeMethod(String methodName, Object... params) {
        // Returns null when the name is unknown, when the call throws, and when the method is void
        // or itself returns null.
        if (methods.containsKey(methodName)) {
            MethodHolder mh = methods.get(methodName);
            try {
                Log.i(TAG, "invoke " + methodName + "  paramsLength:" + params.length);
                return mh.method.invoke(mh.target, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
