package sharex;

import com.qihoo.browser.share.sinaweibo.WBShareActivity;
import com.sina.weibo.sdk.auth.AuthListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Hears Weibo's authorization for a share: the token is stored and the share sent on the main
 * thread.
 */
public class WBAuthListener implements AuthListener {
    public final WBShareActivity activity;

    public WBAuthListener(WBShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Oauth2AccessToken token) {
        activity.runOnUiThread(new AuthorizeRunnable(this, token));
    }
}
