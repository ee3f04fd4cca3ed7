/*
 * Periodic job that startCollecting schedules; it reruns collectRoleInfo on the scheduler thread
 * with the event and role bean captured on that first call.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import com.peldalin.sdk.reslut.UserRoleInfoBean;

final class RoleInfoCollectTask implements Runnable {
    final UserRoleInfoBean roleInfo;
    final RoleInfoCollector owner;
    final String eventKey;

    RoleInfoCollectTask(RoleInfoCollector collector, String event, UserRoleInfoBean userRoleInfoBean) {
        this.owner = collector;
        this.eventKey = event;
        this.roleInfo = userRoleInfoBean;
    }

    @Override
    public final void run() {
        this.owner.collectRoleInfo(this.eventKey, this.roleInfo);
    }
}
