/*
 * Reads the ShareInfo passed in the start Intent under "shareInfo" and shows its title, summary
 * and URL in one text view. The hint view goes to three listeners: click listeners on both the
 * scroll container and the text, and a scroll listener on the container.
 */
package com.qihoo.browser.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import sharex.HideOnClickListener;
import sharex.HideOnScrollListener;
import sharex.ShareInfo;

/**
 * Shows the page's poster: its title and summary, under a hint that a click or a scroll hides.
 */
public class PosterActivity extends Activity {
    public ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster);
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
        TextView text = findViewById(R.id.poster_text);
        if (shareInfo != null) {
            // A null summary becomes an empty middle part, so a title T and url U give T, four
            // line breaks, then U; a null title or url would print as "null".
            text.setText(shareInfo.title + "\n\n" + (shareInfo.summary == null ? "" : shareInfo.summary) + "\n\n" + shareInfo.url);
        }
        View hint = findViewById(R.id.poster_hint);
        View scroll = findViewById(R.id.poster_scroll);
        scroll.setOnClickListener(new HideOnClickListener(this, hint));
        text.setOnClickListener(new HideOnClickListener(this, hint));
        scroll.setOnScrollChangeListener(new HideOnScrollListener(this, hint));
    }
}
