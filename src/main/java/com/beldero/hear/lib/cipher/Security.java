/*
 * Encrypts and decrypts the "data" string of a Bundle for exec actions 5 and 6, in mode 1 (AES-GCM
 * with a stored 128-bit key) or mode 2 (RSA with PKCS#1 padding). The constructor's init prepares
 * keys: on API 18 and above an RSA pair is generated in the Android keystore under a fixed alias,
 * below that a 1024-bit pair is saved as Base64 in the "security" SharedPreferences. The AES key
 * is random and is stored only RSA-encrypted beside a 12-byte IV, so each AES call first
 * RSA-decrypts the key with the private key. recycle drops prefs and keyStore.
 */
package com.beldero.hear.lib.cipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.beldero.hear.lib.plan.IExec;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.LogUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class Security implements IRecycle, IExec<Bundle, Bundle> {
    /**
     * On API 18 and above, the only case where init and key generation read it, this names the
     * Android keystore provider.
     */
    private static final String keyStoreType = getApiLevel() < Build.VERSION_CODES.JELLY_BEAN_MR2
            ? "AndroidCAStore" : "AndroidKeyStore";
    /**
     * SharedPreferences entry names for the RSA-encrypted AES key, the Base64 AES IV, and the
     * Base64 public and private RSA keys written below API 18.
     */
    private static final String keyAes = "520c4876-d5ae-4666-8a83-1a407dcf9ffb";
    private static final String ivAes = "54570fcf-d8b7-4606-8d25-47147297c5de";
    private static final String keyRsaPublic = "f2f5c006-95ab-4ae1-912a-9d431ef47557";
    private static final String keyRsaPrivate = "caa83a0d-6673-409a-a7e8-832b59f68934";
    /**
     * Keystore alias under which the RSA pair is generated and later looked up by getKey.
     */
    private static final String alias = "beldero";
    /**
     * Makes repeated recycle calls return early.
     */
    private boolean recycled;
    private SharedPreferences prefs;
    private KeyStore keyStore;

    /**
     * Any checked or runtime failure during key setup is printed and rethrown as a
     * RuntimeException, so a constructed instance has finished init.
     */
    public Security(Context context) {
        try {
            init(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("init fail !");
        }
    }

    // region sub

    /**
     * 负责处理Bundle数据
     *
     * @param what action (5: encrypt, 6: decrypt)
     * @param args data & mode (1: AES, 2: RSA)
     * @return new data
     */
    private Bundle process(int what, Bundle args) {
        // Returns null for null args, missing "data", an unknown mode or an action other than 5 or
        // 6; "mode" defaults to 1 (AES).
        if (args == null) {
            return null;
        }
        String text = args.getString("data");
        if (text == null) {
            return null;
        }
        int mode = args.getInt("mode", 1);
        // 加解密出错时保留原数据
        String result = text;
        try {
            switch (mode) {
                case 1:
                    if (what == 5) {
                        result = encryptGcm(text);
                    } else if (what == 6) {
                        result = decryptGcm(text);
                    } else {
                        return null;
                    }
                    break;
                case 2:
                    if (what == 5) {
                        // RSA mode converts with UTF-8 both ways, while the AES methods use the
                        // platform default charset.
                        result = encryptRsa(text.getBytes("UTF-8"));
                    } else if (what == 6) {
                        result = new String(decryptRsa(text), "UTF-8");
                    } else {
                        return null;
                    }
                    break;
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        }
        // A fresh Bundle echoes the mode so the result can be fed straight back into the opposite
        // action.
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        bundle.putInt("mode", mode);
        return bundle;
    }

    /**
     * AES解密
     *
     * @param base64 密文(base64)
     * @return 明文
     */
    private String decryptGcm(String base64)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Passes false so decryption never creates a key; the stored key must already exist.
        byte[] aes = getAesKey(false);
        SecretKeySpec skeySpec = new SecretKeySpec(aes, "AES/GCM/NoPadding");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] decode = Base64.decode(base64);
        final int ivLength = 12;
        // encryptGcm output is a 12-byte IV, the ciphertext, then a 16-byte GCM tag, so a prefixed
        // message has at least 28 bytes; encrypting "Test AES" (8 bytes) gives 12+8+16 = 36 bytes.
        if (decode.length >= ivLength + 16) {
            try {
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(decode, 0, ivLength));
                // Decrypts everything after the 12-byte prefix, with the tag checked by doFinal.
                byte[] decrypt = cipher.doFinal(decode, ivLength, decode.length - ivLength);
                return new String(decrypt);
            } catch (BadPaddingException e) {
                // 密文不含IV前缀时使用保存的IV
            }
        }
        // Treats the whole decoded input as ciphertext under the IV that generateAesKey saved in
        // prefs; failure here propagates to process.
        byte[] iv = getAesIv();
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] decrypt = cipher.doFinal(decode);
        return new String(decrypt);
    }

    /**
     * 加密,使用公钥加密
     *
     * @param src 明文数据
     * @return base64 encode cipher text
     */
    private String encryptRsa(byte[] src)
            throws InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Uses the keystore certificate's public key on API 18 and above, or the prefs-stored key
        // below.
        PublicKey key = (PublicKey) getKey(false);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 limits input to the modulus length minus 11 bytes, e.g. 117 bytes for the
        // 1024-bit pair; longer input throws and process returns the text unchanged.
        byte[] encrypt = cipher.doFinal(src);
        return Base64.encode(encrypt);
    }

    /**
     * RSA加密AES-key并保存, AES-iv以base64保存
     */
    private void generateAesKey()
            throws InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        println("generateAesKey");
        // Draws a 16-byte AES key with nextBytes and a 12-byte IV with generateSeed.
        final SecureRandom rnd = new SecureRandom();
        byte[] aesKey = new byte[16];
        rnd.nextBytes(aesKey);
        byte[] aesIv = rnd.generateSeed(12);

        // rsa aes-key
        String rsaAesKey = encryptRsa(aesKey);

        // 保存
        prefs.edit()
                .putString(keyAes, rsaAesKey)
                .putString(ivAes, Base64.encode(aesIv))
                .apply();
    }

    private void init(Context context)
            throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final int ver = getApiLevel();
        println("init: apiVer=" + ver);
        // Private prefs file shared by every key entry read below.
        prefs = context.getSharedPreferences("security", Context.MODE_PRIVATE);

        // check
        if (prefs.contains(keyAes)
                && prefs.contains(keyRsaPublic)
                && prefs.contains(keyRsaPrivate)) {
            println("init: prefer-key exist !");
            return;
        }

        if (ver >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            keyStore = KeyStore.getInstance(keyStoreType);
            // The Android keystore must be loaded with null before alias lookup or key access.
            keyStore.load(null);
            // 检测是否已有RSA密钥
            if (!keyStore.containsAlias(alias)) {
                // clear prefer if exist
                prefs.edit().clear().apply();

                // generate rsa-key & save to keyStore
                AlgorithmParameterSpec spec;
                // The keystore only permits the paddings authorized here, so PKCS1 is listed to
                // match the RSA/ECB/PKCS1Padding cipher used for both directions.
                if (Build.VERSION.SDK_INT >= 23) {
                    spec = new KeyGenParameterSpec.Builder(
                            alias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // API 18 to 22 require a self-signed certificate subject, serial and validity
                    // window, here starting now and lasting 50 years.
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 50);
                    spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=beldero"))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                } else {
                    throw new RuntimeException("AlgorithmParameterSpec is Null !");
                }
                println("init: generate rsa-key to KeyStore");
                // Naming the keystore provider creates the pair inside it; the returned pair is
                // discarded because it is later fetched by alias.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreType);
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
            // 检测是否已有AES key
            if (!prefs.contains(keyAes)) {
                generateAesKey();
            }
        } else {
            // Reached whenever any of the three entries is missing, so the RSA pair and AES key
            // are always regenerated, replacing earlier values.
            println("init: generate rsa-key to Prefer");

            // generate rsa-key & save to Preferences
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            kpg.initialize(1024);
            KeyPair kp = kpg.generateKeyPair();
            PublicKey publicKey = kp.getPublic();
            PrivateKey privateKey = kp.getPrivate();
            prefs.edit()
                    .putString(keyRsaPublic, Base64.encode(publicKey.getEncoded()))
                    .putString(keyRsaPrivate, Base64.encode(privateKey.getEncoded()))
                    .apply();

            // rsa-encode aes-key & save to prefer
            generateAesKey();
        }
    }

    /**
     * 获取注册时产生的key
     *
     * @param create create if not exist
     * @return aes-key(128)
     */
    private byte[] getAesKey(boolean create)
            throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Empty string when no AES key is stored.
        String rsaKey = prefs.getString(keyAes, "");

        // create if not exist
        if (create && TextUtils.isEmpty(rsaKey)) {
            println("getAesKey: generate aes-key !");
            generateAesKey();
            rsaKey = prefs.getString(keyAes, "");
        }

        // RSA-decrypts the stored Base64 blob back to the raw 16-byte key.
        return decryptRsa(rsaKey);
    }

    /**
     * 获取RSA公钥或私钥
     *
     * @param isPrivate true if private key
     * @return Key
     */
    private Key getKey(boolean isPrivate)
            throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, InvalidKeySpecException {
        // Uses keyStore, which is set only when init reached the keystore load.
        if (getApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (isPrivate) {
                return keyStore.getKey(alias, null);
            } else {
                // The keystore keeps the public key inside the certificate it created with the
                // pair.
                Certificate certificate = keyStore.getCertificate(alias);
                PublicKey publicKey = certificate.getPublicKey();
                return publicKey;
            }
        } else {
            // Below API 18 the keys are rebuilt from their getEncoded bytes, PKCS#8 for private
            // and X.509 for public, the formats written by init.
            String base64 = prefs.getString(isPrivate ? keyRsaPrivate : keyRsaPublic, null);
            byte[] key = Base64.decode(base64);
            KeyFactory keyFactory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            EncodedKeySpec keySpec = isPrivate
                    ? new PKCS8EncodedKeySpec(key)
                    : new X509EncodedKeySpec(key);
            return isPrivate
                    ? keyFactory.generatePrivate(keySpec)
                    : keyFactory.generatePublic(keySpec);
        }
    }

    private byte[] getAesIv() {
        // Returns the IV written by generateAesKey, or an empty array when none is stored.
        String base64 = prefs.getString(ivAes, "");
        return Base64.decode(base64);
    }

    /**
     * 解密逻辑
     *
     * @param base64 密文
     * @return 明文
     */
    private byte[] decryptRsa(String base64)
            throws InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Input is Base64 as produced by encryptRsa; RSA decryption needs the private key.
        byte[] bytes = Base64.decode(base64);
        PrivateKey key = (PrivateKey) getKey(true);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(bytes);
    }

    private static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * AES加密
     *
     * @param cleartext 明文字符串
     */
    private String encryptGcm(String cleartext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Passes true so the first encryption creates and stores an AES key if none exists.
        byte[] aes = getAesKey(true);
        // Each call draws a fresh 12-byte IV and prepends it, so decryptGcm's first branch can
        // read it back; the stored prefs IV is not used when encrypting.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(aes, "AES/GCM/NoPadding");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] encrypt = cipher.doFinal(cleartext.getBytes());
        // Output layout is IV followed by ciphertext and tag, matching the offsets decryptGcm
        // reads.
        byte[] output = new byte[iv.length + encrypt.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(encrypt, 0, output, iv.length, encrypt.length);
        return Base64.encode(output);
    }

    // endregion sub

    @Override
    public Bundle exec(int what) {
        // Delegates with null args, so actions 5 and 6 return null here.
        return exec(what, null);
    }

    @Override
    public Bundle exec(int what, Bundle args) {
        // 5 encrypts and 6 decrypts through process; other values return null.
        switch (what) {
            case 5:
            case 6:
                return process(what, args);
            // Self-test: round-trips a fixed string in each mode through exec, logs every step and
            // stops with null at the first failed step.
            case -2147483647:
                // test crypt
                for (int mode : new int[]{1, 2}) {
                    String cleartext = mode == 1 ? "Test AES" : "Test RSA";
                    println("exec: plainText=" + cleartext);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putString("data", cleartext);
                    bundle = exec(5, bundle);
                    if (bundle == null) {
                        println("exec: encrypt is Null !");
                        return null;
                    }
                    String cipherText = bundle.getString("data");
                    println("exec: cipherText=" + cipherText);
                    // The Bundle returned by process already holds these values; the puts
                    // overwrite them with the same mode and ciphertext.
                    bundle.putInt("mode", mode);
                    bundle.putString("data", cipherText);
                    bundle = exec(6, bundle);
                    if (bundle == null) {
                        println("exec: decrypt is Null !");
                        return null;
                    }
                    cleartext = bundle.getString("data");
                    println("exec: plainText=" + cleartext);
                }

                // test encrypt equals
                List<String> list = new ArrayList<>();
                // Encrypts the same text three times per mode and compares each result with the
                // first.
                for (int mode : new int[]{1, 2}) {
                    list.clear();
                    for (int i = 0; i < 3; i++) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", mode);
                        bundle.putString("data", "This's a test");
                        bundle = exec(5, bundle);
                        if (bundle == null) {
                            println("exec: encrypt is Null !");
                        } else {
                            String text = bundle.getString("data");
                            list.add(text);
                        }
                    }
                    String old = null;
                    for (String now : list) {
                        if (old == null) {
                            old = now;
                            continue;
                        }
                        if (!old.equals(now)) {
                            // Both modes randomize, AES with a fresh IV per call and RSA with
                            // random PKCS#1 v1.5 padding, so outputs of the same text are expected
                            // to differ and this line prints.
                            println("exec: not match !");
                        }
                    }
                }
                break;
        }
        // The self-test always finishes with null, as does any unrecognized action.
        return null;
    }

    public void println(String text) {
        // Logs through LogUtil under the tag "Security".
        LogUtil.d("Security", text);
    }

    @Override
    public void recycle() {
        // The flag makes a second recycle a no-op.
        if (recycled) {
            return;
        }
        recycled = true;
        // Once these are null, key lookups in later exec calls throw, which process catches.
        prefs = null;
        keyStore = null;
    }

}
