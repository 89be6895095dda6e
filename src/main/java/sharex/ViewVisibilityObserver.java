/*
 * Callback that shows or hides the owning SharePopup's cut view depending on a map of boolean
 * results.
 */
package sharex;

import android.view.View;

import java.util.Iterator;
import java.util.Map;

public class ViewVisibilityObserver extends PackageChecker.ResultCallback {
    public final SharePopup owner;

    public ViewVisibilityObserver(SharePopup view) {
        this.owner = view;
    }

    // Shows the view when at least one entry is true, hides it otherwise.
    @Override
    public void onResult(Map<String, Boolean> result ) {
        // A null map hides the view, and so does an empty map, since the loop then finds no true
        // entry.
        if (result == null ) {
            SharePopup.getCutView(this.owner).setVisibility(View.GONE);
            return;
        }
        Iterator<Map.Entry<String, Boolean>> iterator = result.entrySet().iterator();
        while (iterator.hasNext()) {
            // Stops at the first true entry, so the order of entries does not change the outcome.
            if (iterator.next().getValue()) {
                SharePopup.getCutView(this.owner).setVisibility(View.VISIBLE);
                return;
            }
        }
        SharePopup.getCutView(this.owner).setVisibility(View.GONE);
    }
}
