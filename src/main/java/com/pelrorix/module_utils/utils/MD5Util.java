/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16 digest bytes as 32 lowercase hex
 * characters.
 */
package com.pelrorix.module_utils.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// 密码摘要:32位小写十六进制 MD5
public class MD5Util {
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a negative byte into 0 to 255, so -1 prints as ff. %02x keeps the
                // leading zero, so 5 prints as 05.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
