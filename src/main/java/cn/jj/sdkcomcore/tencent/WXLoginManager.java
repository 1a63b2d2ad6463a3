/*
 * Turns a WeChat authorization code and state into a partner login request and passes it as JSON
 * to JJCoreManager.loginWithPartnerUser, returning that call's result. Test mode is a flag kept on
 * this singleton and added to every later request. The code and the network are checked before
 * anything is built, so no request goes out for an empty code or when there is no network.
 */
package cn.jj.sdkcomcore.tencent;

import android.content.Context;

import cn.jj.common.util.DeviceUtils;
import cn.jj.sdkcomcore.JJCoreCallback;
import cn.jj.sdkcomcore.JJCoreManager;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a WeChat authorization code as partner 45. The answer comes back as kernel event
 * 38, which JJCoreEventListener routes to onPartnerLoginResult.
 */
public class WXLoginManager {
    public static final int PARTNER_ID = 45;

    private static WXLoginManager instance = null;
    private Context context;
    private JJCoreCallback callback = null;
    /**
     * Once set, the flag stays on for the life of the instance; nothing here turns it off.
     */
    private boolean testMode = false;

    private WXLoginManager(Context context) {
        this.context = context;
    }

    public static WXLoginManager getInstance(Context context) {
        if (null == instance) {
            // Created from the first context passed; later contexts are ignored.
            instance = new WXLoginManager(context);
        }
        return instance;
    }

    public void setCallback(JJCoreCallback callback) {
        this.callback = callback;
    }

    /**
     * Marks later logins for the test server.
     */
    public void enableTestMode() {
        testMode = true;
    }

    /**
     * @return 5 for an empty code, 3 without network, else the result of the partner login
     */
    public int login(String code, int state) {
        if (StringUtils.isEmpty(code)) {
            return 5;
        }
        if (!DeviceUtils.isNetworkAvailable(context)) {
            return 3;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("PartnerID", PARTNER_ID);
            param.put("Code", code);
            param.put("State", state);
            // TestMode is added only when the flag is on; otherwise the key is absent rather than
            // 0.
            if (testMode) {
                param.put("TestMode", 1);
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the fields set so
            // far.
            Logger.error("WXLoginManager", "login param:" + e.toString());
        }
        return JJCoreManager.getInstance(context).loginWithPartnerUser(param.toString());
    }
}
