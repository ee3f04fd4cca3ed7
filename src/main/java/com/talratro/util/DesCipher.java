/*
 * Encrypts and decrypts text with DES and carries ciphertext as lowercase hex. Strings become
 * bytes in the platform default charset, pass through a pair of ciphers built once in the
 * constructor from the same key, and come back as hex or text. Failures are not thrown; the public
 * methods return null instead.
 */
package com.talratro.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {

    protected static String DEFAULT_KEY = "DES_KEY_PLACEHOLDER";

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    /**
     * A null key falls back to DEFAULT_KEY. If cipher setup throws, both ciphers stay null, and
     * each later encrypt or decrypt call returns null.
     */
    public DesCipher(String useKey) {
        if (useKey == null) {
            useKey = DEFAULT_KEY;
        }
        try {
            Key key = makeKey(useKey.getBytes());
            encryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception ex) {
            // ignore
        }
    }

    private static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        final int len = data.length;
        final StringBuilder encodedString = new StringBuilder(len<<1);
        for (int i = 0; i < len; i++) {
            // The high nibble is written before the low nibble, so the byte 0xA3 becomes "a3" and
            // the output is twice the input length.
            encodedString.append(HEX_DIGITS[(data[i] >> 4) & 0x0f]).append(
                    HEX_DIGITS[data[i] & 0x0f]);
        }
        return encodedString.toString();
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        final byte raw[] = new byte[hex.length() >> 1];
        for (int i = 0, j = 0; j < hex.length(); i++, j += 2) {
            final char h = hex.charAt(j);
            final char l = hex.charAt(j + 1);
            // Each two-character pair is read in base 16 and narrowed to a byte; for example, "a3"
            // gives 163, which is stored as (byte) -93.
            raw[i] = (byte) (Integer.parseInt(new String(new char[] { h, l }), 16));
        }
        return raw;
    }

    public DesCipher() {
        this(DEFAULT_KEY);
    }

    private byte[] doEncrypt(byte[] plain) {
        byte[] encrypt = null;
        try {
            encrypt = encryptCipher.doFinal(plain);
        } catch (Exception ignore) {
            //ignore
        }
        return encrypt;
    }

    private String encryptString(String ciphertext) {
        String result = null;
        if (ciphertext != null) {
            byte[] encryted = doEncrypt(ciphertext.getBytes());
            if (encryted != null) {
                result = bytesToHex(encryted);
            }
        }
        return result;
    }

    private byte[] doDecrypt(byte[] plain) {
        byte[] decrypt = null;
        try {
            decrypt = decryptCipher.doFinal(plain);
        } catch (Exception ignore) {
            //ignore
        }
        return decrypt;
    }

    public final String decryptString(String ciphertext) {
        String result = null;
        byte[] bytes = hexToBytes(ciphertext);
        if (bytes != null) {
            byte[] decrypted = doDecrypt(bytes);
            if (decrypted != null) {
                // Decodes with the platform default charset, the same charset the encrypting side
                // uses to turn text into bytes.
                result = new String(decrypted);
            }
        }
        return result;
    }

    private static Key makeKey(byte[] cbKey) {
        // DES takes an 8-byte key. Longer keys keep only their first 8 bytes and shorter ones are
        // padded with zero bytes, so "abc" yields a, b, c and five zeros.
        byte[] cbTmp = new byte[8];
        for (int i = 0; i < cbKey.length && i < cbTmp.length; i++) {
            cbTmp[i] = cbKey[i];
        }
        return new SecretKeySpec(cbTmp, "DES");
    }

}
