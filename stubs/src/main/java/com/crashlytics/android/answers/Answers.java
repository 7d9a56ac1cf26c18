package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers analytics service, which no registry here serves: it keeps nothing
 * and sends nothing, it logs each event with its attributes under the tag "Answers".
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
