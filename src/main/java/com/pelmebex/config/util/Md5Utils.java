/*
 * Computes MD5 digests as hex strings: lowercase for file contents and uppercase for strings.
 */
package com.pelmebex.config.util;

import com.pelmebex.config.ConfigConstants;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class Md5Utils {

    public static String md5File(File file) {
        if (!file.exists()) {
            return null;
        }
        if (!file.isFile()) {
            return null;
        }

        byte[] buffer = new byte[1024];
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            if (ConfigConstants.debugLog) {
                e.printStackTrace();
            }
            return null;
        }

        // Signum 1 keeps the value positive, and %032x pads it back to 32 digits, so a digest
        // starting with a zero byte keeps its leading zeros.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    public static String md5String(String str) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can give different
            // digests on systems with different defaults.
            md.update(str.getBytes());
            byte data[] = md.digest();

            //将算法运算后的结果，转换为16进制的一个字符串。
            int j = data.length;
            char temp[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = data[i];
                // The byte is sign-extended to int before shifting, so the mask keeps only the
                // high nibble: 0xA5 (-91) becomes 0xFFFFFFA5, shifts to 0x0FFFFFFA and masks to
                // 0xA, giving 'a'.
                temp[k++] = hexDigits[byte0 >>> 4 & 0xf];    // >>> 无符号右移，抛弃符号位进行移位
                temp[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(temp).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            return null;
        }

    }
}
