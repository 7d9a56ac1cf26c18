/*
 * Tests PrefsManager directly against the Robolectric application's preferences. It covers parsing
 * of the favorites string, the countdown that decides when an interstitial shows, the minimum
 * period between closing stats and the cap on the saved volume. The first assertions of each test
 * expect nothing to be stored yet.
 */
package com.teltavel.donaldtrumpsoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    Context ctx = RuntimeEnvironment.getApplication();
    PrefsManager pm = new PrefsManager(ctx);

    @Test
    public void favoritesParseIdsAroundSemicolons() {
        // "1 ; 5;9" parses to 1, 5 and 9, so spaces around the ids are trimmed. An id that is not
        // a number makes getFavsList throw instead of skipping it.
        assertEquals(List.of(), pm.getFavsList());
        pm.setFavs("1 ; 5;9");
        assertEquals(List.of(1, 5, 9), pm.getFavsList());
        pm.setFavs("1;x");
        assertThrows(NumberFormatException.class, () -> pm.getFavsList());
    }

    @Test
    public void adCountdownIsTrueOnTheFourthCallThenRestartsAtFiveToNine() {
        // After the fourth call a new count from 5 to 9 is stored, and that many false calls come
        // before the next true. For example, a stored 6 gives six falses and then true on the
        // seventh call.
        assertFalse(pm.getShowNewAd());
        assertFalse(pm.getShowNewAd());
        assertFalse(pm.getShowNewAd());
        assertTrue(pm.getShowNewAd());
        int next = pm.prefs.getInt(PrefsManager.PREF_SHOW_NEW_AD, -1);
        assertTrue(next >= 5 && next <= 9);
        for (int i = 0; i < next; i++) {
            assertFalse(pm.getShowNewAd());
        }
        assertTrue(pm.getShowNewAd());
    }

    @Test
    public void closingStatsAreDueOnceAMinute() {
        // The first call finds no stored time and is due, and it stores the current time, so a
        // call right after is not due. Moving the stored time back past PREF_CLOSING_STATS_PERIOD
        // makes it due again.
        assertTrue(pm.sendNewClosigStats());
        assertFalse(pm.sendNewClosigStats());
        pm.prefEditor.putLong(PrefsManager.PREF_CLOSING_STATS,
                System.currentTimeMillis() - PrefsManager.PREF_CLOSING_STATS_PERIOD - 1000).commit();
        assertTrue(pm.sendNewClosigStats());
    }

    /**
     * With no stored volume, getVolume returns the music stream maximum. setVol caps a larger
     * value at that maximum, both in the preferences and on the stream.
     */
    @Test
    public void volumeIsCappedAtTheStreamMaximum() {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, pm.getVolume());
        pm.setVol(max + 5);
        assertEquals(max, pm.getVolume());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
