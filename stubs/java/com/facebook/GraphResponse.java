// Stand-in for the Facebook SDK's Graph API response (see GraphRequest): holds the request's
// error, or null.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
