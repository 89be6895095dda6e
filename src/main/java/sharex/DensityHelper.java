package sharex;

import android.content.Context;

public final class DensityHelper {
    public static int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
