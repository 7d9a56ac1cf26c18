/*
 * Reads and writes app settings in the default SharedPreferences: the current page, an ad
 * countdown, whether ads are removed, a start count, the saved music volume, the favorites string
 * and when closing stats were last sent. One editor is made in the constructor and shared by all
 * methods. Every setter commits at once, so the value is stored when the call returns.
 */
package com.teltavel.donaldtrumpsoundboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class PrefsManager {
	
	public final static String TAG = "PrefsManager";

	public static final String PREF_PAGE 			 = "prefPage";
	public static final String PREF_SHOW_NEW_AD 	 = "prefShowNewAd";
	public static final String PREF_ADS_REMOVED 	 = "prefAdsRemoved";
	public static final String PREF_NBR_STARTS 		 = "prefNbrStarts";
	public static final String PREF_VOLUME 			 = "prefVolume";
	public static final String PREF_FAV  			 = "prefFavorites";
	public static final String PREF_CLOSING_STATS 	 = "prefClosingStats"; // Time the closing stats were last sent
	
	// Periods
	public static final int PREF_CLOSING_STATS_PERIOD	 = 1000*60; // 1 min


	Context ctx;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefEditor;
	
	/*
	 * Constructor
	 */
	
	public PrefsManager(Context ctx) {
		
		this.ctx 		= ctx;
		this.prefs 		= PreferenceManager.getDefaultSharedPreferences(this.ctx);
		this.prefEditor = prefs.edit();
		
	}

    /*
     * Volume
     */
    
    public int getVolume() {
    	AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    	int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With nothing saved yet, the music stream's maximum is returned.
		return prefs.getInt(PREF_VOLUME, maxVol);
    }
    
    public void setVol(int vol) {
    	
    	AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Higher than max
		if(vol > maxVol) {
			vol = maxVol;
		}
		
		// Save and set
		prefEditor.putInt(PREF_VOLUME, vol);
		prefEditor.commit();
		
    	// Only values above the maximum are clamped: with a maximum of 15, a request of 20 is
    	// saved and applied as 15. Flags of 0 change the music stream without showing the volume
    	// panel.
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		
    }
    
    
    /*
     * Set & get current page
     */
    
    public void setPage(int page) {
    	prefEditor.putInt(PREF_PAGE, page);
		prefEditor.commit();
    }
    
    public void setShowNewAd(int no) {
    	prefEditor.putInt(PREF_SHOW_NEW_AD, no);
		prefEditor.commit();
    }
    
    public void setShowNewAdPlusOne() {
    	
    	// Uses the same default of 3 as getShowNewAd, so with nothing saved this stores 4.
    	int showAdWhenZero  = prefs.getInt(PREF_SHOW_NEW_AD, 3);
    	prefEditor.putInt(PREF_SHOW_NEW_AD, showAdWhenZero+1);
		prefEditor.commit();
    }
    
	/**
	 * Works as a countdown: each call lowers the stored value by one and returns false, and at
	 * zero or below it returns true and restarts from a random 5 to 9. From the default 3, the
	 * first three calls return false (3 to 2, 2 to 1, 1 to 0) and the fourth returns true.
	 */
	public boolean getShowNewAd() {
		
		int showAdWhenZero  = prefs.getInt(PREF_SHOW_NEW_AD, 3);
		
		log("AD: showAdWhenZero " + showAdWhenZero);
		
		if(showAdWhenZero <= 0) {
			Random rand = new Random();
			int newInt = 5 + rand.nextInt(5);
			prefEditor.putInt(PREF_SHOW_NEW_AD, newInt);
			prefEditor.commit();
			return true;
		}
		else {
			prefEditor.putInt(PREF_SHOW_NEW_AD, showAdWhenZero-1);
			prefEditor.commit();
			return false;
		}
		
	}
	
	public boolean sendNewClosigStats() {
		
		// A missing value reads as 0, so the first call returns true. After that it returns true
		// at most once per PREF_CLOSING_STATS_PERIOD, saving the current time whenever it does.
		long lastClosingStats  = prefs.getLong(PREF_CLOSING_STATS, 0);
		
		if((System.currentTimeMillis()-lastClosingStats) > PREF_CLOSING_STATS_PERIOD  ) {
			prefEditor.putLong(PREF_CLOSING_STATS, System.currentTimeMillis());
			prefEditor.commit();
			return true;
		}
		else {
			return false;
		}
	}
    
    
    public int getNbrStarts() {
    	return prefs.getInt(PREF_NBR_STARTS, 0);
    }
    
    public int increaseNbrStarts() {
    	
    	prefEditor.putInt(PREF_NBR_STARTS, getNbrStarts()+1);
		prefEditor.commit();
		
    	// Returns the count as re-read after the commit, so a stored 4 becomes 5 and 5 is
    	// returned.
    	return getNbrStarts();
    }
    
    public int getPage() {
    	return prefs.getInt(PREF_PAGE, 0);
    }
    
    public void addFav(String soundName) {
    	
    	// The name is added after the favorites already saved.
    	String favs = getFavsString();
    	// Favorites are kept as one semicolon-joined string: "3;7" plus 9 gives "3;7;9", and an
    	// empty store gives just the new value.
    	prefEditor.putString(PREF_FAV, favs.equals("") ? soundName : favs + ";" + soundName);
		prefEditor.commit();
    }
    
    
    public boolean areAdsRemoved() {
    	return prefs.getBoolean(PREF_ADS_REMOVED, false);
    }
    
    public void setAdsRemoved(boolean adsRemoved) {
    	
    	prefEditor.putBoolean(PREF_ADS_REMOVED, adsRemoved);
		prefEditor.commit();
    }
    
    public void setFavs(String favs) {
    	
    	log("FAVS set: " + favs);
    	
    	prefEditor.putString(PREF_FAV, favs);
		prefEditor.commit();
    }
    
    public String getFavsString() {
    	
    	String favs = prefs.getString(PREF_FAV, "");
    	log("FAVS get: " + favs);
		return favs;
    }
    
    
    public ArrayList<Integer> getFavsList() {
    	
    	String favs = prefs.getString(PREF_FAV, "");
    	log("FAVS get: " + favs);
    	ArrayList<Integer> favorites = new ArrayList<Integer>();
    	
    	if(!favs.equals("")) {
	    	// Spaces around semicolons are dropped, so "3 ; 7" gives 3 and 7. An empty string
	    	// gives an empty list, and any part that is not an integer makes Integer.valueOf throw
	    	// NumberFormatException.
	    	for(String fav : favs.split("\\s*;\\s*")) {favorites.add(Integer.valueOf(fav));}
    	}
    	
    	log("list size " + favorites.size());
		return favorites;
    }

	
	/*
	 * Log
	 */
	
	public void log(String msg) {
		Log.v(TAG, msg);
	}

}
