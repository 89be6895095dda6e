/*
 * Process-wide helper that turns a path or file URI into a Uri to put in an Intent. On Android N
 * and later, when the app also targets N or later, it returns a provider URI from FileUriProvider
 * and grants read permission, and optionally write permission, on the intent. Otherwise it returns
 * a plain file URI. The single instance is created lazily with double-checked locking.
 */
package sharex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class IntentFileUriHelper {
    public Context appContext;
    public static volatile IntentFileUriHelper instance;
    public FileUriProvider fileUriProvider;

    public IntentFileUriHelper(Context context) {
        // Keeps the application context, so an Activity passed in is not retained by the
        // singleton.
        this.appContext = context.getApplicationContext();
        this.fileUriProvider = new FileUriProvider(this.appContext);
    }

    /**
     * The context from the first call wins; contexts passed later are ignored.
     */
    public static IntentFileUriHelper getInstance(Context context) {
        if (instance == null) {
            synchronized(IntentFileUriHelper.class) {
                if (instance == null) {
                    instance = new IntentFileUriHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null for an empty path or when any exception is thrown.
     */
    public Uri resolveUri(String path, Intent intent, boolean withWrite) {
        try {
            if (!TextUtils.isEmpty(path)) {
                Uri uri = Uri.parse(path);
                if (TextUtils.equals("file", uri.getScheme())) {
                    path = uri.getPath();
                }

                File file = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                    if (intent != null) {
                        // Write is granted only when asked for.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (withWrite) {
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }

                    return this.fileUriProvider.getUriForFile(file);
                }

                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
