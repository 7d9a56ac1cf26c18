/*
 * Shows page 12 of the soundboard. It inflates the template layout and runs initUI. initSounds
 * then loads that page's sounds from MainActivity, keeps their keys in soundKeys, and adds flat
 * buttons to content.
 */
package com.teltavel.donaldtrumpsoundboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentMoney extends FragmentTemplate {
    public static final int FRAGMENT_NO = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreate View");

        rootView = inflater.inflate(R.layout.fragment_template, container, false);
        initUI();
        initSounds();

        return rootView;
    }

    public void initSounds(){
        // The hosting activity must be a MainActivity, or the cast fails with ClassCastException.
        sounds = ((MainActivity) getActivity()).getSoundsForFragment(FRAGMENT_NO);
        soundKeys = new ArrayList<>(sounds.keySet());

        //Initialize regular buttons
        addButtonsFlat(content, sounds);
    }
}
