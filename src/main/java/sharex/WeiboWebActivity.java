/*
 * Passes the Weibo WebActivity and the request params to WebViewHandler, with null as the middle
 * argument.
 */
package sharex;

import com.sina.weibo.sdk.web.WebActivity;

public final class WeiboWebActivity extends WebViewHandler {
    public WeiboWebActivity(WebActivity webActivity, WebRequestParams params) {
        super(webActivity, null, params);
    }
}
