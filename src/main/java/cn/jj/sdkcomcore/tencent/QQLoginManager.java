/*
 * Turns a QQ openid and flag into a partner login request and passes it as JSON to
 * JJCoreManager.loginWithPartnerUser, returning that call's result. The login's real answer
 * arrives later as a kernel event. The openid and the network are checked first, so no request
 * goes out for an empty openid or when there is no network.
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
 * Logs in with a QQ openid as partner 46. The answer comes back as kernel event 38, which
 * JJCoreEventListener routes to onOtherPartnerLogin.
 */
public class QQLoginManager {
    public static final int PARTNER_ID = 46;

    /**
     * Created from the first context passed; later contexts are ignored.
     */
    private static QQLoginManager instance = null;
    private Context context;
    private JJCoreCallback callback = null;

    private QQLoginManager(Context context) {
        // The context is kept exactly as given, unlike TKAPIPayManager, which keeps the
        // application context.
        this.context = context;
    }

    public static QQLoginManager getInstance(Context context) {
        if (null == instance) {
            instance = new QQLoginManager(context);
        }
        return instance;
    }

    public void setCallback(JJCoreCallback callback) {
        this.callback = callback;
    }

    /**
     * @return 5 for an empty openid, 3 without network, else the result of the partner login
     */
    public int login(String openId, int flag) {
        if (StringUtils.isEmpty(openId)) {
            return 5;
        }
        if (!DeviceUtils.isNetworkAvailable(context)) {
            return 3;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("PartnerID", PARTNER_ID);
            param.put("OpenID", openId);
            param.put("Flag", flag);
        } catch (JSONException e) {
            Logger.error("QQLoginManager", "login param:" + e.toString());
        }
        return JJCoreManager.getInstance(context).loginWithPartnerUser(param.toString());
    }
}
