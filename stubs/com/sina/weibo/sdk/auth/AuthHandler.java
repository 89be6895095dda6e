/*
 * Stand-in for Weibo's SDK (not served): the sign-in entry. Sign-in is a service that is not
 * rebuilt here: this opens the SDK's WebActivity at the sign-in page and keeps the listener, which
 * hears a token only when the service (or a test in its place) hands it one.
 */
package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.web.WebActivity;

public class AuthHandler {
    public static AuthListener listener;

    public static void authorize(Activity activity, String url, AuthListener authListener) {
        listener = authListener;
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra(WebActivity.EXTRA_URL, url));
    }
}
