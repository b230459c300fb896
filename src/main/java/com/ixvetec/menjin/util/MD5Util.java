/*
 * Computes lowercase hexadecimal MD5 digests of strings and the current Unix time in whole
 * seconds, both returned as strings.
 */
package com.ixvetec.menjin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5摘要工具类
 *
 */
public class MD5Util {

    public static String getMd5Value(String sSecret) {
        String s = "";
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            md.update(sSecret.getBytes());
            byte tmp[] = md.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                // Each digest byte yields two characters, high nibble then low, e.g. byte 0xA3
                // gives 'a' then '3'; the & 0xf drops sign-extended bits from the shift.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the method returns the empty string.
            e.printStackTrace();
        }
        return s;
    }

    public static String getTime() {
        long currentTime = System.currentTimeMillis();
        // Integer division drops the milliseconds, e.g. 1500 ms gives "1".
        long time = currentTime / 1000;
        return String.valueOf(time);
    }

}
