/*
 * Checks under Robolectric how a sound page lays out a map of sounds as buttons. Three sounds from
 * the Names and Replies pages are laid onto the Intro page, and the layout is expected to come out
 * as two rows of two cells, with the empty last cell filled by an invisible button.
 */
package com.teltavel.donaldtrumpsoundboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragmentTemplateTest {

    /**
     * Each row cell is a ViewGroup whose first child is the TextView button, so cell picks the
     * column.
     */
    static TextView button(LinearLayout row, int cell) {
        return (TextView) ((ViewGroup) row.getChildAt(cell)).getChildAt(0);
    }

    @Test
    public void buttonsFillRowsAndAShortLastRowGetsAHiddenFiller() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Running the main looper's queue lets the task posted in onCreate run, so every page
        // exists before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentTemplate page = (FragmentTemplate) activity.pages[1];
        // Page 2 gives ids 3 and 4 (Names 1, Names 2) and page 3 gives ids 5 and 6; removing 6
        // leaves three sounds, an odd count that leaves the last row short.
        Map<Integer, Sound> three = activity.getSoundsForFragment(2);
        three.putAll(activity.getSoundsForFragment(3));
        three.remove(6);

        page.addButtonsFlat(page.content, three);
        // The page's own buttons are replaced by the new ones
        assertEquals(1, page.content.getChildCount());
        LinearLayout wrapper = (LinearLayout) page.content.getChildAt(0);
        // A spacer above each row
        assertEquals(4, wrapper.getChildCount());
        // Indices 1 and 3 skip the spacers at 0 and 2.
        LinearLayout first = (LinearLayout) wrapper.getChildAt(1);
        LinearLayout last = (LinearLayout) wrapper.getChildAt(3);
        assertEquals("Names 1", button(first, 0).getText().toString());
        assertEquals("Names 2", button(first, 1).getText().toString());
        assertEquals("Replies 1", button(last, 0).getText().toString());
        assertEquals(2, last.getChildCount());
        // The filler and the spacer's first child are both expected to be INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, button(last, 1).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) wrapper.getChildAt(0)).getChildAt(0).getVisibility());
    }
}
