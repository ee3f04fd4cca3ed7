/*
 * Wraps a list of Item entries under a single result field.
 */
package com.peldalin.sdk.plugin.bean;

import com.peldalin.sdk.lib.internal.Configurable;

import java.util.ArrayList;

/**商品的包装类*/
public class GoodsWrapper implements Configurable {

    public ArrayList<Item> result;
}
