/*
 * Stand-in for Weibo's SDK (not served): an access token and when it expires.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    public final String token;
    public final long expiresAt;

    public Oauth2AccessToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && expiresAt > System.currentTimeMillis();
    }
}
