/*
 * String names for role events: creation, level-up, server entry and nickname change.
 */
package com.peldalin.sdk.plugin;

public interface RoleEventNames {
    String CREATE_ROLE = "createrole";
    String LEVEL_UP = "levelup";
    String ENTER_SERVER = "enterServer";
    String NICK_NAME_CHANGE = "nickNameChange";
}
