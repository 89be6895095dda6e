package sharex;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Trackable web links carry the channel they come from, and are shared with the channel they go
 * to, in their "from" parameter.
 */
public final class ShareTagHelper {
    public static boolean isTagged(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))
                && getUrlParameter(url, "from") != null;
    }

    /** The link with its "from" parameter set to the channel. */
    public static String resolveTag(String url, String channel) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"from".equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.appendQueryParameter("from", channel).build().toString();
    }

    public static String getUrlParameter(String url, String name) {
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }
}
