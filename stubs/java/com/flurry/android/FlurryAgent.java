// Stand-in for the Flurry analytics SDK. The served Flurry (12.x and later) no longer has the
// calls this app makes (onStartSession with a key, setLogEvents, setLogLevel), and its service
// can't be reached from here: a plain stand-in that sends nothing; events only go to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static boolean logEvents;

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }

    public static void onStartSession(Context context) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setLogLevel(int level) {
    }

    public static void logEvent(String eventId) {
        if (logEvents)
            Log.d("FlurryAgent", eventId);
    }
}
