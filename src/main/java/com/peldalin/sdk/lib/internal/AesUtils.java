/*
 * Encrypts strings with AES-128 in CBC mode with PKCS5 padding into uppercase hex, and decrypt
 * reverses both steps. deriveKey hashes the key string into 16 bytes, so a key of any length works
 * as long as both sides pass the same string. bytesToHex and appendHexByte encode the cipher bytes
 * after encryption, and hexToBytes turns the text back into bytes before decryption. Errors are
 * printed, not thrown.
 */
package com.peldalin.sdk.lib.internal;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*AES加解密工具*/
public final class AesUtils {

    public static final String TAG = "AESUtils";


    /**
     * @source:需要加密的源字符串
     * @key:密钥
     * @return 将二进制转换为十六进制字符输出
     * */
    public static String encrypt(String key, String source) {
        // Stays null if any step below throws, and bytesToHex maps null to "", so a failure shows
        // up as an empty string. Padding always adds 1 to 16 bytes: a 5-byte source gives 16
        // cipher bytes (32 hex chars), and a 16-byte source gives 32 bytes (64 hex chars).
        byte[] encrypted = null;
        try {
            //生成密钥后的KEY
            byte[] keyByte = deriveKey(key.getBytes());
            //保存待加密的源字节
            byte[] srcBytes = source.getBytes();
            //保存密钥通用字节
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, "AES");
            //保存生成的密码
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //以加密模式初始化，IV 为全零
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            //保存加密后的字节数组
            encrypted = cipher.doFinal(srcBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //返回加密后的字节数组,以字符串格式返回
        return bytesToHex(encrypted);
    }

    /**
     * Needs the same key string and hex text for a whole number of 16-byte blocks. Key and text
     * bytes use the platform default charset, so both directions must run under the same one. Any
     * exception gives null instead of a string, for example a padding error from a wrong key or a
     * pair that is not hex.
     */
    public static String decrypt(String key, String encodedHexString) {
        try {
            byte[] raw = deriveKey(key.getBytes());
            //解密之前用hexToBytes方法还原
            byte[] encrypted = hexToBytes(encodedHexString);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            byte[] result = cipher.doFinal(encrypted);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * The same seed gives the same 128-bit key on every provider: the first 16 bytes of the seed's
     * SHA-256.
     */
    private static byte[] deriveKey(byte[] seedBytes) throws NoSuchAlgorithmException {
        // 16 bytes give AES-128.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seedBytes), 16);
    }

    private static byte[] encryptBytes(byte[] key, byte[] srcBytes) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(srcBytes);
    }

    private static byte[] decryptBytes(byte[] key, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(encrypted);
    }

    private static String encodeHex(String data) {
        return bytesToHex(data.getBytes());
    }

    private static String decodeHex(String encodeHex) {
        byte[] decodeArray = hexToBytes(encodeHex);
        return new String(decodeArray);
    }

    private static byte[] hexToBytes(String hex) {
        // Two hex digits make one byte. An odd-length string loses its last digit because length /
        // 2 rounds down, and a pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Integer.valueOf reads the pair as 0 to 255 and byteValue keeps the low 8 bits, so
            // "FF" gives 255 and then -1.
            bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuffer hex = new StringBuffer(2 * bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            appendHexByte(hex, b);
        }

        return hex.toString();
    }

    private static void appendHexByte(StringBuffer dest, byte b) {
        // The shift binds tighter than &, so the high digit is (b >> 4) & 0xF, and the mask drops
        // the sign bits that >> copies in. For b = -1, b >> 4 is still -1, which masks to 15, so
        // the output is "FF". For 0x3A the digits are 3 and A.
        dest.append("0123456789ABCDEF".charAt(0xF & b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
    }

}
