/*
 * Caps the height a LinearLayout measures itself to by rewriting the height spec before the normal
 * measure pass; setMaxHeight asks for a new layout so the cap applies at once.
 */
package com.qihoo.browser.share.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout no taller than its maximum height.
 */
public class LinearLayoutMax extends LinearLayout {
    private int maxHeight = Integer.MAX_VALUE;

    public LinearLayoutMax(Context context) {
        super(context);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED spec or one above the cap becomes AT_MOST maxHeight; e.g. EXACTLY 900
        // with a cap of 600 becomes AT_MOST 600, while EXACTLY 400 is left as it is.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || height > maxHeight) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
