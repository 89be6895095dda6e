/*
 * Stand-in for Weibo's SDK (not served): keeps the access token in the app's preferences.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenHelper {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("weibo_access_token", Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token throws here, whereas Weibo's helper returns without writing anything.
        preferences(context).edit().putString("token", token.token).putLong("expiresAt", token.expiresAt).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences preferences = preferences(context);
        return new Oauth2AccessToken(preferences.getString("token", ""), preferences.getLong("expiresAt", 0));
    }
}
