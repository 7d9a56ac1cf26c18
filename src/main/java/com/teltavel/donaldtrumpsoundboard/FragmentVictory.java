/*
 * Sound page number 7. It inflates the shared template layout and runs initUI, then asks
 * MainActivity for the sounds of page 7 and lays them out with addButtonsFlat. initSounds must
 * come after initUI, which sets the container and sizes it uses.
 */
package com.teltavel.donaldtrumpsoundboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentVictory extends FragmentTemplate{
	
	public static final int FRAGMENT_NO = 7;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreate View");
        rootView = inflater.inflate(R.layout.fragment_template, container, false);
        initUI();
        initSounds();
        return rootView;
    }
	
    public void initSounds() {
    	sounds = ((MainActivity)getActivity()).getSoundsForFragment(FRAGMENT_NO);
    	soundKeys = new ArrayList<Integer>(sounds.keySet());
		addButtonsFlat(content, sounds);
    }
	
}
