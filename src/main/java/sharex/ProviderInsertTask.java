/*
 * Inserts a row of values, tagged with key under column K, into the provider URI chosen by
 * providerId. On API 16 and later, it reuses one unstable ContentProviderClient shared through
 * AnalyticsDispatcher and acquires it on first use. On older releases, it inserts through the
 * plugin provider client. Errors are printed, not thrown.
 */
package sharex;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.DeadObjectException;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

public final class ProviderInsertTask implements Runnable {
   public final ContentValues values;
   public final String key;
   public final int providerId;
   public final Context context;

   public ProviderInsertTask(ContentValues values, String key, int providerId, Context context) {
      super();
      this.values = values;
      this.key = key;
      this.providerId = providerId;
      this.context = context;
   }

   @Override
   public void run() {
      try {
         // This changes the caller's ContentValues object itself.
         this.values.put("K", this.key);
         Uri uri = AnalyticsDispatcher.uriFor(this.providerId);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (AnalyticsDispatcher.getProvider() == null) {
               AnalyticsDispatcher.setProvider(this.context.getContentResolver().acquireUnstableContentProviderClient(AnalyticsDispatcher.getAuthority()));
            }

            if (AnalyticsDispatcher.getProvider() != null) {
               AnalyticsDispatcher.getProvider().insert(uri, this.values);
            }
         } else {
            this.context.getContentResolver();
            ContentValues insertValues = this.values;
            PluginProviderClient.insert(RePlugin.getPluginContext(), uri, insertValues);
         }
      } catch (DeadObjectException e) {
         if (AnalyticsDispatcher.getProvider() != null) {
            AnalyticsDispatcher.getProvider().release();
            AnalyticsDispatcher.setProvider((ContentProviderClient)null);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }
}
