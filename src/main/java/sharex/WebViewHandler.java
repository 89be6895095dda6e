package sharex;

import com.sina.weibo.sdk.web.WebActivity;

/**
 * Drives a Weibo web page: its WebView loads the page and reports load progress to the page's
 * progress bar.
 */
public class WebViewHandler {
    public final WebActivity activity;
    public final WebRequestParams params;

    public WebViewHandler(WebActivity activity, Object client, WebRequestParams params) {
        this.activity = activity;
        this.params = params;
        activity.webView.setWebChromeClient(new WebProgressClient(activity));
        activity.webView.loadUrl(params.url);
    }
}
