/*
 * When a slide-up dialog is dismissed, finishes the application's current activity, but only if
 * the session flag asks for it and that activity isn't already finishing.
 */
package sharex;

import android.app.Activity;

import com.qihoo.browser.share.ShareApplication;

public class ActivityFinisher implements SlideUpDialog.OnDismissListener {

    public final RatioViewHolder host;

    public ActivityFinisher(RatioViewHolder host) {
        this.host = host;
    }

    @Override
    public void onDismiss(SlideUpDialog dialog) {
        if (!ShareSession.finishActivityOnDismiss) return;

        Activity activity = ShareApplication.currentActivity;
        if (activity != null && !activity.isFinishing()) {
            ShareApplication.currentActivity.finish();
        }
    }
}
