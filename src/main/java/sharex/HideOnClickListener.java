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
     * On any click, a VISIBLE (0) view becomes GONE (8); other states are left alone.
     */
    @Override
    public void onClick(View v) {
        if (this.view.getVisibility() == 0) {
            this.view.setVisibility(8);
        }
    }
}
