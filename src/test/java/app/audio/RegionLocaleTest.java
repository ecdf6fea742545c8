package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

/** An ISRC's first two letters pick the storefront and language of the track's home region. */
public class RegionLocaleTest {

    @Test
    public void isrcRegionGivesStorefrontAndLanguage() {
        RegionLocale.LocaleInfo japan = RegionLocale.findByRegion("jpab01234567");
        assertEquals("ja-JP", japan.languageTag);
        assertEquals("jp", japan.code);
        assertEquals("zh-Hant-TW", RegionLocale.findByRegion("TWA123").languageTag);
        assertNull(RegionLocale.findByRegion("QZ1234"));
        assertNull(RegionLocale.findByRegion("U"));
        assertNull(RegionLocale.findByRegion(null));
    }

    @Test
    public void onlyThePrimaryLanguageIsCompared() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
            assertFalse(RegionLocale.isLanguageDifferent(RegionLocale.findByRegion("TW")));
            assertTrue(RegionLocale.isLanguageDifferent(RegionLocale.findByRegion("US")));
            assertFalse(RegionLocale.isLanguageDifferent(null));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
