package com.peldalin.sdk.plugin.interfaces.modelinterface;

import java.util.Map;

/**
 * 数据上报统一接口
 *
 */
public interface DataReporter {

    /**
     * 登录数据
     */
    void submitLoginData(Map<String, String> map);

    /**
     * 角色数据
     */
    void submitUserRoleData(Map<String, String> map);

    /**
     * 激活数据
     */
    void submitActivateData(Map<String, String> map);

    /**
     * 在线时长统计上报
     */
    void submitOnlineData(Map<String, String> map);
}
