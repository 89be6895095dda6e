/*
 * Wraps the share Intent in a chooser titled with the share label and starts it from the stored
 * context.
 */
package sharex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.plugin.aidl.entity.ShareListener;
import com.qihoo.browser.share.R;

/**
 * Opens the system chooser with the share Intent.
 */
public class MoreShareLauncher {
    public final Context context;
    public final Intent intent;
    public final Bundle extras;
    public final ShareListener listener;

    public MoreShareLauncher(Context context, Intent intent, Bundle extras, ShareListener listener) {
        this.context = context;
        this.intent = intent;
        this.extras = extras;
        this.listener = listener;
    }

    public void launch() {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_total_name));
        if (extras != null) {
            // Extras go on the chooser Intent itself, not on the wrapped share Intent.
            chooser.putExtras(extras);
        }
        // Needed because starting an activity from a context that is not an Activity requires a
        // new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
