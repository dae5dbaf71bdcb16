// Stand-in for Google Sign-In's token service (play-services-auth is not served and Google's
// sign-in can't be reached from here): the OAuth token for an account and scope is made here,
// once per run of the app, and handed back again for the same account and scope.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<>();

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws UserRecoverableAuthException {
        if (accountName == null) {
            throw new IllegalArgumentException("no account chosen");
        }
        String key = accountName + " " + scope;
        if (!TOKENS.containsKey(key)) {
            TOKENS.put(key, "ya29." + UUID.randomUUID().toString().replace("-", ""));
        }
        return TOKENS.get(key);
    }
}
