/*
 * Completes a Weibo authorization on the owner's activity: it stores the received token there, and
 * when that token's session is valid it sends the activity's shareMessage, persists the token and
 * shows a success toast; otherwise it shows only a failure toast.
 */
package sharex;

import com.qihoo.browser.share.R;
import com.qihoo.browser.share.sinaweibo.WBShareActivity;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AuthorizeRunnable implements Runnable {
    public final WBAuthListener owner;
    public final Oauth2AccessToken token;

    public AuthorizeRunnable(WBAuthListener authListener, Oauth2AccessToken oauth2AccessToken) {
        this.owner = authListener;
        this.token = oauth2AccessToken;
    }

    @Override
    public void run() {
        WBShareActivity.setAccessToken(this.owner.activity, this.token);
        // Validity is checked on the token read back from the activity, so it must be stored
        // first.
        if (WBShareActivity.getAccessToken(this.owner.activity).isSessionValid()) {
            WBShareActivity.sendShare(this.owner.activity, this.owner.activity.shareMessage);
            AccessTokenHelper.writeAccessToken(this.owner.activity, WBShareActivity.getAccessToken(this.owner.activity));
            ToastManager.getInstance().show(this.owner.activity, R.string.authorize_success);
            return;
        }
        ToastManager.getInstance().show(this.owner.activity, R.string.authorize_fail);
    }
}
