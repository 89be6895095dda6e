/*
 * Builds and runs a share dialog: it inflates a grid of share buttons, hides the ones whose target
 * app is missing, frozen, blacklisted or not allowed for the current ShareInfo, and styles them
 * for night or day mode. A click flows from onClick to onShareSelected, which tags the ShareInfo,
 * hands it to a per-target helper or builds a platform intent, notifies the ShareListener, and
 * reports an analytics event. Static helpers turn a ShareInfo into a SEND intent, resolve which
 * supported packages can receive it, and pick a messaging activity. ShareInfo is shared and
 * changed in place: tag, title and summary are rewritten before each send.
 */
package sharex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.browser.Common;
import com.qihoo.browser.plugin.aidl.entity.ShareListener;
import com.qihoo.browser.share.PosterActivity;
import com.qihoo.browser.share.R;
import com.qihoo.browser.share.ShareApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog that owns every share button view and acts as the single click listener for all of them.
 */
public class SharePopup extends NightModeDialog implements View.OnClickListener {

    /**
     * One entry longer than SUPPORTED_PACKAGES, because it also lists com.sina.mfweibo.
     */
    public static final String[] ALL_SHARE_PACKAGES = new String[]{
            "com.tencent.pengyouquan",
            "com.tencent.mm",
            "com.sina.weibo",
            "com.sina.weibog3",
            "com.sina.mfweibo",
            "com.qzone",
            "com.tencent.mobileqq",
            "com.whatsapp",
            "com.android.mms"
    };

    /**
     * Supplies both the key set built in queryShareTargets and the check in isSupportedPackage.
     * Because both read the same array, any package that passes isSupportedPackage always has a
     * pre-built target in the map.
     */
    public static final String[] SUPPORTED_PACKAGES = new String[]{
            "com.tencent.pengyouquan",  // 朋友圈
            "com.tencent.mm",           // 微信
            "com.sina.weibo",
            "com.sina.weibog3",
            "com.qzone",                // qq空间
            "com.tencent.mobileqq",
            "com.whatsapp",
            "com.android.mms"
    };

    /**
     * Context passed to the constructor. It is used for inflation, resources, package checks,
     * toasts and starting activities.
     */
    public Context context2;
    // all the share views
    public TextView cutView;
    public TextView weixinView;
    public TextView pengyouquanView;
    public TextView weiboView;
    public TextView qqZoneView;
    public TextView qqView;
    public TextView whatsappView;
    public TextView messageView;
    public TextView copyLinkView;
    public TextView moreView;
    public TextView posterView;

    /**
     * Root of the inflated layout. updateTheme reads its Resources for button backgrounds, so it
     * must be set before any theme update.
     */
    public View dialogView;
    public PopupCallback callback;
    /**
     * Changed in place by onShareSelected, which rewrites tag, title and summary, so a second send
     * from the same object sees the earlier edits.
     */
    public ShareInfo shareInfo;

    /**
     * Starts false, so the cut button is hidden at construction until setisSupportCut(true)
     * re-runs updateCutButton.
     */
    public boolean supportsCut = false;
    public Intent intent;
    public ShareListener shareCallback;
    public boolean nightMode = false;
    /**
     * Set on any button click and never cleared within this class; isClicked exposes it.
     */
    public boolean clicked = false;

    /**
     * True only while onShareSelected handles the "more" button. It lets the listener callback
     * receive false for that case, and is reset to false before the method returns.
     */
    public boolean inMoreAction = false;

    /**
     * Fields are assigned before initViews because initViews reads context2 for inflation and
     * shareInfo for the poster, message and whatsapp visibility checks.
     */
    public SharePopup(Context context, Intent intent, ShareInfo shareInfo) {
        super(context);
        this.shareInfo = shareInfo;
        this.context2 = context;
        this.intent = intent;
        // The listener comes from the intent's extras through IntentExtraStore and may be null;
        // every use below checks for null first.
        shareCallback = (ShareListener) IntentExtraStore.getExtra(intent, IntentExtraStore.LISTENER_KEY);
        initViews();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body. The
     * list therefore already exists, empty, when initViews calls applyBlackList. Entries added
     * later through setBlackList only hide buttons once applyBlackList runs again.
     */
    public List<String> blackList = new ArrayList<String>();

    /**
     * One resolvable share destination: the matched activity, the intent to send, and a found flag
     * so that only the first matching activity per package is kept.
     */
    public static final class ShareTarget {
        public ResolveInfo resolveInfo;
        public Intent intent;
        public int code;
        /**
         * Guards queryShareTargets so that a later ResolveInfo for the same package never
         * overwrites the first one.
         */
        public boolean found;

        /**
         * Equality depends only on code. Two targets with different resolveInfo or intent but the
         * same code compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            ShareTarget other = (ShareTarget) o;
            return code == other.code;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + code;
            return result;
        }
    }

    /**
     * Static accessors expose private-use state to collaborators that receive the popup, such as
     * the dismiss listener and observers created in this class.
     */
    public static TextView getCutView(SharePopup sharePopup) {
        return sharePopup.cutView;
    }

    public static ShareListener getShareCallback(SharePopup sharePopup) {
        return sharePopup.shareCallback;
    }

    public static boolean isClicked(SharePopup sharePopup) {
        return sharePopup.clicked;
    }

    public static PopupCallback getCallback(SharePopup sharePopup) {
        return sharePopup.callback;
    }

    /**
     * Only swaps the data used by later clicks. Button visibility that depends on shareInfo is not
     * recomputed until applyBlackList is called again.
     */
    public void setShareData(Intent intent, ShareInfo shareInfo) {
        this.intent = intent;
        this.shareInfo = shareInfo;
    }

    @Override
    public void onShow() {
        updateTheme(Common.getHost() != null && Common.getHost().isNightMode(), false);
        super.onShow();
    }

    /**
     * Restyles every button's text colour, icon and pressed background for night (the _n
     * resources) or day (the _d resources). Without force it returns early when the mode is
     * unchanged. On first use nightMode is still false, so a day-mode host would skip all styling
     * unless the caller forces it, which is why initViews passes true.
     */
    public void updateTheme(boolean night, boolean force) {
        if (!force && this.nightMode == night) {
            return;
        }

        this.nightMode = night;
        if (night) {
            weixinView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            pengyouquanView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            weiboView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            qqZoneView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            qqView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            whatsappView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            cutView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            messageView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            copyLinkView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            moreView.setTextColor(context2.getResources().getColor(R.color.g2_n));

            // Alpha is reset to fully opaque only for the six app-specific buttons; cut, message,
            // copy-link and more keep whatever alpha they already have.
            weixinView.setAlpha(1.0F);
            pengyouquanView.setAlpha(1.0F);
            weiboView.setAlpha(1.0F);
            qqZoneView.setAlpha(1.0F);
            qqView.setAlpha(1.0F);
            whatsappView.setAlpha(1.0F);

            // Each icon is a rounded coloured tile from buildIconDrawable, drawn above the label
            // as the top compound drawable.
            weixinView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_weixin_n, R.color.g12_n), null, null);
            pengyouquanView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_pengyouquan_n, R.color.g12_n), null, null);
            weiboView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_weibo_n, R.color.g12_n), null, null);
            qqZoneView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_space_n, R.color.g12_n), null, null);
            qqView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_qq_n, R.color.g12_n), null, null);
            whatsappView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_whatsapp, R.color.g12_n), null, null);
            cutView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_cut_n, R.color.g12_n), null, null);
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_message_n, R.color.g12_n), null, null);
            copyLinkView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_copy_n, R.color.g12_n), null, null);
            moreView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_more_n, R.color.g12_n), null, null);

            weixinView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            pengyouquanView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            weiboView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            qqZoneView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            qqView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            whatsappView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            cutView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            messageView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            copyLinkView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));
            moreView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_n));

            posterView.setTextColor(context2.getResources().getColor(R.color.g2_n));
            posterView.setAlpha(1.0F);
            // When isShowPosterRedNew returns true the plain share_poster icon is used; otherwise
            // the share_poster_new variant is used. Clicking the poster button flips this through
            // markShowPosterRedNew.
            if (PosterRedDotPrefs.isShowPosterRedNew()) {
                posterView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_poster, R.color.g12_n), null, null);
            } else {
                posterView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_poster_new, R.color.g12_n), null, null);
            }

        } else {
            // The day colour is read once and reused, whereas the night branch looks it up for
            // each view.
            int color = context2.getResources().getColor(R.color.g2_d);
            weixinView.setTextColor(color);
            pengyouquanView.setTextColor(color);
            weiboView.setTextColor(color);
            qqZoneView.setTextColor(color);
            qqView.setTextColor(color);
            whatsappView.setTextColor(color);
            cutView.setTextColor(color);
            messageView.setTextColor(color);
            copyLinkView.setTextColor(color);
            moreView.setTextColor(color);

            weixinView.setAlpha(1.0F);
            pengyouquanView.setAlpha(1.0F);
            weiboView.setAlpha(1.0F);
            qqZoneView.setAlpha(1.0F);
            qqView.setAlpha(1.0F);
            whatsappView.setAlpha(1.0F);

            weixinView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_weixin, R.color.g12_d), null, null);
            pengyouquanView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_pengyouquan, R.color.g12_d), null, null);
            weiboView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_weibo, R.color.g12_d), null, null);
            qqZoneView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_space, R.color.g12_d), null, null);
            qqView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_qq, R.color.g12_d), null, null);
            whatsappView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_whatsapp, R.color.g12_d), null, null);
            cutView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_cut, R.color.g12_d), null, null);
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_message, R.color.g12_d), null, null);
            copyLinkView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_copy, R.color.g12_d), null, null);
            moreView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_more, R.color.g12_d), null, null);

            weixinView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            pengyouquanView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            weiboView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            qqZoneView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            qqView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            whatsappView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            cutView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            messageView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            copyLinkView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));
            moreView.setBackground(dialogView.getResources().getDrawable(R.drawable.menu_item_press_bg_d));

            posterView.setTextColor(color);
            posterView.setAlpha(1.0F);
            if (PosterRedDotPrefs.isShowPosterRedNew()) {
                posterView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_poster, R.color.g12_d), null, null);
            } else {
                posterView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_poster_new, R.color.g12_d), null, null);
            }

        }

        // The poster background is set after both branches, picking the _n or _d drawable from the
        // same night flag.
        posterView.setBackground(dialogView.getResources().getDrawable(
                night ? R.drawable.menu_item_press_bg_n : R.drawable.menu_item_press_bg_d));
    }

    /**
     * Called once from the constructor. It inflates the layout, wires all eleven buttons to this
     * listener, applies the visibility rules, forces the first theme pass, and installs the
     * dismiss listener.
     */
    public final void initViews() {
        dialogView = LayoutInflater.from(context2).inflate(R.layout.share_dialog2, null);
        setContentView(dialogView);
        cutView = (TextView) dialogView.findViewById(R.id.share_cut);
        weixinView = (TextView) dialogView.findViewById(R.id.share_weixin);
        pengyouquanView = (TextView) dialogView.findViewById(R.id.share_pengyouquan);
        weiboView = (TextView) dialogView.findViewById(R.id.share_sina_weibo);
        qqZoneView = (TextView) dialogView.findViewById(R.id.share_qq_zone);
        qqView = (TextView) dialogView.findViewById(R.id.share_qq_friends);
        whatsappView = (TextView) dialogView.findViewById(R.id.share_whatsapp);
        messageView = (TextView) dialogView.findViewById(R.id.share_message);
        copyLinkView = (TextView) dialogView.findViewById(R.id.share_copy_link);
        moreView = (TextView) dialogView.findViewById(R.id.share_more);
        // Looked up through the dialog rather than dialogView. This finds the same view because
        // setContentView has already attached dialogView.
        posterView = (TextView) findViewById(R.id.share_poster);

        cutView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        pengyouquanView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        whatsappView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        posterView.setOnClickListener(this);

        // Must run after the view lookups above, because every visibility helper dereferences
        // those fields.
        applyBlackList();

        // force=true makes sure the theme is applied even when the host mode matches the default
        // nightMode of false.
        updateTheme(Common.getHost() != null && Common.getHost().isNightMode(), true);
        setOnDismissListener(new PopupDismissListener(this));
    }

    /**
     * Corner radius is 8 dp converted to pixels, for example 16 px on a screen with density 2.0.
     * The same radius is used for all four corners, and the first array of zeros is passed
     * alongside it.
     */
    public final Drawable buildIconDrawable(int resourceId, int colorId) {
        int radius = CommonUtils.dpToPx(8, context2);
        return ShapeHelper.buildDrawable(context2, colorId, resourceId, new int[]{0, 0, 0, 0},
                new int[]{radius, radius, radius, radius});
    }

    /**
     * Runs the per-target rules first and the blacklist last, so a blacklisted package stays
     * hidden even if a rule above set its button VISIBLE. The blacklist only ever hides buttons
     * and checks just four package names. The com.tencent.mm entry hides both the weixin and
     * pengyouquan buttons, and com.tencent.mobileqq hides both QQ buttons.
     */
    public void applyBlackList() {
        updateWeixinVisibility();
        hideWeiboView();
        updateWhatsappVisibility();
        updateCutButton();
        hideQqViews();
        updatePosterVisibility();
        updateMessageVisibility();

        updateWhatsappVisibility();

        if (blackList.contains("com.tencent.mm")) {
            weixinView.setVisibility(View.GONE);
            pengyouquanView.setVisibility(View.GONE);
        }
        if (blackList.contains("com.tencent.mobileqq")) {
            qqZoneView.setVisibility(View.GONE);
            qqView.setVisibility(View.GONE);
        }
        if (blackList.contains("com.sina.weibo")) {
            weiboView.setVisibility(View.GONE);
        }
        if (blackList.contains("com.whatsapp")) {
            whatsappView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike most helpers here, this one can show the button again, making it VISIBLE whenever
     * ShareSession allows a poster for the current shareInfo.
     */
    public final void updatePosterVisibility() {
        if (ShareSession.canShowPoster(shareInfo)) {
            posterView.setVisibility(View.VISIBLE);
        } else {
            posterView.setVisibility(View.GONE);
        }
    }

    /**
     * Both QQ buttons are hidden unconditionally, so only a later explicit setVisibility call can
     * bring them back.
     */
    public final void hideQqViews() {
        qqZoneView.setVisibility(View.GONE);
        qqView.setVisibility(View.GONE);
    }

    /**
     * The message button needs both an available SMS app and ShareSession permission for this
     * shareInfo; failing either check gives GONE.
     */
    public final void updateMessageVisibility() {
        if (!ShareUtils.isSmsAppAvailable()) {
            messageView.setVisibility(View.GONE);
        } else {
            if (ShareSession.canShowMessage(shareInfo)) {
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The freezer check runs only when LauncherFreezer reports it is available. When weixin is
     * missing or frozen, both the weixin and pengyouquan buttons are hidden, because both share
     * through the same package.
     */
    public final void updateWeixinVisibility() {
        boolean weixinInstalled = PackageChecker.INSTANCE.isPackageInstalled(context2, "com.tencent.mm");
        boolean freeze = false;
        if (LauncherFreezer.isAvailable()) {
            freeze = isFrozen("com.tencent.mm", context2);
        }
        if (!weixinInstalled || freeze) {
            weixinView.setVisibility(View.GONE);
            pengyouquanView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whatsapp button when the app is missing, frozen, or not allowed for this
     * shareInfo. It only ever hides the button and never sets it VISIBLE.
     */
    public final void updateWhatsappVisibility() {
        boolean whatsAppInstalled = PackageChecker.INSTANCE.isPackageInstalled(context2, "com.whatsapp");
        boolean freeze = false;
        if (LauncherFreezer.isAvailable()) {
            freeze = isFrozen("com.whatsapp", context2);
        }
        if (!whatsAppInstalled || freeze) {
            whatsappView.setVisibility(View.GONE);
        }
        if (!ShareSession.canShowWhatsapp(shareInfo)) {
            whatsappView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the weibo button unconditionally.
     */
    public final void hideWeiboView() {
        weiboView.setVisibility(View.GONE);
    }

    /**
     * When cutting is supported, the decision is deferred to a ViewVisibilityObserver posted
     * through RatioViewHolder instead of showing the button here. Otherwise the button is hidden
     * immediately.
     */
    public final void updateCutButton() {
        if (supportsCut) {
            RatioViewHolder.post(new ViewVisibilityObserver(this));
        } else {
            cutView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared handler for every button. It notifies the optional PopupCallback, performs the share
     * for the clicked id, then always dismisses the popup, including when view is null.
     */
    @Override
    public void onClick(View view) {
        if (callback != null) {
            // A null view is reported with Integer.MIN_VALUE as the id, which matches none of the
            // R.id cases.
            callback.onItemClick(this, view, view != null ? view.getId() : Integer.MIN_VALUE);
        }
        // Set before dismiss(), so code that runs on dismissal can see through isClicked that the
        // popup closed because of a click.
        clicked = true;
        if (view != null) {
            onShareSelected(intent, context2, view.getId(), shareInfo, this);
        }
        dismiss();
    }

    /**
     * Dispatches on the clicked view id. Each app branch may rewrite shareInfo.tag from the url
     * via ShareTagHelper (keyed by a per-target "to" name), marks the share as started, and calls
     * a helper. The listener is then told about the click, and a Share_Icon_OnClick event is
     * reported when the branch filled in the "from" parameter.
     */
    public void onShareSelected(Intent intent, Context context, int id, ShareInfo shareInfo, SharePopup popup) {
        // Stays empty unless the url is tagged, in which case it holds the destination name given
        // to ShareTagHelper.resolveTag.
        String to = "";

        // Only branches that put a "from" value get reported. The cut, more and poster branches
        // leave it empty, so no Share_Icon_OnClick event is sent for them.
        Map<String, String> event = new HashMap<String, String>();
        if (id == R.id.share_cut) {
            Common.getQdas().reportEvent("ScreenShotShare_Entrance_Onclick");
            // Cutting starts only when the ShareInfo carries an image path; the entrance event is
            // reported either way.
            if (!TextUtils.isEmpty(shareInfo.getImagePath())) {
                ScreenCutHelper.startCut(context, shareInfo);
            }

            ShareSession.keepOpen = false;
        } else if (id == R.id.share_pengyouquan) {
            // Tag resolution must happen before the helper call, because the helper reads the
            // updated shareInfo.tag.
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                to = "weixintimeline";
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
            }

            ShareSession.setShareStarted(true);
            WeChatShareHelper.shareToWeChat(context, shareInfo);
            event.put("from", "Moments");
        } else if (id == R.id.share_weixin) {
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                to = "weixinfriends";
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
            }

            ShareSession.setShareStarted(true);
            WeChatShareHelper.shareToFriends(context, shareInfo);
            event.put("from", "WeChat");
        } else if (id == R.id.share_sina_weibo) {
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                to = "wei_bo";
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
            }

            // Appends the session id wrapped in '#' to the title, or to the summary when the title
            // is empty. For example, title "News" with session id "s1" becomes "News#s1#".
            // Repeated clicks append it again because shareInfo is changed in place.
            if (TextUtils.isEmpty(shareInfo.title)) {
                shareInfo.summary = shareInfo.summary + "#" + ShareSession.getSessionId() + "#";
            } else {
                shareInfo.title = shareInfo.title + "#" + ShareSession.getSessionId() + "#";
            }
            ShareSession.setShareStarted(true);
            WeiboShareHelper.share(context, shareInfo);
            event.put("from", "weibo");
        } else if (id == R.id.share_qq_zone) {
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                to = "qzone";
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
            }

            if (TextUtils.isEmpty(shareInfo.title)) {
                shareInfo.summary = shareInfo.summary + "#" + ShareSession.getSessionId() + "#";
            } else {
                shareInfo.title = shareInfo.title + "#" + ShareSession.getSessionId() + "#";
            }
            ShareSession.setShareStarted(true);
            // keepOpen ends up true only when the QZone request was not sent, and the same holds
            // for the QQ branch below.
            boolean sent = QQShareHelper.shareToQzoneByRequest(context, shareInfo);
            ShareSession.keepOpen = !sent;
            event.put("from", "QZone");
        } else if (id == R.id.share_qq_friends) {
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                to = "qq";
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
            }

            ShareSession.setShareStarted(true);
            boolean sent = QQShareHelper.shareToQQByRequest(context, shareInfo);
            ShareSession.keepOpen = !sent;
            event.put("from", "QQ");
        } else if (id == R.id.share_whatsapp) {
            // Install and freezer checks plus the launch itself live in shareToWhatsApp. The
            // "from" event is recorded even if that method shows the not-installed toast or does
            // nothing for a frozen app.
            shareToWhatsApp(context, shareInfo, intent, shareCallback);
            event.put("from", "WhatsApp");
        } else if (id == R.id.share_message) {
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                to = "mms";
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
            }
            // Any failure building or starting the message intent is swallowed, and the Message
            // event is still reported afterward.
            try {

                // The SMS body is title#sessionId# followed by the tag, or by nothing when the tag
                // is null; for example "News#s1#" plus the tag text.
                context.startActivity(buildMessageIntent(context, intent, shareInfo.title + "#" + ShareSession.getSessionId() + "#" +
                        (shareInfo.tag != null ? shareInfo.tag : ""), shareInfo));
            } catch (Exception e) {
            }
            event.put("from", "Message");
        } else if (id == R.id.share_copy_link) {
            // Type 16 only shows the local_img_no_link toast and copies nothing, but the Copy_Link
            // event is still recorded.
            if (shareInfo.type == 16) {
                Toast.makeText(context2, R.string.local_img_no_link, Toast.LENGTH_SHORT).show();
            } else {
                if (ShareTagHelper.isTagged(shareInfo.url)) {
                    to = "copy_link";
                    shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
                }
                // What gets copied is the resolved tag, not the raw url. Without a tag the
                // text_no_link toast is shown instead.
                if (!TextUtils.isEmpty(shareInfo.tag)) {
                    String folderPath = shareInfo.tag;
                    // the home page link is replaced by the installer download link
                    if ("http://browser.example".equals(folderPath)) {
                        // One exact tag value is swapped for a fixed download link before copying;
                        // any other tag is copied unchanged.
                        folderPath = "http://downloads.example/browser/app_nh00002.apk";
                    }
                    ShareUtils.copyToClipboard(context, folderPath);

                    Toast.makeText(context2, R.string.copy_link_toast, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context2, R.string.text_no_link, Toast.LENGTH_SHORT).show();
                }
            }
            event.put("from", "Copy_Link");
        } else if (id == R.id.share_more) {
            // Marks the more action so the listener call below receives false as its second
            // argument.
            inMoreAction = true;
            ShareSession.keepOpen = false;
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                to = "share_more";
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, to);
            }
            Intent more = buildShareIntent(intent, shareInfo);
            Common.getQdas().reportEvent("Share_More_Onclick");
            MoreShareLauncher launcher = new MoreShareLauncher(context2, more, shareInfo.extras, shareCallback);
            // The chooser launcher runs 300 ms later through TaskManager rather than right here.
            // onClick dismisses the popup as soon as this method returns.
            TaskManager.INSTANCE.submitRunnableDelayed(new ShowMoreRunnable(this, launcher), 300L);
        } else if (id == R.id.share_poster) {
            // 弹出海报页面
            ShareSession.keepOpen = true;
            // Records that the poster entry has been seen and immediately switches to the plain
            // poster icon, always using the day colour g12_d. The original intent and shareInfo
            // travel to PosterActivity as extras.
            PosterRedDotPrefs.markShowPosterRedNew();
            posterView.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.mipmap.share_poster, R.color.g12_d), null, null);
            Intent intentShowPoster = new Intent(context2, PosterActivity.class);
            intentShowPoster.putExtra("oriIntent", intent);
            intentShowPoster.putExtra("shareInfo", shareInfo);
            context2.startActivity(intentShowPoster);
        }
        // Read into a local before the null check, then called with the clicked id and false only
        // for the more action.
        ShareListener callback = shareCallback;
        if (callback != null) {
            callback.onClick(id, !inMoreAction);
        }
        // Reset here so the next click starts from false regardless of which branch ran.
        inMoreAction = false;

        // An event is reported only when a branch filled in "from".
        if (!event.isEmpty()) {
            Common.getQdas().reportEventWithParams("Share_Icon_OnClick", event);
        }
        if (!TextUtils.isEmpty(to) || "news_video".equals(shareInfo.contentType)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", shareInfo.url);
            params.put("act", "share");
            if (!TextUtils.isEmpty(to)) {
                params.put("to", to);
            }
            if ("news_video".equals(shareInfo.contentType)) {
                params.put("vtype", VideoNetworkHelper.instance.isWifi(context) ? "video_wifi" : "video");
            }
        }
    }

    /**
     * True only for a non-empty name containing both "android." and ".messaging". For example
     * "org.example.android.messaging" matches, while "com.android.mms" does not because it lacks
     * ".messaging".
     */
    public static boolean isMessagingPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.contains("android.") && packageName.contains(".messaging");
    }

    /**
     * Picks an SMS activity by querying SENDTO smsto: handlers. It prefers com.android.mms and
     * otherwise takes the first match, swapping in a messaging-package activity when the choice
     * looks like one. It then turns the result into a SEND intent carrying the share extras and
     * the sms_body.
     */
    public static Intent buildMessageIntent(Context context, Intent intent, String smsBody, ShareInfo shareInfo) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent messageIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(messageIntent, PackageManager
                .MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);
        boolean found = false;
        ActivityInfo activityInfo = null;
        try {
            // Each candidate package is logged; the loop stops at the first com.android.mms match.
            for (ResolveInfo share : list) {
                Logger.debug("SharePop", "resolveInfo.activityInfo.applicationInfo.packageName=" + share.activityInfo.applicationInfo.packageName);
                if ("com.android.mms".equals(share.activityInfo.applicationInfo.packageName)) {
                    found = true;
                    activityInfo = share.activityInfo;
                    break;
                }
            }
            // With an empty list, get(0) throws and the catch leaves the intent without a
            // component, so the system resolves it when started.
            if (!found) {
                activityInfo = list.get(0).activityInfo;
            }
            // The lookup here uses the caller's intent, not messageIntent, so the replacement
            // comes from whatever activities handle that intent.
            if (isMessagingPackage(activityInfo.applicationInfo.packageName)) {
                ActivityInfo info = findMessagingActivity(context, intent);
                if (info != null) {
                    activityInfo = info;
                }
            }
            ComponentName cn = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            messageIntent.setComponent(cn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action is changed from SENDTO to SEND after the component is chosen.
        // buildShareIntent then returns a new copy with the share type and extras, so the flags
        // and sms_body are added to that copy.
        messageIntent.setAction(Intent.ACTION_SEND);
        messageIntent = buildShareIntent(messageIntent, shareInfo);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        messageIntent.putExtra("sms_body", smsBody);
        return messageIntent;
    }

    /**
     * Shows the no_install_app toast when the app is missing, and does nothing when it is frozen.
     * Otherwise it tags the ShareInfo, builds a SEND intent, aims it at the first whatsapp
     * activity found by queryTargets, and starts it.
     */
    public static void shareToWhatsApp(Context context, ShareInfo shareInfo, Intent originalIntent, ShareListener shareCallback) {
        boolean installed = PackageChecker.INSTANCE.isPackageInstalled(context, "com.whatsapp");
        boolean freeze = false;
        if (LauncherFreezer.isAvailable()) {
            freeze = isFrozen("com.whatsapp", context);
        }
        if (!installed) {
            ToastManager.getInstance().show(context, R.string.no_install_app);
        } else if (!freeze) {
            if (ShareTagHelper.isTagged(shareInfo.url)) {
                shareInfo.tag = ShareTagHelper.resolveTag(shareInfo.url, "whatsapp");
            }
            try {
                Intent i = buildShareIntent(originalIntent, shareInfo);
                // setFlags replaces any flags copied from originalIntent rather than adding to
                // them.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Map<String, ShareTarget> targets = queryTargets(context, i);
                ShareTarget target = targets.get("com.whatsapp");
                // If no whatsapp activity resolves, the map has no entry, and the resulting
                // exception is caught below, so neither the launch nor the listener call happens.
                ActivityInfo activityInfo = target.resolveInfo.activityInfo;
                ComponentName cn = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                i.setComponent(cn);
                context.startActivity(i);

                if (shareCallback != null) {
                    // Reported only after startActivity returned without throwing.
                    shareCallback.onResult(100, 6, "whatsApp", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks a launcher content provider for its list of frozen packages and checks whether
     * packageName is on it. It returns false when the freezer is unavailable, the call returns
     * null, the list is missing, or any exception occurs.
     */
    public static boolean isFrozen(String packageName, Context ctx) {
        if (!LauncherFreezer.isAvailable()) {
            return false;
        }
        try {

            Uri uri = Uri.parse("content://com.yulong.android.launcher3.InterfaceProvider");
            // Uses the "getFreezerList" method with no argument or extras and reads the string
            // list stored under "freezerList".
            Bundle bundle = ctx.getContentResolver().call(uri, "getFreezerList", null, null);
            if (bundle != null) {
                ArrayList<String> freezeList = null;
                freezeList = bundle.getStringArrayList("freezerList");
                if (freezeList != null && freezeList.size() > 0) {
                    for (int ii = 0; ii < freezeList.size(); ii++) {
                        String pkg = freezeList.get(ii);
                        // Matching ignores case, so "Com.Example" and "com.example" count as the
                        // same package.
                        if (packageName.equalsIgnoreCase(pkg)) {
                            return true;
                        }
                    }
                }
                if (freezeList != null) {
                    Logger.debug("SharePop", "getFreezerList, size = " + freezeList.size());
                }
            }

        } catch (Exception e) {
            // Any failure is only logged, and the method then falls through to false.
            Logger.debug("SharePop", e.toString());
        }
        return false;
    }

    /**
     * Stores the flag and immediately re-runs the cut button rule, so the cut button can change
     * after construction.
     */
    public void setisSupportCut(boolean isSupportCut) {
        supportsCut = isSupportCut;
        updateCutButton();
    }

    /**
     * Convenience form that lets queryShareTargets run the PackageManager query itself.
     */
    public static Map<String, ShareTarget> queryTargets(Context context, Intent intent) {
        return queryShareTargets(context, intent, null);
    }

    /**
     * Maps each supported package to the first activity able to handle intent, keyed by package
     * name. Packages with no match are left out of the result. For example, if two activities of
     * one supported package resolve, only the earlier one is kept, and an unsupported package is
     * skipped. A null list triggers a fresh query; if that query throws, the result is empty.
     */
    public static Map<String, ShareTarget> queryShareTargets(Context context, Intent intent, List<ResolveInfo> list) {
        PackageManager manager = context.getPackageManager();

        // Every target shares this single copy with its component cleared, while the query below
        // still uses the caller's intent unchanged.
        Intent shareIntent = new Intent(intent);
        shareIntent.setComponent(null);

        if (list == null) {
            try {
                list = manager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pre-creates one unfound target per supported package. Because the lookup below only
        // proceeds for supported names, it never hits a null target.
        Map<String, ShareTarget> targets = new LinkedHashMap<String, ShareTarget>();
        for (int i = 0; i < SUPPORTED_PACKAGES.length; i++) {
            ShareTarget target = new ShareTarget();
            target.intent = shareIntent;
            targets.put(SUPPORTED_PACKAGES[i], target);
        }

        Map<String, ShareTarget> result = new HashMap<String, ShareTarget>();
        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                ResolveInfo resolveInfo = list.get(i);
                ShareTarget target = targets.get(resolveInfo.activityInfo.packageName);
                if (isSupportedPackage(resolveInfo.activityInfo.packageName)) {
                    // The found flag enforces first-match-wins per package.
                    if (!target.found) {
                        target.resolveInfo = resolveInfo;
                        target.found = true;
                        result.put(resolveInfo.activityInfo.packageName, target);
                    }
                }
            }
        }

        // Only found targets are returned, in a HashMap that does not keep the order of the
        // pre-built LinkedHashMap.
        return result;
    }

    /**
     * Linear exact, case-sensitive match against SUPPORTED_PACKAGES; a null name never matches.
     */
    public static boolean isSupportedPackage(String packageName) {
        for (int i = 0; i < SUPPORTED_PACKAGES.length; i++) {
            if (SUPPORTED_PACKAGES[i].equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static Intent buildShareIntent(Intent intent, ShareInfo shareInfo) {
        // With a null ShareInfo the caller's own intent is returned, not a copy.
        if (shareInfo == null) {
            return intent;
        }
        intent = new Intent(intent);
        Uri uri = null;
        String imagePath = shareInfo.getImagePath();
        // Resolves the image path into a Uri with the application context; a null Uri forces the
        // text branch.
        uri = IntentFileUriHelper.getInstance(ShareApplication.getAppContext()).resolveUri(imagePath, intent, false);
        String type = "text/plain";
        if (uri != null && (shareInfo.type == 1 || shareInfo.type == 16)) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // In the image case the text is title#sessionId# plus the tag, or plus nothing when
            // the tag is null.
            intent.putExtra(Intent.EXTRA_TEXT, shareInfo.title + "#" + ShareSession.getSessionId() + "#" + (shareInfo.tag == null ? "" : shareInfo.tag));
            type = "image/*";
        } else {
            // Clears any stream inherited from the source intent so that a text-only share carries
            // no stale attachment.
            intent.removeExtra(Intent.EXTRA_STREAM);
            StringBuilder sb = new StringBuilder();
            // A title takes precedence and gets the session marker; the summary is used, without a
            // marker, only when the title is empty. For example, title "News" and session "s1"
            // give "News#s1#".
            if (!TextUtils.isEmpty(shareInfo.title)) {
                sb.append(shareInfo.title);
                sb.append("#");
                sb.append(ShareSession.getSessionId());
                sb.append("#");
            } else {
                if (!TextUtils.isEmpty(shareInfo.summary)) {
                    sb.append(shareInfo.summary);
                }
            }
            if (!TextUtils.isEmpty(shareInfo.tag)) {
                // The tag is appended after a space only if it is not already in the text. For
                // example, an empty title with summary "S" and tag "T" gives "S T", while a
                // summary that already contains "T" stays unchanged.
                if(sb.indexOf(shareInfo.tag) == -1) {
                    sb.append(" ");
                    sb.append(shareInfo.tag);
                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        }
        intent.setType(type);
        return intent;
    }

    /**
     * Returns the first activity handling intent whose package passes isMessagingPackage. It
     * returns null for null arguments or when none matches.
     */
    public static ActivityInfo findMessagingActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);
        for (ResolveInfo info : list) {
            if (isMessagingPackage(info.activityInfo.applicationInfo.packageName)) {
                return info.activityInfo;
            }
        }
        return null;
    }

    /**
     * Outside hook for popup events. Within this class only onItemClick is called, from onClick.
     */
    public interface PopupCallback {
        void onPopupShown(SharePopup popup);

        void onItemClick(SharePopup popup, View view, int id);
    }

    /**
     * Replaces any previous callback; null turns the notification off.
     */
    public void setListener(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds entries without replacing earlier ones, so duplicates are possible. It ignores null or
     * empty input, and it does not refresh the views; applyBlackList has to run for the new
     * entries to hide anything.
     */
    public void setBlackList(List<String> blackList) {
        if (blackList != null && blackList.size() > 0) {
            this.blackList.addAll(blackList);
        }
    }
}
