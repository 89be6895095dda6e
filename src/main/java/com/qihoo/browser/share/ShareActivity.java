package com.qihoo.browser.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sharex.DialogOwner;
import sharex.ShareInfo;
import sharex.SharePopup;
import sharex.ShareSession;
import sharex.SlideUpDialog;

/**
 * Where the host opens the plug-in: it reads the share data from its Intent, shows the share sheet
 * over itself and finishes when the sheet is dismissed. A "supportCut" flag offers the cut entry.
 */
public class ShareActivity extends Activity implements DialogOwner {
    public SharePopup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSession.keepOpen = false;
        ShareSession.sessionId = getIntent().getStringExtra("sessionId") != null ? getIntent().getStringExtra("sessionId") : "";
        // The sheet shares through a SEND Intent carrying the start Intent's data.
        Intent share = new Intent(getIntent()).setComponent(null).setAction(Intent.ACTION_SEND);
        popup = new SharePopup(this, share, ShareInfo.fromIntent(getIntent()));
        popup.setisSupportCut(getIntent().getBooleanExtra("supportCut", false));
        popup.show("share_sheet");
    }

    @Override
    public void onBackPressed() {
        if (!SlideUpDialog.popDialog(this)) {
            super.onBackPressed();
        }
    }
}
