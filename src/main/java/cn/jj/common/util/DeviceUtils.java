/*
 * Reads network state, the LAN address, hardware ids and build fields from Android, each in a
 * static method that needs no setup. Methods that Android may refuse for lack of a permission or
 * service catch the failure and answer "", 0 or false instead of throwing.
 */
package cn.jj.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the device tells of its network and itself; "" where Android refuses to tell.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        // No active network, or a query refused by Android, counts as unavailable.
        NetworkInfo info = getActiveNetwork(context);
        return null != info && info.isConnected();
    }

    /**
     * 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G or newer.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (null == info || !info.isConnected()) {
            return 0;
        }
        // The connection type is checked before the mobile subtype, so Wi-Fi returns 1 whatever
        // its subtype says.
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return 1;
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return 2;
        case TelephonyManager.NETWORK_TYPE_LTE:
        case TelephonyManager.NETWORK_TYPE_NR:
            return 4;
        // Every other subtype lands here, including unknown ones and non-Wi-Fi connections such as
        // Ethernet; for example, an HSPA mobile link gives 3.
        default:
            return 3;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return null == cm ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The first IPv4 address that is not a loopback one.
     */
    public static String getLanIp() {
        try {
            // getNetworkInterfaces may return null, and Collections.list then throws; that and any
            // socket error end in the catch with "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte address is IPv4, while IPv6 ones have 16 bytes; interfaces are
                    // taken in the order the system lists them, and the first match wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        try {
            // A missing Wi-Fi service or connection info throws here and ends as "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return null == mac ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // getTelephony can return null, or the call can be refused for lack of permission;
            // either ends as "".
            String id = getTelephony(context).getDeviceId();
            return null == id ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String id = getTelephony(context).getSubscriberId();
            return null == id ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerialNumber() {
        try {
            // From API 26 the serial comes from Build.getSerial, which throws SecurityException
            // without the phone-state permission; older systems read the field directly.
            return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return "";
        }
    }
}
