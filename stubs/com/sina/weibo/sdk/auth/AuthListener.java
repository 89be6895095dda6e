/*
 * Stand-in for Weibo's SDK (not served): what hears the outcome of a sign-in.
 */
package com.sina.weibo.sdk.auth;

public interface AuthListener {
    void onSuccess(Oauth2AccessToken token);
}
