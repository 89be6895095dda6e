package sharex;

import android.app.Activity;

/**
 * When the sheet goes away, the activity under it finishes too, unless the session keeps it open.
 */
public class PopupDismissListener implements SlideUpDialog.OnDismissListener {
    public final SharePopup popup;

    public PopupDismissListener(SharePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss(SlideUpDialog dialog) {
        if (!ShareSession.keepOpen && ShareSession.finishActivityOnDismiss && popup.context2 instanceof Activity) {
            ((Activity) popup.context2).finish();
        }
    }
}
