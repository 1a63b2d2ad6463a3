/*
 * Sizes a window as fractions of one screen side, so width and height scale from the same length
 * whatever the current rotation.
 */
package cn.jj.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.jj.common.util.SessionEventHandler;

public class WindowUtils {

    // 小于1等同于小于100%，大于1等同于大于100%
    public static void setActivityWindowScale(Activity activity, float widthScale, float heightScale) {
        // isLandscape is always true here, so both scales use the shorter screen side.
        setWindowScale(activity, activity.getWindow(), widthScale, heightScale, true);
    }

    public static void setWindowScale(Context context, Window window, float widthScale, float heightScale, boolean isLandscape) {
        int baseSize = 0;

        DisplayMetrics dm = SessionEventHandler.getDisplayMetrics(context);
        // min and max make these the short and long sides regardless of rotation.
        int widthPixels = Math.min(dm.widthPixels, dm.heightPixels);
        int heightPixels = Math.max(dm.widthPixels, dm.heightPixels);

        // Width and height are both scaled from the same screen side
        if (isLandscape) {
            baseSize = widthPixels;
        } else {
            baseSize = heightPixels;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A scale outside 0.1 to 2.0 leaves that dimension as it was. For example, on a 1080x1920
        // screen with isLandscape true, a width scale of 0.5 gives 540 pixels.
        if (widthScale >= 0.1F && widthScale <= 2.0F) {
            layoutParams.width = (int) (baseSize * widthScale);
        }
        if (heightScale >= 0.1F && heightScale <= 2.0F) {
            layoutParams.height = (int) (baseSize * heightScale);
        }
        // Writing the params back is what applies the new size.
        window.setAttributes(layoutParams);
    }

}
