/*
 * Checks two utilities against fixed answers: LunarUtils' text for known Gregorian days, including
 * a leap month and a year's last day, and DesEcbUtil turning Base64 DES/ECB ciphertext back into
 * text and then replacing backslash-u escapes with the characters.
 */
package com.syronor.melsavan.utils;

import com.syronor.melsavan.utils.security.DesEcbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LunarAndDesTest {

    /**
     * Takes a 1-based month and subtracts one because GregorianCalendar counts months from 0, so
     * lunar(2024, 2, 10) builds 10 February 2024.
     */
    private static String lunar(int year, int month, int day) {
        return new LunarUtils(new GregorianCalendar(year, month - 1, day)).toString();
    }

    @Test
    public void lunarDatesOfKnownDays() {
        assertEquals("正月初一", lunar(2000, 2, 5));
        assertEquals("正月初一", lunar(2024, 2, 10));
        // The day before the 2024 new year is expected to be the thirtieth of the twelfth month.
        assertEquals("腊月三十", lunar(2024, 2, 9));
        assertEquals("闰二月初一", lunar(2023, 3, 22));
        assertEquals("五月初五", lunar(2024, 6, 10));
        assertEquals("八月十五", lunar(2025, 10, 6));
    }

    @Test
    public void desTextAndUnicodeEscapesDecode() throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads only the first 8 bytes of its key, so this key equals the first 8 bytes
        // of the key handed to decodeValue below.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_DES".getBytes())));
        // The Java literal holds backslash-u escapes, not the characters, so decodeValue must
        // return the escaped text unchanged and only decodeUnicode turns it into characters.
        String data = Base64.getEncoder().encodeToString(cipher.doFinal("[{\"content\":\"\\u4f60\\u597d\"}]".getBytes(StandardCharsets.UTF_8)));

        String plain = DesEcbUtil.decodeValue("YOUR_DES_KEY", data);
        assertEquals("[{\"content\":\"\\u4f60\\u597d\"}]", plain);
        assertEquals("[{\"content\":\"你好\"}]", DesEcbUtil.decodeUnicode(plain));
        // A cut-short escape and a backslash not followed by u are expected to pass through
        // untouched.
        assertEquals("a\\u12 \\x", DesEcbUtil.decodeUnicode("a\\u12 \\x"));
    }
}
