/*
 * One shared instance shows short toasts, either from text or from a string resource looked up in
 * the given context.
 */
package sharex;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the plug-in's short toasts.
 */
public final class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
