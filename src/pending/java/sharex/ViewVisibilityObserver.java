package sharex;

import android.view.View;

import java.util.Iterator;
import java.util.Map;

public class ViewVisibilityObserver extends StatusRequest.ResultCallback {
    public final share owner;

    public ViewVisibilityObserver(share view) {
        this.owner = view;
    }

    // Shows the view when at least one entry is true, hides it otherwise.
    @Override
    public void onResult(Map<String, Boolean> result ) {
        if (result == null ) {
            share.getMenu(this.owner).setVisibility(View.GONE);
            return;
        }
        Iterator<Map.Entry<String, Boolean>> iterator = result.entrySet().iterator();
        while (iterator.hasNext()) {
            if (((Boolean) ((Map.Entry) iterator.next()).getValue()).booleanValue()) {
                share.getMenu(this.owner).setVisibility(View.VISIBLE);
                return;
            }
        }
        share.getMenu(this.owner).setVisibility(View.GONE);
    }
}
