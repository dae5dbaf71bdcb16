// Stand-in for the Facebook SDK's Graph API requests (graph.facebook.com can't be reached from
// here): /me answers with the signed-in local user (id, name) and /me/friends with an empty list;
// without a token both answer with an error. Callbacks run on the main thread, as Facebook's do.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback,
            GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /**
     * The parameters are kept but execute never reads them, so a "fields" parameter changes
     * nothing here; the Facebook SDK sends them with the request.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        GraphResponse response = new GraphResponse(accessToken == null
                ? new FacebookRequestError("An active access token must be used to query information about the current user.")
                : null);
        if (objectCallback != null) {
            objectCallback.onCompleted(accessToken == null ? null : me(), response);
        } else {
            arrayCallback.onCompleted(accessToken == null ? null : new JSONArray(), response);
        }
    }

    private JSONObject me() {
        try {
            return new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.getUserName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
