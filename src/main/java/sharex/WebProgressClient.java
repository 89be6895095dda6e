/*
 * WebView chrome client that mirrors page-load progress onto the activity's e field, passing each
 * value to setProgress and hiding it once loading completes.
 */
package sharex;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sina.weibo.sdk.web.WebActivity;

public final class WebProgressClient extends WebChromeClient {
    public final WebActivity activity;

    public WebProgressClient(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        this.activity.e.setProgress(progress);
        // At 100 it becomes INVISIBLE, keeping its layout space; any lower value shows it again.
        if (progress == 100) {
            this.activity.e.setVisibility(View.INVISIBLE);
        } else {
            this.activity.e.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
    }
}
