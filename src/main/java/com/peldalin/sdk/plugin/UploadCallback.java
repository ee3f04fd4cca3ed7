/*
 * Handles the server reply to one order upload, holding its uploader so the retry count carries
 * over between attempts.
 */
package com.peldalin.sdk.plugin;

import com.peldalin.sdk.lib.internal.ResponseListener;
import com.peldalin.sdk.lib.internal.ServerError;

final class UploadCallback implements ResponseListener {
    final OrderCache.OrderUploader uploader;
    final OrderCache.OfflineOrder order;

    UploadCallback(OrderCache.OrderUploader uploader, OrderCache.OfflineOrder order) {
        this.uploader = uploader;
        this.order = order;
    }

    @Override
    public final void onSuccess(Object result) {
        OrderCache.removeOrder(order);
    }

    // 失败后再重试一次，仍失败则放回缓存
    @Override
    public final void onError(ServerError error) {
        uploader.retryCount++;
        // Example: the first error makes retryCount 1 and resends; the second makes it 2 and the
        // order goes to addOrder, which ignores it if its orderSn is still cached.
        if (uploader.retryCount < 2) {
            uploader.upload(order);
        } else {
            OrderCache.addOrder(order);
        }
    }
}
