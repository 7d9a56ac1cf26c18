package ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: showing an ad is a plain
 * toast "Ad" and a log line.
 */
public class Interstitial {

    public static void show(Activity activity) {
        Log.i("Interstitial", "show");
        Toast.makeText(activity, "Ad", Toast.LENGTH_SHORT).show();
    }
}
