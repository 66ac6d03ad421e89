/*
 * Encrypts and decrypts byte arrays with DES through one shared helper, which builds a fresh
 * cipher and key on every call.
 */
package com.solmedor.smartship.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES over whole 8-byte blocks (ECB, no padding), keyed by the first 8 bytes of a key string.
 */
public class DESUtils {

    public static byte[] encrypt(byte[] data, String key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            // DESKeySpec takes the first 8 UTF-8 bytes of the key. A shorter key, or data whose
            // length is not a multiple of 8, raises a GeneralSecurityException that is rethrown
            // unchecked.
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("DES运算失败: " + e.getMessage(), e);
        }
    }
}
