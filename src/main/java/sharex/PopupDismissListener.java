package sharex;

import android.app.Activity;

/**
 * When the sheet goes away, the activity under it finishes too, unless the session keeps it open
 * or another dialog shows over it.
 */
public class PopupDismissListener implements SlideUpDialog.OnDismissListener {
    public final SharePopup popup;

    public PopupDismissListener(SharePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss(SlideUpDialog dialog) {
        // A dialog the sheet opened over the activity (the screen-cut view) keeps it open.
        if (!ShareSession.keepOpen && ShareSession.finishActivityOnDismiss && popup.context2 instanceof Activity
                && !SlideUpDialog.dialogStacks.containsKey(popup.context2)) {
            ((Activity) popup.context2).finish();
        }
    }
}
