/*
 * Starts an upload for every cached order while holding the OrderCache.class lock. It loops over a
 * copy, so changes that upload callbacks make to orders do not disturb the iteration, and the
 * logged count is taken before the lock is released.
 */
package com.peldalin.sdk.plugin;

import android.util.Log;

import com.peldalin.sdk.lib.config.GlobalConfig;

import java.util.ArrayList;

/**
 * 交易单重试任务
 */
final class OrderRetryTask implements Runnable {
    @Override
    public final void run() {
        synchronized (OrderCache.class) {
            ArrayList<OrderCache.OfflineOrder> temp = new ArrayList<>();
            temp.addAll(OrderCache.orders);
            for (OrderCache.OfflineOrder order : temp) {
                OrderCache.uploadOrder(order);
            }
            if (GlobalConfig.debugMode) {
                Log.i("OfflineSupport", "After request launched, " +
                        "there are " + OrderCache.orders.size() + " orders");
            }
        }
    }
}
