/*
 * Computes MD5 digests as hex strings. fileMd5 streams a file in 1 KB chunks and returns lowercase
 * hex; stringMd5 hashes the string's bytes in the platform default charset and returns uppercase
 * hex. Both return null on any exception instead of throwing.
 */
package com.z28j.mango.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class Md5Util {

    /**
     * Lowercase hex MD5 of the file (32 characters), or null for a missing path, a directory or any
     * read error.
     */
    public static String fileMd5(final File file) {
        if (!file.exists()) {
            return null;
        } else if (!file.isFile()) {
            // TODO FixIt: 文件夹md5
            return null;
        }

        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);

            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

            // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest
            // that starts with zero bytes still gives 32 characters.
            BigInteger bigInt = new BigInteger(1, digest.digest());

            String result = String.format("%032x", bigInt);
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String stringMd5(String msg) {
        final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(msg.getBytes());
            byte[] bytes = messagedigest.digest();
            char[] chars = new char[2 * 16];
            int index = 0;
            for (int i = 0; i < 16; i++) {
                byte b = bytes[i];
                // Each byte gives two hex digits, high nibble first, and the mask drops the
                // sign-extended bits; for example, byte 0xA7 gives 'a' then '7'.
                chars[index++] = HEX_DIGITS[b >>> 4 & 0xf];
                chars[index++] = HEX_DIGITS[b & 0xf];
            }

            return new String(chars).toUpperCase(Locale.ENGLISH);
        } catch (Throwable ex) {
            // ignore
        }

        return null;
    }
}
