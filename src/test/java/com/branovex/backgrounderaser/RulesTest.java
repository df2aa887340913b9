/*
 * Tests three rules through the app's preference and utility classes, with no screen started. They
 * cover when the rating prompt is due, how the language is chosen on first and later runs, and
 * what path a content uri gives when no provider answers. Each test first sets the stored values
 * it relies on, because preferences and the default locale carry over from one step to the next.
 */
package com.branovex.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.branovex.backgrounderaser.preferences.AppSharePreference;
import com.branovex.backgrounderaser.utils.SharePreferenceUtils;
import com.branovex.backgrounderaser.utils.Utility;

import org.junit.Test;

import java.util.Locale;

/** The rules the home back flow and the language rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void rateIsAskedOnlyOnEvenCountsUpToTenUntilRated() {
        AppSharePreference preference = AppSharePreference.getInstance(app);
        preference.setShowRate(false);
        // With the rating not yet stored, isShowRate is true for odd counts and for counts above
        // 10, and false for the even counts 2 to 10. Once setShowRate(true) is stored, it stays
        // true even at count 6.
        for (int count : new int[]{1, 3, 5, 11, 12}) {
            preference.putRateCount(count);
            assertTrue("count " + count, preference.isShowRate());
        }
        for (int count : new int[]{2, 4, 6, 8, 10}) {
            preference.putRateCount(count);
            assertFalse("count " + count, preference.isShowRate());
        }
        preference.setShowRate(true);
        preference.putRateCount(6);
        assertTrue(preference.isShowRate());
    }

    @Test
    public void firstRunTakesTheDeviceLanguageThenTheStoredIndexRules() {
        // On a first run, the stored index 3 is replaced by the index of the device's language,
        // and Portuguese maps to index 1.
        SharePreferenceUtils.setFirstRun(app, true);
        SharePreferenceUtils.saveLanguageIndex(app, 3);
        Locale.setDefault(new Locale("pt"));
        Utility.setLocale(app);
        assertEquals(1, SharePreferenceUtils.getLanguageIndex(app));
        assertEquals("pt", app.getResources().getConfiguration().locale.getLanguage());

        // A device language the app does not list is applied but not stored.
        Locale.setDefault(Locale.GERMAN);
        Utility.setLocale(app);
        assertEquals(1, SharePreferenceUtils.getLanguageIndex(app));
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());

        // After the first run, the stored index decides the language. Index 7 gives "in", and 42,
        // which is outside the list, falls back to English.
        SharePreferenceUtils.setFirstRun(app, false);
        SharePreferenceUtils.saveLanguageIndex(app, 7);
        Utility.setLocale(app);
        assertEquals(new Locale("in").getLanguage(), Locale.getDefault().getLanguage());
        SharePreferenceUtils.saveLanguageIndex(app, 42);
        Utility.setLocale(app);
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void aUriThatNoProviderAnswersGivesItsOwnPath() {
        // An authority that no provider serves gives the uri's own path unchanged.
        Uri uri = Uri.parse("content://com.example.none/images/7");
        assertEquals("/images/7", Utility.getRealPathFromUri(app, uri));
    }
}
