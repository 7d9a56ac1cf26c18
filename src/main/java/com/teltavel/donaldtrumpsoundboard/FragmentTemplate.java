/*
 * Builds a page of sound buttons and handles what a user can do with each sound. initUI caches the
 * application context, a PrefsManager, two typefaces, the content container and the screen size,
 * and addButtonsFlat reads those fields, so initUI must run first. A tap plays the sound through
 * the host MainActivity. A long press opens chooseUsage, which hands off to setRingtone,
 * setNotification or addToFavs. The ringtone and notification paths copy a raw resource to a file
 * on external storage, register it in MediaStore and make it the system default.
 */
package com.teltavel.donaldtrumpsoundboard;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Subclasses override onCreateView to call initUI and then fill the content container with
 * addButtonsFlat; the base onCreateView only inflates and initialises.
 */
public class FragmentTemplate extends Fragment{
	
	final static private String TAG = "FragmentTemplate";
	
	/**
	 * Application context set in initUI and used to create every view and toast, so it is null
	 * until initUI runs.
	 */
	Context ctxActivity;
	View rootView;
	int screenWidth;
	int screenHeight;
	/**
	 * Container found in the inflated layout by R.id.content; addButtonsFlat clears it once for
	 * each sound it lays out.
	 */
	RelativeLayout content;
	Typeface customFont;
	Typeface fontAwesome;
	
	// PrefsManager
	PrefsManager pm;
	
	// Konstanter
	public static float BT_PER_COLUMN = 2;
	/**
	 * Percentage of the screen width given to the margins around and between buttons.
	 */
	public static float PADDING_PERCENT = 15;
	
	List<Integer> soundKeys;
	
	Map<Integer,Sound> sounds;
	
    @Override
    public void onResume() {
    	super.onResume();
        log("on resume");
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment object across configuration changes, so its fields survive while
		// onCreateView still runs again and rebuilds the views.
		setRetainInstance(true);
		log("onCreate");
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreate View");
        rootView = inflater.inflate(R.layout.fragment_template, container, false);
        // Must follow inflation, since initUI looks up the content container inside rootView.
        initUI();
        return rootView;
    }
	
	// InitUI
    public void initUI() {
    	
    	// Get context
    	ctxActivity = getActivity().getApplicationContext();
    	
    	// PrefsManager
    	pm = new PrefsManager(ctxActivity);
    	
        // Get the right font
        customFont = Typeface.createFromAsset(ctxActivity.getAssets(), "fonts/cocogoose.otf");
        // Both typefaces are loaded once here, and getButtonString and addButtonsFlat read them,
        // so they are null until initUI has run.
        fontAwesome = Typeface.createFromAsset(ctxActivity.getAssets(), "fonts/fontawesome-webfont.ttf");
    	
        // Content
        content = (RelativeLayout) rootView.findViewById(R.id.content);
        
        // Get width and height of the screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    	
    }
    
	
	@Override
	public void onDestroy() {
		log("destroy fragment");
		super.onDestroy();
	}
	 
	/**
	 * Shows the first character in the icon font and the rest in the custom font: for a
	 * four-character text, index 0 gets FontAwesome and indexes 1 to 3 the custom font. The text
	 * must be at least one character long, because the first span always ends at 1.
	 */
	public SpannableStringBuilder getButtonString(String text) {
    	SpannableStringBuilder SS = new SpannableStringBuilder(text);
		SS.setSpan (new CustomTypefaceSpan("", fontAwesome), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SS.setSpan (new CustomTypefaceSpan("", customFont), 1, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return SS;
	}
  	

	
	/*
	 * 
	 * addButtonsFlat
	 * 
	 * Adds all buttons, FLAT
	 * 
	*/
	
	public void addButtonsFlat(RelativeLayout parent, Map<Integer,Sound> list) {
		
		// Margins
		int marginTotal = (int) (screenWidth * PADDING_PERCENT/100);
		// With screenWidth 1080 and the defaults, marginTotal is 162, marginOne is 162 / 3 / 2 =
		// 27 and widthBt is (1080 - 162) / 2 = 459. The +1 spreads the total over the N+1 gaps
		// around N buttons, and the halving splits each gap between neighbours.
		int marginOne = (int) ((marginTotal/(BT_PER_COLUMN+1))/2);
		int widthBt = (int) ((screenWidth-marginTotal)/BT_PER_COLUMN);
		
        // Vertical column that holds, for each row, an invisible spacer row followed by a button
        // row; it is attached to parent only after every row is built.
        LinearLayout wrapper = new LinearLayout(ctxActivity);
		RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		wrapper.setPadding(marginOne, 0, marginOne, marginOne*2);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		
        // De olika raderna med knappar
        int counter = 0;
        
		// Layout params för knappen
        
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.button_width),
				getResources().getDimensionPixelSize(R.dimen.button_height));
		
		log("screen width "+screenWidth);
		log("screen width "+widthBt);
		
		// Buttons are square unless there are exactly two per row, when they are half as tall: a
		// width of 459 gives a height of 229.
		int heightBt = widthBt;
		if(BT_PER_COLUMN == 2) {
			heightBt = (int) (widthBt*0.5);
		}
		
		LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);	
		RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightBt);
		rowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// Fillers for each row (when there are more than 2 cols), so all buttons are in the same size
		RelativeLayout.LayoutParams rowLayoutParamsSpace = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowLayoutParamsSpace.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
        // Gå igenom alla ljud och lägg till knappar, en rad åt gången
        LinearLayout ll 	   = null;
        LinearLayout llSpace 	   = null;
        // Buttons follow the map's iteration order, and ll and llSpace carry the open row from one
        // pass to the next.
        for (final Map.Entry<Integer, Sound> entry : list.entrySet()) {
        		// Empties the content container on every pass; wrapper is not attached yet, so the
        		// rows built here are not affected.
        		content.removeAllViews();
                
	        	// A new row starts whenever counter is a multiple of BT_PER_COLUMN, at sounds 0, 2
	        	// and 4 with two per row. The weight sum of 0.1 per column matches each cell's
	        	// weight of 0.1, so the cells share the row equally.
	        	if (counter % BT_PER_COLUMN == 0) {
	        		ll 	   = new LinearLayout(ctxActivity);
	        		ll.setWeightSum(0.1f*BT_PER_COLUMN);
	        		ll.setOrientation(LinearLayout.HORIZONTAL);
	        		llSpace = new LinearLayout(ctxActivity);
	        	}
	        	
	        	// RelativeLayout för att kunna sätta padding
	    		RelativeLayout forButton = new RelativeLayout(ctxActivity);
	    		forButton.setGravity(Gravity.CENTER_HORIZONTAL);
	    		forButton.setPadding(marginOne, 0, marginOne, 0);
	    		LinearLayout.LayoutParams forButtonParams = new LinearLayout.LayoutParams(
	    				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,0.1f);
	    		
	        	// The button
                TextView tv = new TextView(ctxActivity);
                tv.setText(entry.getValue().getName());
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.button);
                tv.setPadding(marginOne, marginOne, marginOne, marginOne);
                tv.setId(counter+1);
                tv.setTypeface(customFont);
                tv.setTextColor(getResources().getColor(R.color.bt_font));
                // The listener captures entry, so each button plays its own sound. The host must
                // be a MainActivity for the cast; its createMP builds the player, and the tap is
                // then logged to Answers with Favorite set to false.
                tv.setOnClickListener(new View.OnClickListener() {
          		  
        			@Override
        			public void onClick(View v) {
        				
        				MediaPlayer mp = ((MainActivity)getActivity()).createMP(getActivity(), entry.getValue().getSound());
        				mp.start();
        				
						// Trackers
						Answers.getInstance().logCustom(new CustomEvent("Play Sound")
										.putCustomAttribute("Name", entry.getValue().getName())
										.putCustomAttribute("Favorite", "false")
										.putCustomAttribute("Name_Favorite", entry.getValue().getName()+"_false"));
        			}
        		});
                
                // Returning true consumes the long press, so the tap listener does not also fire
                // and play the sound.
                tv.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						chooseUsage(entry.getKey(), entry.getValue());
						return true;
					}
				});
                
                // Add buttons
                forButton.addView(tv,lpTextView);
	        	ll.addView(forButton,forButtonParams);
	        	
	        	counter++;
       	        
	       	    // The row is full, so its spacer and then the row go into wrapper, and ll becomes
	       	    // null so that the code after the loop knows no row is left open.
	       	    if (counter % BT_PER_COLUMN == 0) {
	        		// The filler's height of two margins sets the gap above the row. Because it is
	        		// INVISIBLE, it keeps its space without being drawn, and its text is never
	        		// seen.
	        		TextView spaceFiller = new TextView(ctxActivity);
	        		spaceFiller.setHeight(marginOne*2);
	        		spaceFiller.setText("tja");
	        		spaceFiller.setVisibility(View.INVISIBLE);
	        		llSpace.addView(spaceFiller);
	        		
	        		wrapper.addView(llSpace, rowLayoutParamsSpace);
		       	    wrapper.addView(ll, rowLayoutParams);
		       	    ll = null;
	        	}
        }
        
        // Saknas det knappar
        if(ll != null) {
            
	        // Only a partly filled row reaches this point: with five sounds and two per row,
	        // counter is 5, 5 % 2 is 1 and missing is 1. An empty map leaves ll null, so wrapper
	        // stays empty.
	        int missing   = (int) (BT_PER_COLUMN - (counter % BT_PER_COLUMN));
		    
        	// The invisible placeholders carry the same 0.1 weight as real cells, so the buttons
        	// in the last row keep the width of those above.
        	for(int i = 0; i < missing; i++) {
        		
        		RelativeLayout forButton = new RelativeLayout(ctxActivity);
	    		forButton.setGravity(Gravity.CENTER_HORIZONTAL);
	    		LinearLayout.LayoutParams forButtonParams = new LinearLayout.LayoutParams(
	    				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.1f);
        	
	    		TextView tv = new TextView(ctxActivity);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.button);
                tv.setPadding(marginOne, marginOne, marginOne, marginOne);
                tv.setId(counter+1);
                tv.setTypeface(customFont);
                tv.setVisibility(View.INVISIBLE);
       	
                forButton.addView(tv,lpTextView);
	        	ll.addView(forButton,forButtonParams);
        	}
       	 
       	    // This last spacer has no set height, so its gap is the height of its text rather than
       	    // two margins.
       	    TextView spaceFiller = new TextView(ctxActivity);
       	    spaceFiller.setText("tja");
       	    spaceFiller.setVisibility(View.INVISIBLE);
       	    llSpace.addView(spaceFiller);
       	    
       	    wrapper.addView(llSpace, rowLayoutParamsSpace);
       	    wrapper.addView(ll, rowLayoutParams);
        }
        
        parent.addView(wrapper,wrapperParams);
	}
 
	
				
	/*
	 * 
	 * Dialog 
	 * 
	 */
    
    public void chooseUsage(final int id, final Sound sound) {
        
    	// An AlertDialog needs an activity context to show its window, so the activity is used
    	// here rather than ctxActivity.
    	AlertDialog.Builder singleChoiceDialog =new AlertDialog.Builder(getActivity());
    	
        // The order of these items fixes the indexes 0, 1 and 2 that the click handler checks
        // below.
        final CharSequence[] choiceItems = {getResources().getString(R.string.ringtone),
        		getResources().getString(R.string.notification),
        		getResources().getString(R.string.add_fav)};
        
        singleChoiceDialog.setTitle(getResources().getString(R.string.use_as));
        
        // -1 preselects no item, so a choice acts as soon as it is tapped.
        singleChoiceDialog.setSingleChoiceItems(choiceItems, -1,
	        new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int item) {
	                
	            	if(item == 0) {
	            		setRingtone(sound.getSound(), sound.getName());	
	            	}
	            	else if(item == 1) {
	            		setNotification(sound.getSound(), sound.getName());
	            	}
	            	else if(item == 2) {
	            		addToFavs(id, sound.getName());
	            	}
	                // Closes the dialog after any choice, so one long press leads to one action.
	                dialog.cancel();
	            }
        }); 
        
        AlertDialog alertDialog = singleChoiceDialog.create();
        alertDialog.show();
    
    }
    
    /*
     * 
     * Make sound as Ringtone
     * 
    */
    
    public void setRingtone(int res, String name) {
    	
    	String returnString = getResources().getString(R.string.used_as_ringtone);
    	
    	/*****  Initializations *****/
        String fullPath  = Environment.getExternalStorageDirectory().getAbsolutePath()+
        		getResources().getString(R.string.path);
        Log.v(TAG,"fullPath " + fullPath);

        // If the directory cannot be made, opening the output file fails and the IOException
        // branch shows the error.
        File dir = new File(fullPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        // Create the file
        File newSoundFile = new File(fullPath, getResources().getString(R.string.mp_ringtone_file));

        // Make uri with the sound
        Uri mUri = Uri.parse("android.resource://"
                + ctxActivity.getPackageName() + "/" + res);

        /*****  Try to fill file with ringtone *****/
        ContentResolver mCr = ctxActivity.getContentResolver();
        AssetFileDescriptor soundFile; 
        
        // Open asset file
        try {
	        // Opens the raw resource for res through its android.resource URI. If it cannot be
	        // found, the method stops before any file is written or any MediaStore entry is
	        // changed.
	        soundFile = mCr.openAssetFileDescriptor(mUri, "r");
        } catch (FileNotFoundException e) {
	        Log.v(TAG,"file not found " + res);
	        Log.e(TAG,"ERROR " + e);
	        Toast.makeText(ctxActivity, 
	        		getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
	        return; // Cannot operate, file not found
        }

        /* Copy asset to fill ringtone-file */
        // Create inputstream for reading and outputstream for writing; both are closed on
        // leaving, and closing the inputstream closes the asset file too
        try (FileInputStream fis = soundFile.createInputStream();
             FileOutputStream fos = new FileOutputStream(newSoundFile)) {
        	
        	// Read and write data buffer
	        byte[] readData = new byte[1024];
	        
	        // Copies in chunks of up to 1024 bytes, writing only the i bytes each read returned,
	        // until read gives -1: 2500 bytes go as 1024, 1024 and 452.
	        int i = fis.read(readData);
	        
	        while (i != -1)
	        {
	            fos.write(readData, 0, i);
	            i = fis.read(readData);
	        }
	        
        } catch (IOException io) {
	        // A failed copy returns before MediaStore is touched, although the output file may
	        // already hold part of the data.
	        Log.e(TAG,"ERROR io " + io);
	        Toast.makeText(ctxActivity, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
	        return; // Cannot operate, file is not the same
        }

        // New values to insert
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "Soundboard");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // The size is read after the copy has finished, so it counts every byte written.
        values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Insert it into the database, replacing any earlier entry for the file
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

        // Any row that already points at this path is deleted before the insert, so repeated use
        // keeps one entry for the file.
        ctxActivity.getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[] { newSoundFile.getAbsolutePath() });
        Uri newUri = mCr.insert(uri, values);

        // Set as ringtone
        try {
            // Catching Throwable means runtime exceptions and errors from writing the setting also
            // end in the error toast.
            RingtoneManager.setActualDefaultRingtoneUri(ctxActivity, RingtoneManager.TYPE_RINGTONE, newUri);
        } catch (Throwable t) {
	        Log.e(TAG,"ERROR t " + t);
	        Toast.makeText(ctxActivity,
	        		getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
	        return;
        }
        
        Toast.makeText(ctxActivity, returnString, Toast.LENGTH_SHORT).show();
        
    }
    
    
    /**
     * Follows the same steps as setRingtone, but with the notification file name and the
     * notification default; its failures show the error toast without being logged.
     */
    public void setNotification(int res, String name) {
    	
    	String returnString = getResources().getString(R.string.used_as_notification);
    	
    	/*****  Initializations *****/
        String fullPath  = Environment.getExternalStorageDirectory().getAbsolutePath()+
        		getResources().getString(R.string.path);

        File dir = new File(fullPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        // Create the file
        File newSoundFile = new File(fullPath, getResources().getString(R.string.mp_notification_file));

        // Make uri with the sound
        Uri mUri = Uri.parse("android.resource://"
                + ctxActivity.getPackageName() + "/" + res);

        /*****  Try to fill file with notification *****/
        ContentResolver mCr = ctxActivity.getContentResolver();
        AssetFileDescriptor soundFile; 
        
        // Open asset file
        try {
	        soundFile = mCr.openAssetFileDescriptor(mUri, "r");
        } catch (FileNotFoundException e) {
	        Toast.makeText(ctxActivity, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
	        return; // Cannot operate, file not found
        }

        /* Copy asset to fill notification-file */
        // Create inputstream for reading and outputstream for writing; both are closed on
        // leaving, and closing the inputstream closes the asset file too
        try (FileInputStream fis = soundFile.createInputStream();
             FileOutputStream fos = new FileOutputStream(newSoundFile)) {
        	
        	// Read and write data buffer
	        byte[] readData = new byte[1024];
	        
	        int i = fis.read(readData);
	        
	        while (i != -1)
	        {
	            fos.write(readData, 0, i);
	            i = fis.read(readData);
	        }
	        
        } catch (IOException e) {
	        Toast.makeText(ctxActivity, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
	        return; // Cannot operate, file is not the same
        }

        // New values to insert
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "Soundboard");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Insert it into the database, replacing any earlier entry for the file
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

        ctxActivity.getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[] { newSoundFile.getAbsolutePath() });
        Uri newUri = mCr.insert(uri, values);

        // Set as notification sound
        try {
            RingtoneManager.setActualDefaultRingtoneUri(ctxActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
        } catch (Throwable e) {
            Toast.makeText(ctxActivity, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        
        Toast.makeText(ctxActivity, returnString, Toast.LENGTH_SHORT).show();
    }
    
    /*
     *  Add a selected sound as new favorite, add/remove favorites in the whole DB
     */
    
    public void addToFavs(Integer id, String soundName) {
    	
    	// Add to favorites
    	boolean success = ((MainActivity)getActivity()).addFavorite(id);
    	
    	// Toast
    	Toast.makeText(ctxActivity,
    			success?soundName + " " +  getResources().getString(R.string.added) : getResources().getString(R.string.already),
    			Toast.LENGTH_SHORT).show();
    	
    	((MainActivity)getActivity()).refreshViews();
    	
    }
    
	public void makeToast(String msg) {
		Toast.makeText(ctxActivity, msg, Toast.LENGTH_SHORT).show();
	}
    
	public void log(String msg) {
		Log.v(TAG, msg);
	}

}
