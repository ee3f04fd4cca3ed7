package com.talratro.session;

/**
 * The logged-in account as the statistics report it.
 */
public interface Credentials {
    /**
     * Getters only. The implementation owns both values and decides when they change.
     */
    String getSecret();

    String getToken();
}
