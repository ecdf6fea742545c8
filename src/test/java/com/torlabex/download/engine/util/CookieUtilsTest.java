package com.torlabex.download.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilsTest {

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cookiesSavedFromTheWebViewServeTheWholeSiteAndTellALogin() {
        CookieUtils.saveCookie("https://m.example.com/accounts/login", "csrftoken=a; sessionid=123");

        assertEquals("csrftoken=a; sessionid=123", CookieUtils.getCookie("https://www.example.com/p/1"));
        assertTrue(CookieUtils.isLogin("https://example.com/"));
        assertNull(CookieUtils.getCookie("https://other.org/"));

        CookieUtils.saveCookie("https://other.org/", "sessionid_old=1; theme=dark");
        assertFalse(CookieUtils.isLogin("https://other.org/"));

        CookieUtils.clearCookies();
        assertFalse(CookieUtils.hasCookies("https://example.com/"));
    }

    @Test
    public void aSiteUnderATwoPartCountrySuffixKeepsItsCookiesFromOtherSitesThere() {
        CookieUtils.saveCookie("https://www.shop.co.uk/login", "sessionid=7");

        assertEquals("sessionid=7", CookieUtils.getCookie("https://m.shop.co.uk/basket"));
        assertNull(CookieUtils.getCookie("https://news.co.uk/"));
        CookieUtils.clearCookies();
    }
}
