/*
 * Builds the settings page from its own layout. It styles two labels with customFont and ties a
 * seek bar to the music stream volume. It also sizes a suggestion button that opens a web address
 * taken from a string resource.
 */
package com.teltavel.donaldtrumpsoundboard;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class FragmentSettings extends FragmentTemplate {
    SeekBar volumeSeekBar;
    TextView labelPoll, pollBt, label;
    /**
     * This field hides any inherited content inside this class, so here it refers to the settings
     * layout's RelativeLayout.
     */
    RelativeLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreate View");

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initUI();

        //Suggestions
        label = (TextView)rootView.findViewById(R.id.label);
        label.setTypeface(customFont);

        labelPoll = (TextView)rootView.findViewById(R.id.labelPoll);
        labelPoll.setTypeface(customFont);

        //The content box that has all the buttons as children
        content = (RelativeLayout) rootView.findViewById(R.id.content);

        //Create volume bar
        AudioManager audioManager = (AudioManager) ctxActivity.getSystemService(Context.AUDIO_SERVICE);
        // The bar runs from 0 to the stream's maximum and starts at the current level, so each
        // progress value is one volume step.
        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int midVol = maxVol/2;

        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        volumeSeekBar.setMax(maxVol);
        volumeSeekBar.setProgress(curVol);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // Starting at curVol means a touch released without moving sets the current volume
            // again, not zero.
            int progress = curVol;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                log("VOL: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is set once, when a drag ends, using the last value stored by
                // onProgressChanged.
                pm.setVol(progress);
            }
        });

        //Initialize suggestion button
        int marginTotal = (int) (screenWidth * PADDING_PERCENT / 100);
        // For example, with screenWidth 1080, PADDING_PERCENT 10 and BT_PER_COLUMN 2, marginTotal
        // is 108, marginOne is 108 / 3 / 2 = 18, and widthBt is 972 / 2 = 486. Twice marginOne
        // later pads content on the left, right and bottom.
        int marginOne = (int) (marginTotal / (BT_PER_COLUMN + 1) / 2);
        int widthBt = (int) ((screenWidth - marginTotal) / BT_PER_COLUMN);
        // The button starts square. With two per column its height is halved, so 486 becomes 243.
        int heightBt = widthBt;

        //Suggestion bt
        if(BT_PER_COLUMN == 2F) heightBt *= 0.5F;
        pollBt = (TextView) rootView.findViewById(R.id.btPoll);
        pollBt.setHeight(heightBt);
        pollBt.setWidth(widthBt);
        pollBt.setTypeface(customFont);
        pollBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to parse the address or start a browser shows a toast instead. The
                // Poll event is logged either way.
                try{
                    Uri uriUrl = Uri.parse(getResources().getString(R.string.poll_url));
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(launchBrowser);
                } catch (Exception e){
                    makeToast("Could not go to suggestions page.");
                }

                //Analytics
                Answers.getInstance().logCustom(new CustomEvent("Poll"));
            }
        });

        //Finish padding
        content.setPadding(marginOne * 2, 0, marginOne * 2, marginOne * 2);

        return rootView;
    }
}
