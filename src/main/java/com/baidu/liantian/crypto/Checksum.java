package com.baidu.liantian.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The 16-byte checksum (MD5 of the plain data) that AesUtil appends after the cipher text.
 */
public final class Checksum {

    public static byte[] compute(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
