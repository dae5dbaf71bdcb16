// Stand-in for Firebase Instance ID's result (the push service can't be reached from here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
