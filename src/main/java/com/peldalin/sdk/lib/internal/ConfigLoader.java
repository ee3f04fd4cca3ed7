/*
 * Loads JSON config files from the app's assets into string maps and serves their values.
 * getInstance builds one shared instance. Its constructor reads global_config and then com_config
 * into a single map, so a key found in both files keeps the com_config value. getValue answers
 * from that map and gives "" for unknown keys. readAsset reads each path once and caches the text.
 */
package com.peldalin.sdk.lib.internal;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldalin.sdk.lib.util.LogController;

/**
 * asset资源加载工具
 */
public final class ConfigLoader {

    private static volatile ConfigLoader instance;

    private static final byte[] LOCK = new byte[0];

    /**
     * Written only during construction, before the instance is published through the volatile
     * field, and only read after that, so this plain HashMap is never written by two threads at
     * once.
     */
    private HashMap<String, String> config = new HashMap<>();

    /**
     * 当前上下文
     */
    private Context context;

    /**
     * 文件缓存
     */
    private ConcurrentHashMap<String, String> assetCache = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, ConcurrentHashMap<String, String>> sectionCache = new ConcurrentHashMap<>();

    /**
     * Double-checked init on the volatile instance; the first caller's context wins and later
     * contexts are ignored.
     */
    public static ConfigLoader getInstance(Context ctx) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Keeps the application context when there is one, so the long-lived singleton
                    // does not hold on to a shorter-lived context. ctx is dereferenced only when
                    // the instance is first created; later calls never touch it.
                    instance = new ConfigLoader(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
                }
            }
        }
        return instance;
    }

    private ConfigLoader(Context context) {
        this.context = context;
        // Order matters: com_config loads second and overwrites any key that the global file also
        // defines.
        loadGlobalConfig();
        loadComConfig();
    }

    private void loadComConfig() {
        String json = readAsset("hgod/com_config.txt");
        // readAsset never returns null, so equals is safe here, and a missing or empty file leaves
        // the map unchanged. Malformed JSON fails in the JSONObject constructor, so nothing from
        // that file is added.
        if (!json.equals("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // Android's getString coerces values that are not strings, so a number 5 is
                    // stored as "5".
                    config.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadGlobalConfig() {
        String json = readAsset("hgod/global_config.txt");
        if (!json.equals("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    config.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final String getValue(String key) {
        String value = config.get(key);
        return value == null ? "" : value;
    }

    private void loadSection(String section) {
        String json = readAsset(section);
        JSONObject jsonObject;
        ConcurrentHashMap<String, String> values = null;
        try {
            if (!json.equals("")) {
                jsonObject = new JSONObject(json);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    if (values == null) {
                        values = new ConcurrentHashMap<>();
                    }
                    String key = it.next().toString();
                    values.put(key, jsonObject.getString(key));
                }
                if (values != null) {
                    sectionCache.put(section, values);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private String getSectionValue(String section, String key) {
        ConcurrentHashMap<String, String> values = sectionCache.get(section);
        String result = "";
        if (values == null) {
            result = "";
        } else {
            result = values.get(key);
            if (result == null) {
                result = "";
            }
        }
        return result;
    }

    /**
     * 读取 asset 文件夹下的文件内容，并缓存
     * @param assetPath 文件路径
     * @return 返回字符串
     */
    public final synchronized String readAsset(String assetPath) {
        /*参数合法性验证*/
        String content = "";
        // A null or empty path returns "" without touching the cache. The method is synchronized
        // on the instance, so two threads asking for the same uncached path do not both open it.
        if (TextUtils.isEmpty(assetPath)) return content;
        /*内存缓存获取*/
        content = assetCache.get(assetPath);
        if (content != null) return content;
        /*读取本地的文件*/
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop; each pass appends a
            // chunk of up to 1024 bytes.
            int length = in.read(buffer);
            out = new ByteArrayOutputStream(1024);
            while (length > 0) {
                out.write(buffer, 0, length);
                length = in.read(buffer);
            }
            // Decodes the bytes with the platform default charset.
            content = out.toString();
            /*存入缓存*/
            assetCache.put(assetPath, content);
            return content;
        } catch (IOException e) {
            // After logging, the path is cached as "" below, so a missing asset is logged only
            // once and later reads get "" from the cache.
            LogController.e("ResourceLoader",e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        /*读取失败*/
        assetCache.put(assetPath, "");
        return "";
    }
}
