package com.peldalin.sdk.plugin.interfaces.modelinterface;

import android.content.Context;

import com.peldalin.sdk.plugin.LoginResultCallback;
import com.peldalin.sdk.plugin.ResultHandler;
import com.peldalin.sdk.plugin.interfaces.PluginHost;
import com.peldalin.sdk.reslut.UserRoleInfoBean;

import java.util.Map;

/**
 * Account plugins also expose the host functions through PluginHost.
 */
public interface AccountPlugin extends PluginHost {

	/**
	 * 静默登录
	 *
	 * @param params
	 *            其他辅助参数
	 * @param callback
	 *            结果回调
	 */
	void backgroundLogin(Map<String, Object> params,
			LoginResultCallback callback);

	/**
	 * 基本登录-手机、邮箱、用户名
	 * 
	 * @param type
	 *            登录的类型
	 * @param params
	 *            其他辅助参数
	 * @param callback
	 *            结果回调
	 */
	void requestAccessToken(int type, Map<String, Object> params,
			LoginResultCallback callback);

	/**
	 * 第三方平台登录，可能需要 userName userPasswd 等参数
	 * 
	 * @param params
	 *            其他辅助参数
	 * @param callback
	 *            结果回调
	 */
	void loginByThird(Map<String, Object> params, LoginResultCallback callback);

	/**
	 * 该方法用于插件从自己的Owner的获取一些基本属性数据
	 * 
	 * @param callback
	 */
	void getBasicInfo(LoginResultCallback callback);

	/**
	 * 用于收集角色数据 创建角色;角色进入游戏世界;角色升级
	 * 
	 * @param actionName
	 *            行为名称
	 * @param roleInfo
	 *            角色信息
	 */
	void collectRoleInfo(String actionName, UserRoleInfoBean roleInfo);

	/**
	 * 请求公告接口
	 * 
	 * @param onVersionChecked
	 */
	void requestAnnounce(BooleanCallback onVersionChecked);

	/**
	 * This sets the plugin up with a context and reports the outcome through resultHandler.
	 */
	void initialize(Context context, ResultHandler resultHandler);

	/**
	 * These are the shared keys for login parameter maps.
	 */
	public interface LoginKeys {
        /*basic*/
        String KEY_USER_NAME = "key_user_name";
        String KEY_USER_PASSWD = "key_user_passwd";
		/*mobile*/
		String
				KEY_PHONE = "phone",
				KEY_CODE = "code",
		KEY_NEW_PASS = "newPass";

		/**
		 * Each flag is a distinct power of two, so login types can be combined with bitwise OR,
		 * for example 1|4 = 5.
		 */
		int
				FLAG_BASIC = 1,
				FLAG_THIRD = 2,
				FLAG_PHONE = 4,
				FLAG_EMAIL = 8;
	}
}
