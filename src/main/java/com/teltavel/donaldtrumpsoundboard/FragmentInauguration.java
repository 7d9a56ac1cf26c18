/*
 * Shows the sound grid for one fragment: it inflates the shared template layout, asks MainActivity
 * for the sounds under FRAGMENT_NO and passes them to the inherited addButtonsFlat.
 */
package com.teltavel.donaldtrumpsoundboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentInauguration extends FragmentTemplate {

    /**
     * Key passed to getSoundsForFragment to select this fragment's sounds.
     */
    public static final int FRAGMENT_NO = 11;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        log ("onCreate View");

        rootView = inflater.inflate(R.layout.fragment_template, container, false);

        initUI();

        initSounds();

        return rootView;
    }


    public void initSounds () {
        sounds =  ((MainActivity) getActivity()).getSoundsForFragment(FRAGMENT_NO);
        soundKeys = new ArrayList<>(sounds.keySet());

        addButtonsFlat(content, sounds);
    }


}
