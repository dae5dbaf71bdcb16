// Stand-in for Google Play services' availability check (play-services-base is not served): the
// local Google sign-in stand-in (com.google.android.gms.auth) is always there, so the answer is
// SUCCESS. AccountPicker and ConnectionResult are the served play-services-basement ones.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
