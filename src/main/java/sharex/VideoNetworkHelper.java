/*
 * Reports through one shared instance whether the active network is Wi-Fi; no connectivity service
 * and no active network both count as not Wi-Fi.
 */
package sharex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class VideoNetworkHelper {
    public static final VideoNetworkHelper instance = new VideoNetworkHelper();

    public boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
