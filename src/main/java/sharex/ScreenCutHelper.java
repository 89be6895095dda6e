package sharex;

import android.content.Context;

/**
 * Opens the screen-cut view over the page's image.
 */
public final class ScreenCutHelper {
    public static RatioViewHolder startCut(Context context, ShareInfo shareInfo) {
        RatioViewHolder holder = new RatioViewHolder(context, shareInfo);
        holder.show("screen_cut");
        return holder;
    }
}
