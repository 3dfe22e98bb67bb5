/*
 * Encrypts data with RSA under a public key embedded in the code. parsePublicKey Base64-decodes
 * the key text into an X.509 spec and a PublicKey, encryptWithKey runs one Cipher pass, and
 * encryptToBase64 returns the result as Base64 text. Failures end as an empty string or null
 * rather than an exception.
 */
package com.ralsadex.applock.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密.
 */
public class RsaCipher {

    /**
     * Used by both Cipher and KeyFactory.
     */
    private static String algorithm = "RSA";

    public static byte[] encryptBytes(byte[] data) throws Exception{
        // The key is parsed again on every call; a parse failure propagates as the Exception
        // thrown by parsePublicKey.
        PublicKey publicKey = parsePublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA24yKf56hsjogM+fMxF9L" +
                "\nxiKzbdo61Hjys3CVA6UHu/pY1Blms7lCrUsWuiEAp7xzetj0OpKPsgyGVMlFT2nS" +
                "\nyXU6aBUyAulpKP7DILC+/Dd27iJ9Pwj/5KG+7EgRjz0viVYnUd8VPvOpLGXBDAej" +
                "\nOQ6z/R0GGyY37/QhpLspAIbHzq7pk4pudCcqtw3BZF0L+h/xkehKWIBfmW4ksDWg" +
                "\nxs6Z/Ot2hQvEYCFL7doTKB0npG4ck1GKQZxdqG3Y7FysieVIM6Bye1FhOL5+gkE/" +
                "\nquVVs98auDGVpMpJNyeGXjwMw3fLflMHnxnZiD7L0bcEkIlg/PJhLII9i/loXOyk" +
                "\nZQIDAQAB");
        return encryptWithKey(data, publicKey);
    }

    public static String encryptToBase64(String data) {
        String result = "";
        try {
            // getBytes uses the platform default charset; any exception is logged and leaves the
            // empty string as the result.
            result = Base64.encodeToString(encryptBytes(data.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.log(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] encryptWithKey(byte[] data, PublicKey publicKey) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // A single doFinal call, so the input must fit in one RSA block for this key size; on
            // failure the method returns null.
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转换成公钥对象.
     *
     * @param key 公钥字符串
     * @return 公钥对象PublicKey
     * @throws Exception
     */
    public static PublicKey parsePublicKey(String key) throws Exception {
        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            // Only these three exception types are rewrapped with fixed messages; other failures
            // propagate unchanged.
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }
}
