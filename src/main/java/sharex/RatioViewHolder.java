/*
 * Builds the screen-cut dialog in code: a vertical layout with the decoded shot on top and one
 * text target per share app below, all hidden at first. A background check of installed packages
 * then reveals the targets whose app is present. Clicking one posts a ShareTask carrying the
 * clicked view's id and dismisses the dialog; the static accessors and prepareShare expose the
 * holder's state to such tasks.
 */
package sharex;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.share.R;
import com.qihoo.browser.share.ShareApplication;

import java.io.File;
import java.util.Map;

/**
 * The screen-cut view: the page's shot at its aspect ratio, half the screen wide, over the share
 * apps that are installed; a click shares the shot as a local image through ShareTask.
 */
public class RatioViewHolder extends NightModeDialog implements View.OnClickListener {
    /**
     * The three arrays run in parallel by index, so an entry added to one must be added to all;
     * the first two targets share one package, as do the last two.
     */
    public static final int[] TARGET_IDS = {R.id.share_weixin, R.id.share_pengyouquan, R.id.share_sina_weibo, R.id.share_qq_zone, R.id.share_qq_friends};
    public static final String[] TARGET_PACKAGES = {"com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mobileqq"};
    public static final int[] TARGET_LABELS = {R.string.share_weixin, R.string.share_pengyouquan, R.string.share_sina_weibo, R.string.share_qq_zone, R.string.share_qq_friends};

    public final Context hostContext;
    public final ShareInfo shareInfo;
    public final Bitmap shot;
    public final ImageView shotView;
    public final LinearLayout targets;

    public RatioViewHolder(Context context, ShareInfo shareInfo) {
        super(context);
        this.hostContext = context;
        this.shareInfo = shareInfo;
        this.shot = BitmapUtils.decodeBitmap(shareInfo.getImagePath());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        shotView = new ImageView(context);
        shotView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Half the screen's width, centred, so that the row of targets below stays on the screen.
        LinearLayout.LayoutParams shotParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels / 2, -2);
        shotParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(shotView, shotParams);
        // When decoding yields null the image view stays empty and no AspectRatioLayoutListener is
        // attached.
        if (shot != null) {
            shotView.setImageBitmap(shot);
            shotView.getViewTreeObserver().addOnGlobalLayoutListener(new AspectRatioLayoutListener(this));
        }
        targets = new LinearLayout(context);
        for (int i = 0; i < TARGET_IDS.length; i++) {
            TextView target = new TextView(context);
            target.setId(TARGET_IDS[i]);
            target.setText(TARGET_LABELS[i]);
            target.setTextColor(context.getResources().getColor(isNightMode() ? R.color.g2_n : R.color.g2_d));
            target.setPadding(16, 24, 16, 24);
            // Hidden until the package check reports, so no target shows for an app that is not
            // installed.
            target.setVisibility(View.GONE);
            target.setOnClickListener(this);
            targets.addView(target);
        }
        content.addView(targets);
        setContentView(content);
        setOnDismissListener(new ActivityFinisher(this));
        post(new PackageChecker.ResultCallback() {
            @Override
            public void onResult(Map<String, Boolean> installed) {
                for (int i = 0; i < TARGET_IDS.length; i++) {
                    // Boolean.TRUE.equals treats a package missing from the map, or mapped to
                    // null, as not installed; child i is target i because the loop above added
                    // them in order.
                    targets.getChildAt(i).setVisibility(Boolean.TRUE.equals(installed.get(TARGET_PACKAGES[i])) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The view id tells the task which target was clicked; the dialog is dismissed right after
        // posting, without waiting for the share.
        TaskManager.INSTANCE.postCallable(new ShareTask(this, new Void[0], view.getId()));
        dismiss();
    }

    public static ShareInfo getShareInfo(RatioViewHolder holder) {
        return holder.shareInfo;
    }

    public static Context getContext(RatioViewHolder holder) {
        return holder.hostContext;
    }

    public static ImageView getResizedView(RatioViewHolder holder) {
        return holder.shotView;
    }

    public static Bitmap getRatioSource(RatioViewHolder holder) {
        return holder.shot;
    }

    /** Keeps the shot (a PNG, or a JPEG past the size limit) in the cache folder, which the share then sends. */
    public static void prepareShare(RatioViewHolder holder) {
        File dir = holder.hostContext.getCacheDir();
        // If the shot is null or saving fails, imagePath keeps its original path.
        if (holder.shot != null && BitmapUtils.saveBitmap(holder.hostContext, dir.getPath(), "screen_cut.png", holder.shot, false)) {
            holder.shareInfo.imagePath = new File(dir, "screen_cut.png").getPath();
        }
    }

    /** Checks in the background which share apps are installed, and hands the map to callback. */
    public static void post(PackageChecker.ResultCallback callback) {
        TaskManager.INSTANCE.postCallable(new AppListLoadTask(new Void[0], callback));
    }

    public static boolean isAppInstalled(String packageName) {
        // Asks PackageChecker with the application context, not the dialog's, about one package.
        return PackageChecker.INSTANCE.isPackageInstalled(ShareApplication.getAppContext(), packageName);
    }
}
