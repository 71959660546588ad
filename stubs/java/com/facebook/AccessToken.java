/*
 * Stand-in for the Facebook SDK's AccessToken (not rebuilt): the stand-in account's token.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;
    final String userId;
    final String token;
    final String pictureUrl;

    public AccessToken(String userId, String token, String pictureUrl) {
        this.userId = userId;
        this.token = token;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * This stub only sets the static field, whereas the Facebook SDK also caches the token and
     * broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
