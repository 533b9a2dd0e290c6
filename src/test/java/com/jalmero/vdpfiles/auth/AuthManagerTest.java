/*
 * Tests AuthManager's stored counters and one-time flags on the Robolectric application's
 * preferences. Each test starts from empty preferences. The last test also checks that
 * BookmarkUrlsHelper falls back to a bookmark's built-in URL and, once values are stored, reads
 * the stored one instead.
 */
package com.jalmero.vdpfiles.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmero.vdpfiles.model.BookmarkUrls;
import com.jalmero.vdpfiles.model.BookmarkUrlsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    /**
     * JUnit builds a new test instance for each method, so each test gets its own manager over
     * preferences that Robolectric resets between tests.
     */
    private final AuthManager auth = new AuthManager(RuntimeEnvironment.getApplication());

    @Test
    public void rateUsCanShowOnlyAfterTwoShows() {
        // Two calls to rateUsShown are needed: after one call the answer is still false.
        assertFalse(auth.canShowRateUs());
        auth.rateUsShown();
        assertFalse(auth.canShowRateUs());
        auth.rateUsShown();
        assertTrue(auth.canShowRateUs());
    }

    @Test
    public void noYoutubeNoticeIsNewOnlyOnce() {
        // The query itself records the notice: the first call reports it as not yet shown, and
        // every later call reports it as shown.
        assertFalse(auth.isNoYoutubeShown());
        assertTrue(auth.isNoYoutubeShown());
    }

    @Test
    public void bookmarkFallsBackToItsUrlThenTakesTheStoredOne() {
        BookmarkUrlsHelper helper = new BookmarkUrlsHelper(auth);
        assertEquals("https://vimeo.com", helper.getUrl(BookmarkUrls.VIMEO));
        // The write goes straight into the DATA_KEY preferences file, and commit makes it
        // synchronous, so the helper's next read sees both entries.
        RuntimeEnvironment.getApplication().getSharedPreferences(AuthKeys.DATA_KEY.getKey(), 0).edit()
                .putString(AuthKeys.VIMEO.getKey(), "https://vimeo.example/world")
                .putString(AuthKeys.VIMEO_CIS.getKey(), "https://vimeo.example/cis")
                .commit();
        // Robolectric's default locale is en-US: the non-CIS entry.
        assertEquals("https://vimeo.example/world", helper.getUrl(BookmarkUrls.VIMEO));
    }
}
