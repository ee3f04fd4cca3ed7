/*
 * Keeps the in-memory list of items parsed from the bundled goods JSON asset and marks which ones
 * this device already owns, using rows in the p_items_pd table of PaymentDatabase. markOwnedItems
 * loads the list once, clears every isOwned flag, then sets it again for identifiers read back
 * from the table; persistOwned flags an item and writes a new row. Each row stores the item
 * identifier passed through SecureStore with payloadKey, and the device id passed through
 * SecureStore with hashKey. A row counts only when its stored device value equals this device's
 * value, so encrypt must give the same output for the same input.
 */
package com.peldalin.sdk.plugin.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.lib.util.SecureStore;
import com.peldalin.sdk.lib.internal.ConfigLoader;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.plugin.bean.GoodsWrapper;
import com.peldalin.sdk.plugin.bean.Item;

import java.util.ArrayList;

public final class ItemSyncer {

    private static final String TAG = "ItemsSyncer";

    /**
     * Static cache of the encrypted device id, filled on the first getDeviceId call and shared by
     * all instances.
     */
    private static String cachedDeviceId;

    /**
     * hashKey is used for the device id and payloadKey for item identifiers; both are assigned in
     * the static block at class load.
     */
    private static final String hashKey;
    private static final String payloadKey;

    private ArrayList<Item> items;

    /**
     * loaded guards markOwnedItems so its work runs only once per instance; initialized is set
     * only through markInitialized.
     */
    private boolean initialized;
    private boolean loaded;

    /**
     * 将内置的数据读取出来进行系统的数据补充 包含购买过的数据进行标识
     */
    public final synchronized void markOwnedItems() {
        // Later calls do nothing, so items bought afterwards are flagged only by persistOwned,
        // which sets isOwned directly.
        if (!this.loaded) {
            loadItems();
            // Must come after loadItems because findItem searches this.items; in the other order
            // the list would be null and nothing would be marked.
            for (String identifier : readOwnedIds()) {
                Item item = findItem(identifier);
                if (item != null) {
                    item.isOwned = true;
                }
            }
            this.loaded = true;
        }
    }


    /**
     * 获取道具列表
     */
    private ArrayList<Item> getItems() {
        return items;
    }

    /**
     * 读取所有的已经购买的商品id数据
     */

    private static ArrayList<String> readOwnedIds() {
        String decodedValue;
        ArrayList<String> owned = new ArrayList<>();
        Cursor ids = null;
        try {
            // peekInstance does not create the database, so calling this before
            // PaymentDatabase.getInstance fails with a NullPointerException.
            ids = PaymentDatabase.peekInstance().getDatabase().rawQuery("SELECT _identifier, _deid FROM p_items_pd", null);
            if (ids != null) {
                SecureStore storage = null;
                while (ids.moveToNext()) {
                    // The store is created on the first row only, so an empty table creates none.
                    if (storage == null) {
                        storage = new SecureStore(payloadKey);
                    }
                    decodedValue = storage.decrypt(ids.getString(ids.getColumnIndex("_identifier")));
                    String deviceId = ids.getString(ids.getColumnIndex("_deid"));
                    // Both sides are encrypted forms; _deid is NOT NULL in the schema, so equals
                    // is called on a non-null string.
                    if (deviceId.equals(getDeviceId())) {
                        owned.add(decodedValue);
                    }
                }
            }
        } finally {
            // The cursor is closed even when decrypt or a column read throws.
            if (ids != null) {
                ids.close();
            }
        }
        return owned;
    }

    /**
     * 读取生成好的数据内容
     */
    private static String readGoodsText() {
        String json = ConfigLoader.getInstance(GlobalCache.getInstance().getAppContext()).readAsset("hgod/goods.txt");
        // An empty asset in a game that is not offline triggers an update request with -1 and
        // returns null. In offline mode the empty string is returned as it is; loadItems treats
        // both cases as "no data".
        if (TextUtils.isEmpty(json) && !GlobalCache.getInstance().isGameTypeOffline()) {
            PackageInfoUtils.requestUpdate(-1L);
            json = null;
        }
        return json;
    }

    private ArrayList<Item> loadItems() {
        String json = readGoodsText();
        if (!TextUtils.isEmpty(json)) {
            try {
                GoodsWrapper wrapper = new Gson().fromJson(json, GoodsWrapper.class);
                if (wrapper != null) {
                    ArrayList<Item> value = wrapper.result;
                    if (value != null) {
                        // The list is replaced only when parsing yields a non-null result;
                        // otherwise the previous list stays.
                        this.items = value;
                        for (Item item : value) {
                            // Clears any ownership flags that came from the asset, so only the
                            // database rows decide isOwned.
                            if (item.isOwned) {
                                item.isOwned = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure becomes an unchecked exception with a fixed message; the
                // original cause is only printed.
                e.printStackTrace();
                throw new RuntimeException("parse goods.txt happened error.");
            }
        }
        // Never returns null: a missing or empty asset leaves an empty list.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * 标记为已初始化
     */
    private void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * 通过id查找是否配置了相应的数据
     */
    public final Item findItem(String identifier) {
        ArrayList<Item> items = this.items;
        // A null or empty list returns null. Otherwise the first item in list order whose
        // goods.identifier matches wins, so for duplicate identifiers the earlier entry is
        // returned.
        if (items == null || items.size() == 0) {
            return null;
        }
        Item selected = null;
        for (int i = 0, size = items.size(); i < size; i++) {
            Item item = items.get(i);
            if (item.goods.identifier.equals(identifier)) {
                selected = item;
                break;
            }
        }
        return selected;
    }

    /**
     * 通过序号获取道具
     */
    private Item getItem(int index) {
        ArrayList<Item> items = this.items;
        if (items == null || items.size() == 0) {
            return null;
        }
        // The index is not range-checked, so a value outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    /**
     * 是否已拥有该道具
     */
    private boolean isOwned(String identifier) {
        Item item = findItem(identifier);
        return item != null && item.isOwned;
    }


    private void persistOwned(String identifier) {
        Item item = findItem(identifier);
        // Only goods of type 0 are recorded; other types are neither flagged nor stored. Each call
        // inserts a new row, and repeated rows only flag the same item again in readOwnedIds.
        if (item != null && item.goods.type == 0) {
            SecureStore storage = new SecureStore(payloadKey);
            item.isOwned = true;
            ContentValues values = new ContentValues();
            values.put("_identifier", storage.encrypt(item.goods.identifier));
            values.put("_deid", getDeviceId());
            PaymentDatabase.peekInstance().getDatabase().insert("p_items_pd", null, values);
        }
    }

    /**
     * 获取加密后的设备标识
     */
    private static String getDeviceId() {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        Context context = GlobalCache.getInstance().getAppContext();
        // Falls back to the IMEI from PackageInfoUtils when ANDROID_ID is empty.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PackageInfoUtils.getImei(context);
        }
        // Encrypted before caching, so the cached value has the same form as the _deid values
        // written by persistOwned.
        deviceId = new SecureStore(hashKey).encrypt(deviceId);
        cachedDeviceId = deviceId;
        return deviceId;
    }

    static {
        // Assigns both final keys at class load, before any method can read them; setLength(0)
        // clears the builder so the second key does not start with the first.
        StringBuilder sb = new StringBuilder();
        sb.append('D');
        sb.append("b");
        sb.append('t');
        sb.append('i');
        sb.append('c');
        sb.append('E');
        sb.append("h");
        sb.append('d');
        hashKey = sb.toString();
        sb.setLength(0);
        payloadKey = sb.append("p").append("r").append('0').append('d').append('V').append('i').append("d").append('f')
                .toString();
    }

}
