/*
 * Fixed codes a user listener receives; the tests below expect 0 after init, 1 after login, 3 on
 * login failure and 7 after logout.
 */
package com.peldalin.sdk.reslut;

/**
 * Codes the user listener receives.
 */
public interface UserResultCode {
    int CODE_INIT_FAILED = -1;
    int CODE_INIT_FINISHED = 0;
    int CODE_LOGIN_SUCCESS = 1;
    int CODE_LOGIN_FAILED = 3;
    int CODE_EXIT = 4;
    int CODE_EXIT_CANCEL = 5;
    int CODE_LOGOUT = 7;
}
