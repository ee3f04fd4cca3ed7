/*
 * Account groups a client description and a user profile as public string fields, held in two
 * nested static classes that, like Account, implement Configurable.
 */
package com.talratro.sdk.plugin.basic.bean;

import com.peldalin.sdk.lib.internal.Configurable;

/**
 * @description 账号类
 */
public class Account implements Configurable {

	public Client client;
	
	public User user;
	
	public static class User implements Configurable{
		public String uid;
		public String userName;
		public String nickName;
		public String openId;
		public String register_time;
		public String phone;
	}
	
	public static class Client implements Configurable{
		public String name;
		public String des;
	}
}
