/*
 * Checks StringUtil's phone helpers, its rule for which API addresses need a logged-in user, and
 * its cutting of an address down to the host.
 */
package com.telderio.a1application.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StringUtilTest {

    /** The phone paths that the login and "me" screens' tests do not take. */
    @Test
    public void phoneElevenDigitsWrongPrefixAndNoPhone() {
        assertTrue(StringUtil.phoneNumberLengthCheck("13812345678"));
        // Fourteen characters with a 0086 prefix fail, so only a plain 11-digit number passes.
        assertFalse(StringUtil.phoneNumberLengthCheck("00861381234567"));

        assertEquals("13812345678", StringUtil.phoneNumberEleven("13812345678"));
        // A ten-digit number gives the text "-1" instead of a number.
        assertEquals("-1", StringUtil.phoneNumberEleven("1381234567"));

        assertNull(StringUtil.chagePhoneNumSpa(null));
    }

    @Test
    public void publicUrlsCarryNoUserAndHostIsCut() {
        String api = "http://127.0.0.1:8080/api/";
        // Login, verification code, open cities and version check are public, so these addresses
        // carry no user. The logout and bind count addresses do.
        assertFalse(StringUtil.isLoginWithUrl(api + "user/login"));
        assertFalse(StringUtil.isLoginWithUrl(api + "user/verificationCode/13812345678"));
        assertFalse(StringUtil.isLoginWithUrl(api + "region/getOpenCity"));
        assertFalse(StringUtil.isLoginWithUrl(api + "appversion/check"));
        assertTrue(StringUtil.isLoginWithUrl(api + "user/logout"));
        assertTrue(StringUtil.isLoginWithUrl(api + "house/bindCount/100001"));

        // The result keeps the scheme and the host up to and including the first slash after it.
        // With no path, as in the third case, there is no slash to keep. An empty input gives
        // null.
        assertEquals("http://www.example.com/", StringUtil.getHostName("http://www.example.com/v16/html/list.html"));
        assertEquals("www.example.com/", StringUtil.getHostName("www.example.com/a/b"));
        assertEquals("https://www.example.com", StringUtil.getHostName("https://www.example.com"));
        assertNull(StringUtil.getHostName(""));
    }
}
