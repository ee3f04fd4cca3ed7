package com.peldalin.sdk.reslut;

/**
 * Keys of the pay parameters that the channel plugins read.
 */
public interface GoodsEnum {
    /**
     * These values are map keys. Renaming one changes what the channel plugins find.
     */
    String COUNT = "count";
    String NAME = "name";
    String PRICE = "price";
    String DESCRIPTION = "description";
    String PRODUCT_ID = "product_id";
    String PAY_TYPE = "pay_type";
    String SERVER_ID = "server_id";
    String REDIRECT_URI = "redirect_uri";
}
