package sharex;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qihoo.browser.share.ShareApplication;

/**
 * The screen-cut view: the page's shot over the share apps that can take it.
 */
public class RatioViewHolder extends NightModeDialog {
    public final ShareInfo shareInfo;
    public final ImageView shotView;

    public RatioViewHolder(Context context, ShareInfo shareInfo) {
        super(context);
        this.shareInfo = shareInfo;
        this.shotView = new ImageView(context);
        shotView.setAdjustViewBounds(true);
        Bitmap shot = BitmapUtils.decodeBitmap(shareInfo.getImagePath());
        if (shot != null) {
            shotView.setImageBitmap(shot);
        }
        setContentView(shotView);
    }

    /** Checks in the background which share apps are installed, and hands the map to callback. */
    public static void post(PackageChecker.ResultCallback callback) {
        TaskManager.INSTANCE.postCallable(new AppListLoadTask(new Void[0], callback));
    }

    public static boolean isAppInstalled(String packageName) {
        return PackageChecker.INSTANCE.isPackageInstalled(ShareApplication.getAppContext(), packageName);
    }
}
