/*
 * Encodes a string's UTF-8 bytes as single-line Base64 with NO_WRAP and throws
 * NullPointerException on null input.
 */
package com.mitabex.sili.e_service.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncryptUtil {

    public static String encryptBASE64(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
