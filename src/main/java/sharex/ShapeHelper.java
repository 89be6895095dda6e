package sharex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

/**
 * An icon over a rounded rectangle of a colour.
 */
public final class ShapeHelper {
    /**
     * insets are the icon's left, top, right and bottom insets; radii the corners' radii, from the
     * top left clockwise.
     */
    public static Drawable buildDrawable(Context context, int colorId, int iconId, int[] insets, int[] radii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(colorId));
        float[] corners = new float[8];
        for (int i = 0; i < 4; i++) {
            corners[i * 2] = corners[i * 2 + 1] = radii[i];
        }
        background.setCornerRadii(corners);
        Drawable icon = context.getResources().getDrawable(iconId);
        LayerDrawable layers = new LayerDrawable(new Drawable[] {background, icon});
        layers.setLayerInset(1, insets[0], insets[1], insets[2], insets[3]);
        layers.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        return layers;
    }
}
