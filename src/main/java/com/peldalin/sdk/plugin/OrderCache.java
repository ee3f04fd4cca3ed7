/*
 * Keeps orders whose payment outcome must still be reported, both in memory and in a private file,
 * and sends them to the server. The list is loaded from the file on first use of the class, and
 * each change through addOrder or removeOrder rewrites the whole file under the OrderCache.class
 * lock. retryPendingOrders uploads every cached order on the request executor; a successful upload
 * removes the order, and after two failures UploadCallback hands it back to addOrder.
 * generateOrderSn builds new order numbers from the time, the user id and a random part.
 */
package com.peldalin.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.util.SecureStore;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.internal.RequestHelper;
import com.peldalin.sdk.reslut.UserInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * 未完成交易单同步
 */
public class OrderCache {

    /**
     * 交易单信息
     */
    public static class OfflineOrder {
        public static final String STATUS_SUCCESSFUL = "1", STATUS_FAILED = "0";

        public String orderSn;
        public String status;
        public Map<String, Object> extras;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * 交易单上传器
     */
    static final class OrderUploader {
        /**
         * Counts failed attempts; uploadOrder creates a new uploader per order, so each upload
         * starts at zero, and UploadCallback resends through this same instance.
         */
        int retryCount = 0;

        public final void upload(OfflineOrder order) {
            // The extras map is the request body, sent to the pay host.
            RequestHelper.requestClassAsync("POST", "v1/order/create_abnormity",
                    order.extras, RequestHelper.FLAG_SECONDARY_HOST, null, new UploadCallback(this, order));
        }
    }

    private static final String LOG_TAG = "OfflineSupport",
                                FILE_NAME = "OfflineSupport";
    private static SecureStore store;
    static ArrayList<OfflineOrder> orders;

    static {
        // Runs once, on first use of the class; loadOrders needs GlobalCache to already hold an
        // app context.
        store = new SecureStore("supports");
        orders = new ArrayList<>();
        loadOrders();
    }

    private static void loadOrders() {
        orders.clear();
        FileInputStream is = null;
        BufferedReader reader = null;
        try {
            is = GlobalCache.getInstance().getAppContext().openFileInput(FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(is), 128);
            // One order per line: each line is decrypted by the store and then parsed with Gson.
            // Any IOException, including a missing file on first run, ends loading and keeps the
            // orders read so far.
            for (String line; (line = reader.readLine()) != null; ) {
                String jsonString = store.decrypt(line);
                OfflineOrder order = new Gson().fromJson(jsonString, OfflineOrder.class);
                orders.add(order);
            }
        } catch (IOException ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    private static void saveOrders() {
        FileOutputStream fos = null;
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE truncates the file, so the current list replaces everything stored
            // before.
            fos = GlobalCache.getInstance().getAppContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(fos), 128);
            for (OfflineOrder order : orders) {
                writer.write(store.encrypt(order.toString()));
                writer.write("\n");
            }
            writer.flush();
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {

                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * 将未完成的交易单添加到缓存
     */
    public static void addOrder(OfflineOrder order) {
        synchronized (OrderCache.class) {
            // An order without a number or status is dropped silently, while a non-empty status
            // other than "1" or "0" throws below.
            if (TextUtils.isEmpty(order.orderSn) || TextUtils.isEmpty(order.status)) {
                return;
            }
            if (order.status.equals(OfflineOrder.STATUS_SUCCESSFUL) ||
                    order.status.equals(OfflineOrder.STATUS_FAILED)) {
                // Orders are unique by orderSn: a second order with the same number is ignored,
                // even if its status differs.
                for (OfflineOrder offOrder : orders) {
                    if (offOrder.orderSn.equals(order.orderSn)) {
                        LogController.d(LOG_TAG, "order.orderSn exist:" + order.orderSn);
                        return;
                    }
                }
                orders.add(order);
                saveOrders();
                if (GlobalConfig.debugMode) {
                    Log.i(LOG_TAG, "Supporting order: " + order);
                }
            } else {
                throw new IllegalArgumentException(
                        "status should be either STATUS_SUCCESSFUL or STATUS_FAILED"
                );
            }
        }
    }

    /**
     * 开始离线支付失败重试
     */
    public static void retryPendingOrders() {
        RequestHelper.getExecutor().execute(new OrderRetryTask());
    }

    public static void uploadOrder(OfflineOrder order) {
        new OrderUploader().upload(order);
    }

    // 将交易单从缓存中移除
    static synchronized void removeOrder(OfflineOrder order) {
        // Only the first match is removed, and the file is rewritten even when nothing matched. As
        // a static synchronized method it shares the OrderCache.class lock with addOrder and
        // OrderRetryTask.
        for (OfflineOrder other : orders) {
            if (other.orderSn.equals(order.orderSn)) {
                orders.remove(other);
                break;
            }
        }
        saveOrders();
    }

    /**
     * 用于生成交易单号
     */
    public static String generateOrderSn() {
        String id = String.valueOf(((UserInfo) GlobalCache.getInstance().getUserBasicInfo()).uid);
        // Hour, minute and second are padded, so the time part is always 14 characters.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(new Date());
        // nextInt(99999) returns 0 to 99998.
        String rand = String.valueOf(new Random().nextInt(99999));
        String str = id + rand;
        // The id and random part are right-padded with zeros to at least 12 characters but never
        // cut. Example: uid 42 and random 7 give "427", padded to "427000000000", so the full
        // number is 26 characters; longer parts make it longer.
        if (str.length() < 12) {
            char[] chars = new char[12 - str.length()];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = '0';
            }
            str += new String(chars);
        }
        return time + str;
    }
}
