/*
 * Checks in the background whether three fixed package names are installed and hands the results
 * to a callback. doInBackground fills a map from each package name to the boolean from
 * RatioViewHolder.isAppInstalled, and onPostExecute passes that map unchanged to
 * callback.onResult.
 */
package sharex;

import java.util.HashMap;

public class AppListLoadTask extends BackgroundTask<Void, Void, HashMap>
{
    public final PackageChecker.ResultCallback callback;

    public AppListLoadTask(Void[] params, final PackageChecker.ResultCallback callback) {
        super(params);
        this.callback = callback;
    }

    @Override
    public HashMap doInBackground(final Void ... voids) {
        // Each package name is one key, and a false value means the check reported that package as
        // not installed.
        final HashMap mShareMap = new HashMap<String, Boolean>();
        String packageName1 = "com.tencent.mobileqq";
        boolean installed1 = RatioViewHolder.isAppInstalled(packageName1);
        mShareMap.put(packageName1, installed1);

        String packageName2 = "com.tencent.mm";
        boolean installed2 = RatioViewHolder.isAppInstalled(packageName2);
        mShareMap.put(packageName2, installed2);

        String packageName3 = "com.sina.weibo";
        boolean installed3 = RatioViewHolder.isAppInstalled(packageName3);
        mShareMap.put(packageName3, installed3);

        return mShareMap;
    }

    @Override
    public void onPostExecute(HashMap packages) {
        this.callback.onResult(packages);
    }
}
