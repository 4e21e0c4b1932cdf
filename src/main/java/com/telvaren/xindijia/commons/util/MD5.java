/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents, returned as lowercase
 * hex. Both entry points take a fresh digest from newDigest and format the result through toHex.
 * An unreadable file is logged and gives "", while a missing MD5 algorithm ends in an unchecked
 * IllegalStateException.
 */
package com.telvaren.xindijia.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /**
     * MD5 of the text's UTF-8 bytes, as lowercase hex.
     */
    public static String doFinal(String text) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * MD5 of the file's content, as lowercase hex; "" if the file cannot be read.
     */
    public static String getFileMd5(File file) {
        MessageDigest digest = newDigest();
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The read may fill less than the buffer, so only its first n bytes go into the
                // digest; -1 marks the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("md5 of file failed: " + file + " " + e);
            return "";
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking turns a negative byte such as -1 into 255, which prints as "ff" instead of a
            // sign-extended value; %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
