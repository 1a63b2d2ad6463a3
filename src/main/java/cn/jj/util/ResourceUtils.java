/*
 * Resolves resource ids by name through Resources.getIdentifier in the app's own package, with one
 * helper per resource type. Names are given without the type prefix, for example "icon" rather
 * than "drawable/icon".
 */
package cn.jj.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package; 0 when there is none.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        // The lookup happens by name at run time, so a resource that does not exist gives 0 rather
        // than an error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
