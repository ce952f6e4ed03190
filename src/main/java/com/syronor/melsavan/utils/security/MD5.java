/*
 * Turns a string into the lowercase hexadecimal text of its MD5 digest, or an empty string when
 * TextUtils.isEmpty reports the input empty or the platform lacks MD5.
 */
package com.syronor.melsavan.utils.security;

import com.syronor.melsavan.utils.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * md5编码
     */
    public static String encode(String value){
        if(TextUtils.isEmpty(value)){
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());

            byte[] b = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps e.g. -1 to 255; the padding below
                // turns 10 into "0a", so each of the 16 digest bytes gives two digits.
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            // 32位加密
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
