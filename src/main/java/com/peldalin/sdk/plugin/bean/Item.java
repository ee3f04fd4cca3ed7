/*
 * Pairs a Goods object with its owned flag, expiry value, item count and pay configuration.
 */
package com.peldalin.sdk.plugin.bean;

import com.peldalin.sdk.lib.internal.Configurable;

import java.util.HashMap;

/**
 * 商品包装类，包含商品对象及其购买和支付配置信息
 * */
public class Item implements Configurable {

    public Goods goods;
    public boolean isOwned;
    public long expiredate;
    /**
     * Each outer key maps to its own inner map of named values.
     */
    public HashMap<String, HashMap<String, Object>> payConfig;
    public int itemcount;
}
