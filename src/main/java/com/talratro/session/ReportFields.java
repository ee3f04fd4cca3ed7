/*
 * Read-only accessors that give each field of a role report as a string, from the user id to the
 * report type.
 */
package com.talratro.session;

/**
 * The fields of a role report.
 */
public interface ReportFields {
    String getUid();

    String getRoleId();

    String getGrade();

    String getBalance();

    String getVipGrade();

    String getServerId();

    String getServerName();

    String getRoleCreateTime();

    String getRoleNickname();

    String getType();
}
