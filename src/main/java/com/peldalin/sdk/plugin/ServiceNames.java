/*
 * String names under which services are identified.
 */
package com.peldalin.sdk.plugin;

public interface ServiceNames {
    // 服务名列表
    String BASIC_SERVICE = "basic_service";
    String HGOD_SERVICE = "hgod";
}
