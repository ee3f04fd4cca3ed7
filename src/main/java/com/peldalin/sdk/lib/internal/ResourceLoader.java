/*
 * Loads the SDK's text and image assets into two in-memory maps keyed by name. register only
 * queues folders; they are read when load runs. A string folder's strings.xml is parsed into the
 * strings map. A drawable folder's file names go into the images map as asset paths. A folder that
 * fails is logged and skipped. getString reads the map, while getDrawable opens and decodes the
 * asset on every call. getInstance builds the shared instance once, registering and loading
 * "hgod".
 */
package com.peldalin.sdk.lib.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.peldalin.sdk.lib.util.LogController;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The SDK's own strings and images, read from the assets. A folder is registered with its kind:
 * "string" reads {dir}/strings.xml (Android's &lt;resources&gt;&lt;string name=""&gt; form), "drawable"
 * serves the images of {dir}/drawable/. The shared instance serves the strings of "hgod".
 */
public final class ResourceLoader {

    private static final String TAG = "ResourceLoader";
    private static ResourceLoader instance;

    private final Context context;
    /**
     * Each entry is {dir, kind}. Any kind other than "drawable" is read as strings.
     */
    private final List<String[]> folders = new ArrayList<String[]>();
    /**
     * Maps name to text. A later folder or a repeated name replaces the earlier value.
     */
    private final Map<String, String> strings = new HashMap<String, String>();
    /**
     * Maps file name to asset path, for example "bg.png" to "skin/drawable/bg.png". When two
     * folders hold the same file name, the later one wins.
     */
    private final Map<String, String> images = new HashMap<String, String>();

    public ResourceLoader(Context context) {
        // Keeps the application context when there is one, so the loader does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResourceLoader getInstance(Context context) {
        // The context is used only on the first call. Later calls return the existing instance,
        // whatever context they pass.
        if (instance == null) {
            instance = new ResourceLoader(context);
            instance.register("hgod", "string");
            instance.load();
        }
        return instance;
    }

    public void register(String dir, String kind) {
        folders.add(new String[]{dir, kind});
    }

    /**
     * Running load again re-reads every registered folder into the same maps, including folders
     * already read.
     */
    public void load() {
        for (String[] folder : folders) {
            try {
                if ("drawable".equals(folder[1])) {
                    String path = folder[0] + "/drawable";
                    // Only the names are recorded here. Files are not opened until getDrawable
                    // asks for them.
                    for (String name : context.getAssets().list(path)) {
                        images.put(name, path + "/" + name);
                    }
                } else {
                    readStrings(folder[0] + "/strings.xml");
                }
            } catch (Exception e) {
                LogController.e(TAG, "load " + folder[0] + " failed: " + e);
            }
        }
    }

    private void readStrings(String path) throws Exception {
        InputStream in = context.getAssets().open(path);
        try {
            // Every string element in the document counts, whatever its parent. getTextContent
            // includes the text of any nested elements.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                strings.put(element.getAttribute("name"), element.getTextContent());
            }
        } finally {
            // Closed in finally, so a parse error still releases the stream before load logs it.
            in.close();
        }
    }

    /**
     * @return the text, or null when no registered table has the key
     */
    public String getString(String key) {
        return strings.get(key);
    }

    /**
     * @return the image of that file name, a NinePatchDrawable when it carries a nine-patch chunk,
     * or null when no registered folder holds it
     */
    public Drawable getDrawable(String fileName) {
        String path = images.get(fileName);
        if (path == null) {
            return null;
        }
        try {
            InputStream in = context.getAssets().open(path);
            try {
                // decodeStream returns null for data it cannot decode. The next line then throws,
                // and the catch below returns null.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                byte[] chunk = bitmap.getNinePatchChunk();
                // Only a bitmap that carries a valid nine-patch chunk becomes a NinePatchDrawable,
                // with empty padding. Any other bitmap becomes a BitmapDrawable.
                if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                    return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), fileName);
                }
                return new BitmapDrawable(context.getResources(), bitmap);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, is logged and returns null, the same value
            // an unknown name gives.
            LogController.e(TAG, "image " + fileName + " failed: " + e);
            return null;
        }
    }
}
