package sharex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * What the host asks to share: a page (type 8), a local image (1 or 16) or text. The tag is the
 * link as it is shared, with its channel.
 */
public class ShareInfo implements Serializable {
    public String title;
    public String url;
    public String summary;
    public String imagePath;
    public int type;
    public String tag;
    public String contentType;
    public String topic;
    public transient Bundle extras = new Bundle();

    /** Reads the share data the host put on the start Intent. */
    public static ShareInfo fromIntent(Intent intent) {
        ShareInfo info = new ShareInfo();
        info.title = intent.getStringExtra("title");
        info.url = intent.getStringExtra("url");
        info.summary = intent.getStringExtra("summary");
        info.imagePath = intent.getStringExtra("imagePath");
        info.type = intent.getIntExtra("type", 8);
        info.contentType = intent.getStringExtra("contentType");
        info.topic = intent.getStringExtra("topic");
        info.tag = info.url;
        if (intent.getExtras() != null) {
            info.extras = new Bundle(intent.getExtras());
        }
        return info;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** Puts the share data on an Intent, as fromIntent reads it. */
    public void populateIntent(Intent intent) {
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("summary", summary);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("type", type);
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("tag", tag);
        }
    }
}
