package sharex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.browser.share.R;

/**
 * Shares a web page to WeChat once its thumbnail has loaded, or with the bundled banner when it
 * could not be loaded.
 */
public class WebPageImageCallback extends BitmapBuilder {
    public final Context context;
    public final String title;
    public final String description;
    public final String webUrl;
    public final int scene;
    public final String topic;

    public WebPageImageCallback(Context context, String title, String description, String webUrl, int scene, String topic) {
        this.context = context;
        this.title = title;
        this.description = description;
        this.webUrl = webUrl;
        this.scene = scene;
        this.topic = topic;
    }

    @Override
    public void store(String into, Bitmap value) {
        WeChatShareHelper.shareWebPage(context, title, description, webUrl, value, scene, topic);
    }

    @Override
    public void storeString(String into, String value) {
        store(into, BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_app_banner2));
    }
}
