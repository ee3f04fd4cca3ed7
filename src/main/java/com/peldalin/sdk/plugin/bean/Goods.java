/*
 * Describes one purchasable goods entry with its ids, display fields, unit price, type, count and
 * a flag for a successful purchase.
 */
package com.peldalin.sdk.plugin.bean;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * 商品业务领域对象,其中包括商品id、图标、名称、描述、单价、类型、计数及是否购买成功
 * */
public class Goods implements Configurable{
	
	/**
	 * Values for the type field: 0 for activation items and 1 for consumables.
	 */
	public static final int
	TYPE_ACTIVATION = 0,
	TYPE_CONSUMABLE = 1;

	/**
	 * id，可能是道具、礼包或其它的识别
     */
	public String id;
	
	/**
	 * 商品标识id
	 * */
	public String identifier;
	
	public String icon;
	public String name;
	public String description;
	
	/**
	 * 单价
	 * */
	public float price;
	
	/**
	 * 类型：0-激活类，1-消耗型
	 * */
	public int type;
	
	public int count;
	
	/**
	 * 商品是否购买成功
	 * */
	public boolean isOwned;
}
