package com.qihoo.browser.share.sinaweibo;

import android.app.Activity;
import android.os.Bundle;

import sharex.ShareInfo;

/**
 * Where a Weibo share is sent from: it holds the share data it was opened with.
 */
public class WBShareActivity extends Activity {
    public ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareInfo = ShareInfo.fromIntent(getIntent());
    }
}
