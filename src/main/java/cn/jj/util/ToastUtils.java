/*
 * Shows a toast at a given gravity; showToast is the zero-offset form of showToastWithOffset.
 */
package cn.jj.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * The fields are not final, so callers can reassign them.
     */
    public static int GRAVITY_TOP = Gravity.TOP;
    public static int GRAVITY_CENTER = Gravity.CENTER;
    public static int GRAVITY_BOTTOM = Gravity.BOTTOM;

    /**
     * These copy Toast's duration values, so Toast's own constants can also be passed directly.
     */
    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    public static int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static void showToast(Context context, CharSequence text, int duration, int gravity) {
        showToastWithOffset(context, text, duration, gravity, 0, 0);
    }

    public static void showToastWithOffset(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        // makeText and show need a thread with a Looper, normally the main thread.
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

}
