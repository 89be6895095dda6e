/*
 * Hides a fixed view when the view it is attached to scrolls. Any scroll change turns that view
 * from VISIBLE to GONE, and leaves it unchanged if it is already INVISIBLE or GONE.
 */
package sharex;

import android.view.View;

import com.qihoo.browser.share.PosterActivity;

public class HideOnScrollListener implements View.OnScrollChangeListener {
    public final PosterActivity activity;
    public final View view;

    public HideOnScrollListener(PosterActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (this.view.getVisibility() == View.VISIBLE) {
            this.view.setVisibility(View.GONE);
        }
    }
}
