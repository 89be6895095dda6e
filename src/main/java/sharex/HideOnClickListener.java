package sharex;

import android.view.View;

import com.qihoo.browser.share.PosterActivity;

public class HideOnClickListener implements View.OnClickListener {
    public final PosterActivity activity;
    public final View view;

    public HideOnClickListener(PosterActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * On any click, a VISIBLE view becomes GONE; other states are left alone.
     */
    @Override
    public void onClick(View v) {
        if (this.view.getVisibility() == View.VISIBLE) {
            this.view.setVisibility(View.GONE);
        }
    }
}
