// Stand-in for the maker's CapSDK (its native library is not available): loads nothing and
// keeps no state.
package jp.elbeza.cap;

import android.app.Activity;

public class CapSDK {
    public static void loadSharedLibrary() {
    }

    public static void setActivity(Activity activity, boolean enable) {
    }

    public static void onApplicationWillEnterForeground() {
    }
}
