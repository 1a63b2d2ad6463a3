/*
 * Performs a GET on the calling thread with 10-second connect and read timeouts, and copies the
 * whole body into memory. The boolean result tells whether holder received a value.
 */
package cn.jj.util;

import cn.jj.util.data.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET; call it off the main thread.
 */
public class HttpUtils {

    /**
     * Puts the body of a 200 answer in holder and returns true; any other answer or error gives
     * false.
     */
    public static boolean fetch(String url, ValueHolder<byte[]> holder) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request. Any code other than 200, including 204, returns
            // false and leaves holder unchanged.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Reads in 4 KB chunks until the end of the stream; the whole body is held in memory
            // before it is stored.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            holder.setValue(out.toByteArray());
            return true;
        } catch (Exception e) {
            Logger.error("HttpUtils", "fetch " + url + " failed:" + e.toString());
            return false;
        } finally {
            // disconnect runs on every path, including the early return for a non-200 code.
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
