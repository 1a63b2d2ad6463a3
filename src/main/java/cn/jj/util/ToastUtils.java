package cn.jj.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * These match Android Gravity TOP, CENTER and BOTTOM. The fields are not final, so callers can
     * reassign them.
     */
    public static int GRAVITY_TOP = 48;
    public static int GRAVITY_CENTER = 17;
    public static int GRAVITY_BOTTOM = 80;

    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    public static int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static void showToast(Context context, CharSequence text, int duration, int gravity) {
        showToastWithOffset(context, text, duration, gravity, 0, 0);
    }

    /**
     * Offsets are pixels measured from the gravity position. Toast.makeText needs a thread with a
     * Looper.
     */
    public static void showToastWithOffset(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

}
