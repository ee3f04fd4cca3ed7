package com.peldalin.sdk.lib.util;

import com.peldalin.sdk.lib.internal.AesUtils;

/**
 * A keyed string cipher: AES through AesUtils, ciphertext as hex.
 */
public final class SecureStore {

    private final String key;

    /**
     * Text reads back only under the key that encrypted it, so changing the key makes stored text
     * unreadable.
     */
    public SecureStore(String key) {
        this.key = key;
    }

    public String encrypt(String text) {
        return AesUtils.encrypt(key, text);
    }

    /**
     * @return the plain text, or null when the input is not this key's ciphertext
     */
    public String decrypt(String hex) {
        return AesUtils.decrypt(key, hex);
    }
}
