package com.peldalin.sdk.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * 插件框架与应用交互接口
 *
 */
public interface PluginHost {
	/**
	 * 定义同插件内的方法参数相同,其第一个参数为方法名称,第二、三个对应于插件内目标方法的参数和参数对象列表
	 * @param methodName 方法名称
	 * @param parameterTypes 插件内目标方法的参数类型列表
	 * @param args 插件内目标方法的参数对象列表
	 * @return 返回插件内目标方法的返回值
     */
	Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args);

	/**
	 * 获取当前应用的上下文实例
	 */
	Context getApplicationContext();

	/**
	 * 显示吐司
	 * @param text
	 */
	void makeToast(CharSequence text);

	/**
	 * 显示Loading框
	 * @param activity
	 */
	void showLoadingBar(Activity activity);

	/**
	 * 关闭Loading框
	 */
	void closeLoadingBar();

	/**
	 * 获取框架版本号
	 */
	String getVersion();

	/**
	 * 获取框架描述信息
	 */
    String  getDescription();
}
