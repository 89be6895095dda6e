/*
 * Shares to Weibo only when the Weibo app is installed. An http or https URL goes to an
 * asynchronous image load whose callback finishes the share; any other URL starts WBShareActivity
 * directly with the share data in the intent.
 */
package sharex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.browser.share.sinaweibo.WBShareActivity;

public class WeiboShareHelper {
    public static String defaultUrl = ShareSession.defaultUrl;
    /**
     * Chosen once at class initialisation, so later account-mode changes are not reflected.
     */
    public static String passportUrl = (ShareSession.isAccountMode() ? "http://account.example/" : "http://share.example");

    public static void share(Context context, ShareInfo shareInfo) {
        if (PackageChecker.INSTANCE.isPackageInstalled(context, "com.sina.weibo")) {
            String url = shareInfo.getUrl();
            // An empty or non-http URL skips the image path and goes straight to the activity
            // below.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                ImageLoaderRequest.ResourceBuilder builder = new ImageLoaderRequest.ResourceBuilder();
                builder.setTag(url);
                builder.enableCache();
                builder.into(new WeiboImageShareCallback(shareInfo, context));
                builder.disableCache();
                ImageLoader.load(builder.build());
                return;
            }
            Intent intent = new Intent(context, WBShareActivity.class);
            shareInfo.populateIntent(intent);
            context.startActivity(intent);
        }
    }
}
