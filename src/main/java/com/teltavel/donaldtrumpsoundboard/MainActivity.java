package com.teltavel.donaldtrumpsoundboard;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ads.Interstitial;
import billing.Store;

/**
 * Hosts the pager of sound pages, holds the sound table and the favorites, plays the sounds and
 * keeps the remove-ads purchase state.
 */
public class MainActivity extends FragmentActivity {

	public static final String SKU_REMOVE_ADS = "remove_ads";

	// Two sounds a page, in page order: sound id n is SOUNDS[n-1] on page (n+1)/2
	static final int[] SOUNDS = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4,
			R.raw.sound5, R.raw.sound6, R.raw.sound7, R.raw.sound8, R.raw.sound9, R.raw.sound10,
			R.raw.sound11, R.raw.sound12, R.raw.sound13, R.raw.sound14, R.raw.sound15,
			R.raw.sound16, R.raw.sound17, R.raw.sound18, R.raw.sound19, R.raw.sound20,
			R.raw.sound21, R.raw.sound22, R.raw.sound23, R.raw.sound24};

	PrefsManager pm;
	MediaPlayer mp;
	BillingState adsBillingState = BillingState.INIT;

	FragmentFavs fragmentFavs = new FragmentFavs();
	Fragment[] pages = {fragmentFavs, new FragmentIntro(), new FragmentNames(),
			new FragmentReplies(), new FragmentMexico(), new FragmentPolitical(),
			new FragmentOther(), new FragmentVictory(), new FragmentStatement(),
			new FragmentRequest(), new FragmentPressConference(), new FragmentInauguration(),
			new FragmentMoney(), new FragmentSettings()};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		pm = new PrefsManager(this);
		pm.increaseNbrStarts();
		// Applies the saved volume to the stream on every start, not only when the settings page
		// changes it.
		pm.setVol(pm.getVolume());

		final String[] titles = getResources().getStringArray(R.array.page_titles);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Every page keeps its view, so the favorites page can be rebuilt from any other page
		pager.setOffscreenPageLimit(pages.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			// After a rotation or a restore the kept fragments come back in place of the new ones
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				pages[position] = (Fragment) super.instantiateItem(container, position);
				if (position == 0) {
					// Keeps fragmentFavs on the live fragment, so refreshViews and showBilling
					// update the page that is shown.
					fragmentFavs = (FragmentFavs) pages[0];
				}
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		pager.setCurrentItem(pm.getPage());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pm.setPage(position);
			}
		});

		// The pages are built at the first layout; the store's answer is shown after that
		pager.post(new Runnable() {
			public void run() {
				showBilling(Store.isPurchased(SKU_REMOVE_ADS), BillingState.READY);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pm.sendNewClosigStats()) {
			Answers.getInstance().logCustom(new CustomEvent("Closing Stats")
					.putCustomAttribute("Starts", String.valueOf(pm.getNbrStarts()))
					.putCustomAttribute("Favorites", String.valueOf(pm.getFavsList().size())));
		}
	}

	/**
	 * The sounds of the page with that FRAGMENT_NO, by id; 999 gives the sounds of all pages.
	 */
	public Map<Integer, Sound> getSoundsForFragment(int fragmentNo) {
		String[] titles = getResources().getStringArray(R.array.page_titles);
		Map<Integer, Sound> sounds = new LinkedHashMap<>();
		for (int id = 1; id <= SOUNDS.length; id++) {
			// Sound 5 is on page 3 with the label "Replies 1", and sound 6 gives "Replies 2".
			// titles[0] is the favorites page, so sound pages start at 1.
			int page = (id + 1) / 2;
			if (fragmentNo == page || fragmentNo == 999) {
				sounds.put(id, new Sound(titles[page] + " " + (2 - id % 2), SOUNDS[id - 1]));
			}
		}
		return sounds;
	}

	public Map<Integer, Sound> getFavSounds() {
		Map<Integer, Sound> all = getSoundsForFragment(999);
		Map<Integer, Sound> favs = new LinkedHashMap<>();
		for (Integer id : pm.getFavsList()) {
			// Ids come back in stored order; an id outside 1 to 24 maps to null.
			favs.put(id, all.get(id));
		}
		return favs;
	}

	/**
	 * Returns false when the sound is a favorite already.
	 */
	public boolean addFavorite(Integer id) {
		ArrayList<Integer> favs = pm.getFavsList();
		if (favs.contains(id)) {
			return false;
		}
		// New favorites go to the end, so adding 6 and then 1 stores "6;1".
		favs.add(id);
		pm.setFavs(TextUtils.join(";", favs));
		return true;
	}

	/**
	 * Returns false when the sound is not a favorite.
	 */
	public boolean removeFavorite(Integer id) {
		ArrayList<Integer> favs = pm.getFavsList();
		// id is an Integer, so this removes by value; an int would remove the element at that
		// index.
		if (!favs.remove(id)) {
			return false;
		}
		pm.setFavs(TextUtils.join(";", favs));
		return true;
	}

	public void refreshViews() {
		fragmentFavs.refreshView();
		fragmentFavs.refreshBilling();
	}

	/**
	 * Replaces the player of the last sound; each play counts toward the next interstitial unless
	 * the ads are removed.
	 */
	public MediaPlayer createMP(Context ctx, int res) {
		// Only one sound plays at a time; the old player is stopped and released before the new
		// one is made.
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		mp = MediaPlayer.create(ctx, res);
		// While the ads are removed, getShowNewAd is not called, so the ad countdown does not
		// advance.
		if (!pm.areAdsRemoved() && pm.getShowNewAd()) {
			Interstitial.show(this);
		}
		return mp;
	}

	public BillingState getAdsBillingState() {
		return adsBillingState;
	}

	public void removeAdsButton() {
		showBilling(Store.purchase(this, SKU_REMOVE_ADS), BillingState.ERROR);
	}

	/**
	 * paid only ever sets the flag and never clears it. unpaid is the state shown otherwise: READY
	 * at start and ERROR after a failed purchase.
	 */
	void showBilling(boolean paid, BillingState unpaid) {
		if (paid) {
			pm.setAdsRemoved(true);
		}
		adsBillingState = paid ? BillingState.PURCHASED : unpaid;
		fragmentFavs.refreshBilling();
	}
}
