// Stand-in for the IGAWorks analytics SDK (not served): a plain stand-in that records and sends
// nothing.
package com.igaworks;

import android.app.Activity;
import android.app.Application;

public class IgawCommon {
    public static void autoSessionTracking(Application application) {
    }

    public static void startSession(Activity activity) {
    }

    public static void endSession() {
    }
}
