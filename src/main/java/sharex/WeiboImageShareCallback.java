package sharex;

import android.content.Context;
import android.content.Intent;

import com.qihoo.browser.share.sinaweibo.WBShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shares to Weibo once the page's image has loaded: the image is kept in the cache folder and
 * WBShareActivity opens with the share data; without the image it opens all the same.
 */
public class WeiboImageShareCallback extends StreamSource {
    public final ShareInfo shareInfo;
    public final Context context;

    public WeiboImageShareCallback(ShareInfo shareInfo, Context context) {
        this.shareInfo = shareInfo;
        this.context = context;
    }

    @Override
    public void store(String into, InputStream value) {
        File file = new File(context.getCacheDir(), "weibo_share_image");
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = value.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            shareInfo.imagePath = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        open();
    }

    @Override
    public void storeString(String into, String value) {
        open();
    }

    private void open() {
        Intent intent = new Intent(context, WBShareActivity.class);
        shareInfo.populateIntent(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
