/*
 * Drives MainActivity end to end under Robolectric. Preferences are written first, start() builds
 * the activity and runs the main looper, and then buttons are found by their text in each page's
 * root view and clicked or long pressed. Results are read from shadow media players, toasts, the
 * started intents, log lines under the tags Answers and Interstitial, and the PrefsManager values.
 * Store keeps its paid flag in a static field, so each test ends by clearing it.
 */
package com.teltavel.donaldtrumpsoundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import billing.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Runs before each test so MediaPlayer.create in createMP finds media info for any raw sound
     * it is given.
     */
    @Before
    public void mediaInfo() {
        // The device's decoder: every sound plays for 600 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    /**
     * Store's flag is static, so a paid answer set by one test would otherwise carry into the
     * tests after it.
     */
    @After
    public void unpaid() {
        Store.setPurchased(false);
    }

    /**
     * setup() takes the activity through create, start and resume. Running the looper afterwards
     * runs the task posted in onCreate, which moves the billing state from INIT to READY or
     * PURCHASED.
     */
    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes to the default preferences with commit, which writes synchronously, so a value set
     * before start() is read in onCreate. Integers go through putInt, and any other value is cast
     * to String.
     */
    void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    /**
     * A depth-first walk that collects view itself if it is a TextView and then each child in
     * child order, so the list follows the layout order.
     */
    static void textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Matches the whole text exactly. When several views match, the last one found is returned,
     * and null means none matched.
     */
    TextView button(int page, String text) {
        List<TextView> found = new ArrayList<>();
        textViews(((FragmentTemplate) activity.pages[page]).rootView, found);
        TextView button = null;
        for (TextView view : found) if (view.getText().toString().equals(text)) button = view;
        return button;
    }

    /** Long presses the button and picks the dialog's item. */
    void choose(TextView button, int item) {
        // In these tests item 0 sets the ringtone, item 1 the notification sound and item 2
        // toggles the favorite: it adds on a sound page and removes on the favorites page.
        button.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    /**
     * Each message is CustomEvent.toString, the name followed by the attributes map in put order,
     * as in "Poll {}". This lets whole events be compared as strings.
     */
    List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) events.add(item.msg);
        return events;
    }

    /**
     * Page 12 and volume 3 are stored first so onCreate can be seen restoring them through
     * setCurrentItem(pm.getPage()) and setVol(pm.getVolume()).
     */
    @Test
    public void startShowsTheTitledPagesOnTheSavedPageWithTheSavedVolume() {
        prefs(PrefsManager.PREF_PAGE, 12);
        prefs(PrefsManager.PREF_VOLUME, 3);
        start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        String[] titles = {"Favorites", "Intro", "Names", "Replies", "Mexico", "Political", "Other",
                "Victory", "Statement", "Request", "Press Conference", "Inauguration", "Money", "Settings"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // Each sound page shows its own two sounds
        for (int i = 1; i <= 12; i++) {
            assertNotNull(button(i, titles[i] + " 1"));
            assertNotNull(button(i, titles[i] + " 2"));
        }
        assertEquals(12, pager.getCurrentItem());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // onCreate calls increaseNbrStarts once, and no count is stored beforehand, so one start
        // counts 1.
        assertEquals(1, activity.pm.getNbrStarts());

        // The listener set in onCreate saves the page from onPageSelected, so the change is stored
        // at once.
        pager.setCurrentItem(4);
        assertEquals(4, activity.pm.getPage());
    }

    @Test
    public void tapPlaysTheSoundAndStopsTheOneBefore() {
        start();
        button(1, "Intro 1").performClick();
        MediaPlayer first = activity.mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertTrue(events().contains("Play Sound {Name=Intro 1, Favorite=false, Name_Favorite=Intro 1_false}"));

        // createMP stops and releases the previous player before creating the next one, and a
        // released shadow player is in state END.
        button(4, "Mexico 2").performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());
    }

    /**
     * Names 1 is sound id 3, which is SOUNDS[2], R.raw.sound3. The expected copy must match that
     * resource byte for byte, and a default uri must be set for the given type.
     */
    void assertSetAs(int item, String file, int type, String toast) throws Exception {
        start();
        choose(button(2, "Names 1"), item);
        File copy = new File(Environment.getExternalStorageDirectory(), "media/audio/soundboard/" + file);
        byte[] raw;
        try (InputStream in = activity.getResources().openRawResource(R.raw.sound3)) {
            raw = in.readAllBytes();
        }
        assertArrayEquals(raw, Files.readAllBytes(copy.toPath()));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, type));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneCopiesTheSoundAndSetsIt() throws Exception {
        assertSetAs(0, "ringtone.mp3", RingtoneManager.TYPE_RINGTONE, "Set as ringtone");
    }

    @Test
    public void notificationCopiesTheSoundAndSetsIt() throws Exception {
        assertSetAs(1, "notification.mp3", RingtoneManager.TYPE_NOTIFICATION, "Set as notification sound");
    }

    @Test
    public void addToFavoritesStoresItOnceAndRebuildsTheFavoritesPage() {
        start();
        choose(button(3, "Replies 2"), 2);
        assertEquals("Replies 2 added to favorites", ShadowToast.getTextOfLatestToast());
        choose(button(1, "Intro 1"), 2);
        // Replies 2 is id 6 (page 3, even id) and Intro 1 is id 1. Ids are joined with ";" in the
        // order they were added, which gives 6;1.
        assertEquals("6;1", activity.pm.getFavsString());
        assertNotNull(button(0, "Replies 2"));
        assertNotNull(button(0, "Intro 1"));
        // The rebuilt page keeps the store's answer
        assertEquals(BillingState.READY, activity.getAdsBillingState());
        assertTrue(activity.fragmentFavs.removeAdsTV.getText().toString().endsWith("Remove ads"));

        // A second add of id 6 stops at addFavorite's contains check, so the stored string does
        // not change.
        choose(button(3, "Replies 2"), 2);
        assertEquals("Already in favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("6;1", activity.pm.getFavsString());
    }

    @Test
    public void afterARotationFavoritesAndTheStoresAnswerStillShow() {
        start();
        // recreate builds a new activity. The adapter's instantiateItem then puts the restored
        // fragments into pages and fragmentFavs, so the button search and removeAdsTV reach the
        // fragments that are shown.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        choose(button(3, "Replies 2"), 2);
        assertNotNull(button(0, "Replies 2"));
        assertEquals(BillingState.READY, activity.getAdsBillingState());
        assertTrue(activity.fragmentFavs.removeAdsTV.getText().toString().endsWith("Remove ads"));
    }

    /**
     * Stored ids 5, 1 and 9 are odd, so each title ends in 1. Their pages are (id+1)/2, which
     * gives 3, 1 and 5: Replies, Intro and Political.
     */
    @Test
    public void favoritesPageShowsStoredOrderPlaysAndRemoves() {
        prefs(PrefsManager.PREF_FAV, "5;1;9");
        start();
        List<TextView> buttons = new ArrayList<>();
        textViews(activity.fragmentFavs.content, buttons);
        List<String> shown = new ArrayList<>();
        // Only visible views are kept, since an invisible filler can pad a short row.
        for (TextView view : buttons) if (view.getVisibility() == View.VISIBLE) shown.add(view.getText().toString());
        assertEquals(List.of("Replies 1", "Intro 1", "Political 1"), shown);

        button(0, "Intro 1").performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());

        // The button is expected to be hidden in place, so the reference taken before the long
        // press reads INVISIBLE, and the ids left keep their order, 5;9.
        TextView intro = button(0, "Intro 1");
        choose(intro, 2);
        assertEquals(View.INVISIBLE, intro.getVisibility());
        assertEquals("5;9", activity.pm.getFavsString());
        assertEquals("Intro 1 removed from favorites", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The event has no attributes, so its text ends in an empty map.
     */
    @Test
    public void randomPlaysASoundOfAllPages() {
        start();
        button(0, "Random Trump").performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());
        assertTrue(events().contains("Random Button {}"));
    }

    /**
     * Returns the next intent the shadow recorded as started, or null when none was started.
     */
    Intent click(int page, String text) {
        button(page, text).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The share button wraps an ACTION_SEND intent in a chooser, so the send intent is read from
     * EXTRA_INTENT. Each social icon is expected to start a view intent with a fixed data uri.
     */
    @Test
    public void shareAndSocialButtonsStartTheirIntents() {
        start();
        Intent share = click(0, activity.getString(R.string.icon_share));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_string), send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("https://www.facebook.com/example",
                click(0, activity.getString(R.string.icon_fb)).getDataString());
        assertEquals("twitter://user?screen_name=example",
                click(0, activity.getString(R.string.icon_tw)).getDataString());
        assertEquals("http://instagram.com/_u/example",
                click(0, activity.getString(R.string.icon_insta)).getDataString());
    }

    /**
     * With checkActivities on, starting an intent that nothing resolves throws. Only the browser
     * uri is registered here, so the app uri fails and the browser intent is the one recorded.
     */
    @Test
    public void twitterFallsBackToTheBrowserWithoutItsApp() {
        start();
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://twitter.com/example"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, new android.content.pm.ResolveInfo());
        assertEquals("https://twitter.com/example", click(0, activity.getString(R.string.icon_tw)).getDataString());
    }

    /**
     * The store answers unpaid, so the posted check sets READY. removeAdsButton passes ERROR as
     * the unpaid state to showBilling. A click made while in ERROR is expected to show the failure
     * toast.
     */
    @Test
    public void removeAdsUnpaidGivesError() {
        start();
        TextView removeAds = activity.fragmentFavs.removeAdsTV;
        assertTrue(removeAds.isShown());
        assertEquals(BillingState.READY, activity.getAdsBillingState());
        removeAds.performClick();
        assertEquals(BillingState.ERROR, activity.getAdsBillingState());
        assertFalse(activity.pm.areAdsRemoved());
        removeAds.performClick();
        assertEquals("The purchase could not be made.", ShadowToast.getTextOfLatestToast());

    }

    /**
     * The flag is set after start, so the start state is READY. The click's purchase call then
     * answers paid, and showBilling stores adsRemoved and moves the state to PURCHASED.
     */
    @Test
    public void removeAdsPaidRemovesTheAds() {
        start();
        Store.setPurchased(true);
        TextView removeAds = activity.fragmentFavs.removeAdsTV;
        removeAds.performClick();
        assertEquals(BillingState.PURCHASED, activity.getAdsBillingState());
        assertTrue(activity.pm.areAdsRemoved());
        assertTrue(removeAds.getText().toString().endsWith("Ads are removed!"));
        removeAds.performClick();
        assertEquals("Ads are removed. Thank you!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Setting the flag before start makes the posted isPurchased check answer paid, so the first
     * showBilling already records PURCHASED.
     */
    @Test
    public void startAsksTheStore() {
        Store.setPurchased(true);
        start();
        assertEquals(BillingState.PURCHASED, activity.getAdsBillingState());
        assertTrue(activity.pm.areAdsRemoved());
    }

    /**
     * Counts every Interstitial log line of the test, not only the ones from this call, so
     * successive calls return running totals.
     */
    int adsAfterPlays(int plays) {
        for (int i = 0; i < plays; i++) {
            button(1, "Intro 1").performClick();
        }
        return ShadowLog.getLogsForTag("Interstitial").size();
    }

    /**
     * A fresh countdown is true on its fourth call, so three plays log nothing and one more play
     * makes the running total 1.
     */
    @Test
    public void interstitialShowsOnTheFourthPlay() {
        start();
        assertEquals(0, adsAfterPlays(3));
        assertEquals(1, adsAfterPlays(1));
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    /**
     * areAdsRemoved is checked first and the && stops there, so getShowNewAd is not called. Twelve
     * plays exceed any countdown length and still show no ad.
     */
    @Test
    public void noInterstitialOnceAdsAreRemoved() {
        start();
        activity.pm.setAdsRemoved(true);
        assertEquals(0, adsAfterPlays(12));
    }

    /**
     * setProgress alone does not change the stream volume. Calling onStopTrackingTouch directly is
     * what applies the value and saves it.
     */
    @Test
    public void volumeBarSavesTheVolumeOnRelease() {
        start();
        FragmentSettings settings = (FragmentSettings) activity.pages[13];
        SeekBar bar = settings.volumeSeekBar;
        bar.setProgress(2);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, activity.pm.getVolume());
    }

    /**
     * With checkActivities on and nothing registered for the poll uri, the second start fails. The
     * page is expected to answer with a toast, and no intent is recorded.
     */
    @Test
    public void pollButtonOpensThePollOrToasts() {
        start();
        FragmentSettings settings = (FragmentSettings) activity.pages[13];
        settings.pollBt.performClick();
        assertEquals("https://example.com/poll", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(events().contains("Poll {}"));

        shadowOf(activity.getApplication()).checkActivities(true);
        settings.pollBt.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not go to suggestions page.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first stop sends the stats and stores the time, and the second stop falls within the
     * period and sends nothing. Favorites=2 is the size of the list parsed from 2;3, and Starts=1
     * comes from the one onCreate.
     */
    @Test
    public void closingStatsAreSentOnStopAtMostOnceAMinute() {
        prefs(PrefsManager.PREF_FAV, "2;3");
        start();
        controller.pause().stop();
        controller.start().stop();
        List<String> closing = new ArrayList<>();
        for (String event : events()) if (event.startsWith("Closing Stats")) closing.add(event);
        assertEquals(List.of("Closing Stats {Starts=1, Favorites=2}"), closing);
    }
}
