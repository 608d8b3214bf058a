/*
 * Turns a string into Base64 text of its UTF-8 bytes, naming the charset so the device default
 * doesn't matter.
 */
package com.telnorix.risk.webservices;

import com.bravotix.android.common.util.Base64;

import java.nio.charset.Charset;

/**
 * 请求参数编码
 */
public class EncryptionDecryption {

    /**
     * 编码：UTF-8 字节的 Base64
     */
    public static String encrypt(String str) {
        return Base64.encode(str.getBytes(Charset.forName("UTF-8")));
    }
}
