/*
 * Stand-in for the Facebook SDK's GraphRequest (not rebuilt): "/me" answers the stand-in account
 * of the token (its id, name and a picture served on this machine) on the main thread; nothing
 * else is known.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public void executeAsync() {
        final JSONObject json = new JSONObject();
        try {
            if ("/me".equals(mGraphPath) && mAccessToken != null) {
                json.put("id", mAccessToken.userId);
                json.put("name", "Stand-in Facebook User");
                json.put("picture", new JSONObject().put("data", new JSONObject().put("url", mAccessToken.pictureUrl)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(new GraphResponse(json));
            }
        });
    }
}
