/*
 * Wraps AES in CBC mode: one method decrypts with string key and IV, one encrypts with a byte key
 * and appends a checksum of the plaintext, and one decrypts after optionally dropping 16 trailing
 * bytes. The byte-key methods use a fixed IV of 16 zero bytes. Each method catches any Throwable,
 * calls ErrorLog.log and returns null instead of throwing. encryptFile processes a file in
 * 8192-byte chunks and returns 0 or -1.
 */
package com.baidu.liantian.crypto;

import com.baidu.liantian.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

    /**
     * Key and IV are the strings' bytes in the default charset, so the key must give 16, 24 or 32
     * bytes and the IV exactly 16; otherwise, or on bad padding, the result is null.
     */
    public static byte[] decryptWithKeyAndIv(String iv, String key, byte[] data) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            result = cipher.doFinal(data);
        } catch (Throwable ignored) {
            ErrorLog.log();
        }
        return result;

    }

    public static byte[] encryptAppendChecksum(byte[] key, byte[] data) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // A zero IV means the same key and plaintext always produce the same ciphertext.
            byte[] IV = new byte[16];
            for (int i = 0; i < IV.length; i++) {
                IV[i] = '\0';
            }
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            byte[] encStr = cipher.doFinal(data);
            byte[] checkSum = Checksum.compute(data);
            // Output layout is the ciphertext followed directly by the checksum of the plaintext.
            result = new byte[encStr.length + checkSum.length];
            System.arraycopy(encStr, 0, result, 0, encStr.length);
            System.arraycopy(checkSum, 0, result, encStr.length, checkSum.length);
        } catch (Throwable ignored) {
            ErrorLog.log();
        }
        return result;
    }

    public static byte[] decryptStripChecksum(byte[] key, byte[] data, boolean isNetData) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            byte[] IV = new byte[16];
            for (int i = 0; i < IV.length; i++) {
                IV[i] = '\0';
            }
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            // Network data carries 16 extra trailing bytes that are cut off before decrypting; for
            // example, 48 bytes in leaves 32 bytes of ciphertext. Fewer than 16 bytes gives a
            // negative array size, which the catch turns into null.
            if (isNetData) {
                byte[] decStr = new byte[data.length - 16];
                System.arraycopy(data, 0, decStr, 0, data.length - 16);
                data = decStr;
            }
            result = cipher.doFinal(data);
        } catch (Throwable ignored) {
            ErrorLog.log();
        }
        return result;
    }

    public static int encryptFile(File orgFile, File encFile, byte[] key) {
        // A missing source file returns -1 without creating encFile.
        int r = -1;
        if (orgFile.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(orgFile);
                fos = new FileOutputStream(encFile);
                int readLength = 8192;
                byte[] readData = new byte[8192];
                int l;
                while ((l = fis.read(readData)) != -1) {
                    byte[] temp = null;
                    DebugLog.log();
                    // A short read copies only the bytes read, so a final partial chunk of, say,
                    // 100 bytes is processed on its own; a full read passes the shared buffer
                    // itself.
                    if (l < readLength) {
                        temp = new byte[l];
                        System.arraycopy(readData, 0, temp, 0, l);
                    } else {
                        temp = readData;
                    }
                    byte[] decData = AesUtil.decryptStripChecksum(key, temp, false);
                    DebugLog.log();
                    // A null chunk result makes write throw, so the method returns -1 and leaves a
                    // partly written output file.
                    fos.write(decData);
                }
                r = 0;
            } catch (Throwable ignored) {
                ErrorLog.log();
                r = -1;
            } finally {

                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return r;
    }
}
