/*
 * Reads the device id, the app's channel meta-data and the display metrics from a Context; each
 * call asks Android again and keeps nothing.
 */
package cn.jj.common.util;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.jj.util.AppUtils;

/**
 * Ids of this device and app install, and the screen size.
 */
public class SessionEventHandler {

    /**
     * The Android id, or "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return null == id ? "" : id;
    }

    /**
     * The channel the app declares in its meta-data "cn.jj.sdk.channelid", or "".
     */
    public static String getChannelId(Context context) {
        Bundle metaData = AppUtils.getAppMetaData(context);
        if (null == metaData || null == metaData.get("cn.jj.sdk.channelid")) {
            return "";
        }
        // String.valueOf also covers meta-data that Android stored as a number, so a manifest
        // value of 42 comes back as "42".
        return String.valueOf(metaData.get("cn.jj.sdk.channelid"));
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
