package com.qihoo.browser.share.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;

import sharex.IntentFileUriHelper;
import sharex.ShareInfo;
import sharex.WBAuthListener;
import sharex.WeiboShareHelper;

/**
 * Sends a share to Weibo: with a valid access token it hands the message (and image) to the Weibo
 * app at once; otherwise it opens Weibo's sign-in at the plug-in's passport address and waits for
 * the token through its WBAuthListener.
 */
public class WBShareActivity extends Activity {
    public ShareInfo shareInfo;
    public String shareMessage;
    public Oauth2AccessToken accessToken;
    public WBAuthListener authListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareInfo = ShareInfo.fromIntent(getIntent());
        String tag = getIntent().getStringExtra("tag");
        shareMessage = (TextUtils.isEmpty(shareInfo.title) ? shareInfo.summary : shareInfo.title) + " " + (tag != null ? tag : shareInfo.url);
        accessToken = AccessTokenHelper.readAccessToken(this);
        authListener = new WBAuthListener(this);
        if (accessToken.isSessionValid()) {
            sendShare(this, shareMessage);
        } else {
            AuthHandler.authorize(this, WeiboShareHelper.passportUrl, authListener);
        }
    }

    public static void setAccessToken(WBShareActivity activity, Oauth2AccessToken token) {
        activity.accessToken = token;
    }

    public static Oauth2AccessToken getAccessToken(WBShareActivity activity) {
        return activity.accessToken;
    }

    /** Hands the message, and the share's local image when there is one, to the Weibo app. */
    public static void sendShare(WBShareActivity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        String imagePath = activity.shareInfo.getImagePath();
        Uri image = TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile() ? null
                : IntentFileUriHelper.getInstance(activity).resolveUri(imagePath, intent, false);
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
