/*
 * Stand-in for Facebook sign-in (ParseFacebookUtils of parse-facebook-utils, not rebuilt): one
 * local stand-in Facebook account signs in through the Parse SDK's own auth-data login with the
 * provider "facebook", which the backend's stand-in adapter (stubs/backend) accepts.
 */
package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import bolts.Task;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";
    public static final String STAND_IN_ID = "1000000000000001";
    private static final String STAND_IN_TOKEN = "stand-in-facebook-token";

    private ParseFacebookUtils() {
    }

    private static Map<String, String> signIn() {
        // The stand-in account's picture is served by the backend beside the Parse endpoint.
        String picture = ParseRESTCommand.server.toString().replaceFirst("/parse/?$", "") + "/facebook/picture.png";
        AccessToken.setCurrentAccessToken(new AccessToken(STAND_IN_ID, STAND_IN_TOKEN, picture));
        Map<String, String> authData = new HashMap<>();
        authData.put("id", STAND_IN_ID);
        authData.put("access_token", STAND_IN_TOKEN);
        return authData;
    }

    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity,
            Collection<String> permissions, LogInCallback callback) {
        return ParseTaskUtils.callbackOnMainThreadAsync(ParseUser.logInWithInBackground(AUTH_TYPE, signIn()), callback);
    }

    public static Task<Void> linkWithReadPermissionsInBackground(ParseUser user, Activity activity,
            Collection<String> permissions, SaveCallback callback) {
        return ParseTaskUtils.callbackOnMainThreadAsync(user.linkWithInBackground(AUTH_TYPE, signIn()), callback);
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    public static Task<Void> unlinkInBackground(ParseUser user) {
        return user.unlinkFromInBackground(AUTH_TYPE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Facebook screen is opened, so no result comes back.
        return false;
    }
}
