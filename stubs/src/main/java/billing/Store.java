package billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid;
 * only a test's own call to setPurchased(true) makes it answer paid.
 */
public class Store {

    private static boolean purchased = false;

    public static void setPurchased(boolean paid) {
        purchased = paid;
    }

    public static boolean isPurchased(String sku) {
        Log.i("Store", "isPurchased " + sku + ": " + purchased);
        return purchased;
    }

    public static boolean purchase(Activity activity, String sku) {
        Log.i("Store", "purchase " + sku + ": " + purchased);
        return purchased;
    }
}
