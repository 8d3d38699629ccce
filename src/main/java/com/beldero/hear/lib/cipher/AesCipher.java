/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, keeping the
 * initialization vector as instance state shared by both directions. encrypt passes the stored IV,
 * or none so the provider picks a random one, then records the IV actually used so a later decrypt
 * on the same instance can reuse it. setIV and getIV let a caller supply or read that IV.
 * Ciphertext is Base64 text by default, otherwise the raw bytes decoded in the charset, and any
 * failure returns null.
 */
package com.beldero.hear.lib.cipher;

import com.beldero.hear.lib.plan.IRecycle;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具
 */
public final class AesCipher implements IRecycle {
    /**
     * Used by both encrypt and decrypt, so ciphertext produced here can only be read back with the
     * same transformation and a 16-byte IV.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 生成AES-128位的密钥
     *
     * @return null if some error
     */
    public static byte[] generalKey() {
        // Returns 16 encoded bytes from a 128-bit AES KeyGenerator; any exception is printed and
        // leaves null.
        byte[] key = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            SecretKey secretKey = keyGenerator.generateKey();
            key = secretKey.getEncoded();
            // key is already assigned, so an exception thrown by destroy still lets the encoded
            // bytes be returned.
            secretKey.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Null until encrypt runs or setIV is called; decrypt needs it set on this same instance.
     */
    private byte[] iv = null;
    /**
     * Read by both directions, so encrypt and decrypt always agree on the text format.
     */
    private boolean base64Mode = true;
    private String charsetName = "UTF-8";

    // region sub

    private String encryptWithIv(String cleartext, byte[] keyBytes, byte[] ivBytes) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (ivBytes == null) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            } else {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            }
            // Records the IV actually used; when ivBytes was null this is the provider's freshly
            // generated one, which decrypt needs later.
            iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(cleartext.getBytes(charsetName));
            if (base64Mode) {
                return Base64.encode(encrypted);
            } else {
                return new String(encrypted, charsetName);
            }
        } catch (Exception e) {
            return null;
        }
    }

    // endregion sub

    /**
     * 解密
     *
     * @param encrypted 密文
     * @param keyBytes  key
     * @return null if fail
     */
    public String decrypt(String encrypted, byte[] keyBytes) {
        try {
            byte[] encrypted1;
            if (base64Mode) {
                encrypted1 = Base64.decode(encrypted);
            } else {
                // Mirrors the non-Base64 branch of encryptWithIv by turning the string back into
                // bytes with the same charset.
                encrypted1 = encrypted.getBytes(charsetName);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            // Uses the IV left by the last encrypt or setIV; if it is null this throws and decrypt
            // returns null.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, charsetName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 执行加密
     *
     * @param plaintext 明文字符串
     * @param keyBytes  key
     * @return null if fail
     */
    public String encrypt(String plaintext, byte[] keyBytes) {
        // Passes the current iv, so after a first call every further encrypt on this instance
        // reuses that call's IV.
        return encryptWithIv(plaintext, keyBytes, iv);
    }

    public byte[] getIV() {
        return iv;
    }

    @Override
    public void recycle() {
        // With charsetName null, later getBytes and new String calls throw and both directions
        // return null.
        charsetName = null;
        iv = null;
    }

    public AesCipher setIV(byte[] iv) {
        this.iv = iv;
        return this;
    }



}
