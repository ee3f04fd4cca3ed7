/*
 * Holds an order's id, pay status, serial string, creation time and extra map, and converts it to
 * and from JSON with Gson.
 */
package com.peldalin.sdk.plugin.bean;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.internal.Configurable;

import java.util.Map;

public class Order implements Configurable{

	public int order_id;
	public int pay_status;
	public String order_sn;
	public long create_time;
	
	public Map<String,Object> ext;
	
	@Override
	public String toString(){
		Gson g = new Gson();
		return g.toJson(this);
	}
	
	/**
	 * Malformed JSON makes Gson throw a JsonSyntaxException instead of returning an Order.
	 */
	public static Order fromJson(String data){
		Gson g = new Gson();
		return g.fromJson(data, Order.class);
	}
}
