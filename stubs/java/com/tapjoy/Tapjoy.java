// Stand-in for the Tapjoy offerwall SDK (not served): an ad service here never shows an offer.
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setUserID(String userId) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
