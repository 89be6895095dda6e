/*
 * Prepares a share in the background, then sends it to the channel chosen by the clicked view's id
 * and logs an analytics event. onPostExecute marks the share info and session as started, rewrites
 * the share tag for tagged URLs using a per-channel key, calls that channel's helper and records a
 * label under "from". For the two channels whose helpers return a result, ShareSession.keepOpen is
 * set to the opposite of that result.
 */
package sharex;

import com.qihoo.browser.Common;
import com.qihoo.browser.share.R;

import java.util.HashMap;

public class ShareTask extends BackgroundTask<Void, Void, Void> 
{
    public final RatioViewHolder helper;

    public final int shareType;

    public ShareTask(RatioViewHolder helper, Void[] params, int type) 
    {
        super(params);
        this.helper = helper;
        shareType = type;
    }

    @Override
    public Void doInBackground(Void... voids) 
    {
        RatioViewHolder.prepareShare(helper);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        String from;
        RatioViewHolder.getShareInfo(helper).type = 16;
        ShareSession.setShareStarted(true);
        // An id that matches no branch still logs the event, with an empty map.
        HashMap<String, String> sharePop = new HashMap<String, String>();
        if (shareType == R.id.share_pengyouquan) {
            // The tag is replaced only when the URL is tagged; otherwise the tag already on the
            // share info is kept.
            if (ShareTagHelper.isTagged(RatioViewHolder.getShareInfo(helper).url)) {
                RatioViewHolder.getShareInfo(helper).tag = ShareTagHelper.resolveTag(RatioViewHolder.getShareInfo(helper).url, "weixintimeline");
            }
            WeChatShareHelper.shareToWeChat(RatioViewHolder.getContext(helper), RatioViewHolder.getShareInfo(helper));
            from = "Moments";
            sharePop.put("from", from);
        } else if (shareType == R.id.share_weixin) {
            if (ShareTagHelper.isTagged(RatioViewHolder.getShareInfo(helper).url)) {
                RatioViewHolder.getShareInfo(helper).tag = ShareTagHelper.resolveTag(RatioViewHolder.getShareInfo(helper).url, "weixinfriends");
            }
            WeChatShareHelper.shareToFriends(RatioViewHolder.getContext(helper), RatioViewHolder.getShareInfo(helper));
            from = "WeChat";
            sharePop.put("from", from);
        } else if (shareType == R.id.share_sina_weibo) {
            if (ShareTagHelper.isTagged(RatioViewHolder.getShareInfo(helper).url)) {
                RatioViewHolder.getShareInfo(helper).tag = ShareTagHelper.resolveTag(RatioViewHolder.getShareInfo(helper).url, "wei_bo");
            }
            WeiboShareHelper.share(RatioViewHolder.getContext(helper), RatioViewHolder.getShareInfo(helper));
            from = "weibo";
            sharePop.put("from", from);
        } else if (shareType == R.id.share_qq_zone) {
            if (ShareTagHelper.isTagged(RatioViewHolder.getShareInfo(helper).url)) {
                RatioViewHolder.getShareInfo(helper).tag = ShareTagHelper.resolveTag(RatioViewHolder.getShareInfo(helper).url, "qzone");
            }
            // keepOpen becomes true exactly when the helper returns false.
            ShareSession.keepOpen = !QQShareHelper.shareToQzoneByRequest(RatioViewHolder.getContext(helper), RatioViewHolder.getShareInfo(helper));
            from = "QZone";
            sharePop.put("from", from);
        } else if (shareType == R.id.share_qq_friends) {
            if (ShareTagHelper.isTagged(RatioViewHolder.getShareInfo(helper).url)) {
                RatioViewHolder.getShareInfo(helper).tag = ShareTagHelper.resolveTag(RatioViewHolder.getShareInfo(helper).url, "qq");
            }
            ShareSession.keepOpen = !QQShareHelper.shareToQQByRequest(RatioViewHolder.getContext(helper), RatioViewHolder.getShareInfo(helper));
            from = "QQ";
            sharePop.put("from", from);
        }
        // This runs after every branch, so the event fires once per call whatever the share type.
        Common.getQdas().onEvent("ScreenShot_share", sharePop);
    }
}
