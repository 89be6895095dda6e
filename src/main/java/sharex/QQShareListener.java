/*
 * Translates the three QQ SDK callbacks into result codes; the response or error object is ignored
 * and only the code is sent, through the application context.
 */
package sharex;

import com.qihoo.browser.share.ShareApplication;
import com.tencent.tauth.IUiListener;

/**
 * Broadcasts how a QQ share ended: 0 done, 1 failed, 2 cancelled.
 */
public class QQShareListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        QQShareHelper.sendShareResult(ShareApplication.getAppContext(), 0);
    }

    @Override
    public void onError(Object error) {
        QQShareHelper.sendShareResult(ShareApplication.getAppContext(), 1);
    }

    @Override
    public void onCancel() {
        QQShareHelper.sendShareResult(ShareApplication.getAppContext(), 2);
    }
}
