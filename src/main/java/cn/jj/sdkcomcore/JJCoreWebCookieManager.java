/*
 * Writes lobby login cookies for a URL's host and reports whether the WebView cookie store already
 * holds the current user. requestCookie starts an asynchronous chain: depending on the account
 * state set by setUserInfo, it either queries account state first or asks the kernel for an SSO
 * temp ticket, and JJCoreEventListener feeds the replies into notifyAccountState and
 * notifyGetSSOTempTicket. The ticket is exchanged for cookie data over HTTP on a worker thread.
 * The response is posted back to the main looper and written into the cookie store, and
 * finishCookieRequest reports a code to the stored ResultCallback. One singleton carries the
 * request state between these steps, and only one request runs at a time.
 */
package cn.jj.sdkcomcore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jj.common.util.HashUtils;
import cn.jj.util.HttpUtils;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;
import cn.jj.util.data.ValueHolder;
import cn.jj.sdkcomcore.callback.ResultCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web COOKIE和大厅账号的关系管理、登录态管理
 */
public class JJCoreWebCookieManager {

    private static JJCoreWebCookieManager instance = null;
    private ResultCallback mResultCallback = null;
    /**
     * Allows one cookie request at a time. finishCookieRequest clears it, as does a kernel call that
     * refuses at once.
     */
    private boolean isRequestCookieING = false;
    private Context context;
    /**
     * Set by setUserInfo; 4 makes requestCookie query account state first, and 0 selects login
     * mode 3 directly.
     */
    private int mAccountState = 0;
    /**
     * Written into the loginMode cookie: 2 for a formal account, 3 for a guest, set by
     * updateLoginMode or by the GuestState branch in notifyAccountState.
     */
    private int loginMode = 2;
    private int mUserID = 0;
    private int mAppID = 0;
    /**
     * Host source for the cookie write, saved by requestCookie because the write happens several
     * callbacks later.
     */
    private String mCookieUrl = "";

    /**
     * Bound to the context's main looper, so dealGetCookieResult and the listener call run there,
     * not on the HTTP thread; only message 1 is handled.
     */
    private Handler mHandler = null;
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int retCode = msg.arg1;    // 返回码，1成功，2失败
                    String data = String.valueOf(msg.obj);
                    dealGetCookieResult(retCode, data);
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    private JJCoreWebCookieManager(Context context) {
        this.context = context;
        mHandler = new Handler(context.getMainLooper(), handlerCallback);
    }

    public static JJCoreWebCookieManager getInstance(Context context) {

        // The context of the first call is kept; contexts passed on later calls are ignored.
        if (null == instance) {
            instance = new JJCoreWebCookieManager(context);
        }

        return instance;
    }

    public void setUserInfo(int userId, int accountState) {
        this.mUserID = userId;
        this.mAccountState = accountState;
    }

    /**
     * COOKIE里是否有平台登录信息
     */
    public boolean hasUserCookie(String cookieUrl) {

        if (StringUtils.isEmpty(cookieUrl)) {
            return false;
        }

        if (0 == mUserID) {
            return false;
        }

        // Cookies are looked up by host only, so the path and scheme of cookieUrl play no part; a
        // malformed URL leaves the domain empty and gives false.
        String domain = "";
        URL url;
        try {
            url = new URL(cookieUrl);
            domain = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (StringUtils.isEmpty(domain)) {
            return false;
        }

        String cookieInfo = CookieManager.getInstance().getCookie(domain);
        if (StringUtils.isEmpty(cookieInfo)) {
            return false;
        }

        // The raw cookie string holds "name=value" pairs split by "; "; one of them must be
        // "User_Id=" followed by the current id.
        if (("; " + cookieInfo + ";").contains("; User_Id=" + mUserID + ";")) {
            // For example, cookie "a=1; User_Id=42; b=2" with user 42 becomes "; a=1; User_Id=42;
            // b=2;" and matches, while User_Id=421 would not, because the closing semicolon is
            // part of the pattern.
            return true;
        }

        return false;
    }

    /**
     * 请求TP Cookie
     */
    public int requestCookie(String cookieUrl, ResultCallback listener) {
        // Returns 1 if a request is already running and 6 if no user id is set. Otherwise it
        // returns the kernel call's code. When that is 0 the listener hears the outcome later
        // through finishCookieRequest; any other code ends the request at once.
        Logger.error("JJCoreWebCookieManager", "requestCookie url:" + cookieUrl + " , isRequestCookieING:" + isRequestCookieING + ",userID:" + mUserID);
        if (isRequestCookieING) {
            return 1;
        }

        if (0 == mUserID) {
            return 6;
        }

        // Set before the kernel call so another requestCookie during the chain returns 1.
        isRequestCookieING = true;
        mCookieUrl = cookieUrl;

        // App id and listener are captured now for use by dealGetCookieResult and
        // finishCookieRequest.
        mAppID = JJCoreManager.getInstance(context).getAppId();
        mResultCallback = listener;

        // Account state 4 queries the state and lets notifyAccountState pick the login mode; other
        // states fix the mode now and go straight to the ticket.
        if (updateLoginMode()) {
            int ret = JJCoreManager.getInstance(context).getAccountState();
            if (0 != ret) {
                isRequestCookieING = false;
            }
            Logger.error("JJCoreWebCookieManager", "requestCookie queryAccountStatus:" + ret);
            return ret;
        } else {
            int ret = JJCoreManager.getInstance(context).getTicket();
            if (0 != ret) {
                isRequestCookieING = false;
            }
            Logger.error("JJCoreWebCookieManager", "requestCookie getSSOTempTicket:" + ret);
            return ret;
        }
    }

    /**
     * 更新登录方式，返回是否需要查询登录状态
     */
    private boolean updateLoginMode() {
        // For example, state 0 gives mode 3, state 1 gives mode 2, and state 4 returns true
        // without touching loginMode.
        if (0 == mAccountState) {
            loginMode = 3;
        }
        else if (4 == mAccountState) {
            return true;
        } else {
            loginMode = 2;
        }

        return false;
    }

    /**
     * 通知接口：查询登录状态的回调
     */
    public void notifyAccountState(int eventCode, String data) {
        Logger.error("JJCoreWebCookieManager", "notifyAccountState errorCode:" + eventCode);

        if (0 == eventCode) { // 成功
            try {
                JSONObject jsonObj = new JSONObject(data);
                // GuestState 0 is a formal account and gives mode 2; any other value, including a
                // missing field read as 1, gives mode 3.
                int guestState = jsonObj.optInt("GuestState", 1);
                if (0 == guestState) { // 正式用户
                    loginMode = 2;
                }
                else { // 游客用户
                    loginMode = 3;
                }

                int ret = JJCoreManager.getInstance(context).getTicket();
                Logger.error("JJCoreWebCookieManager", "notifyAccountState getSSOTempTicket:" + ret);
                // A refused ticket call ends the request with 1001 instead of the kernel's code.
                if (0 != ret) {
                    // 收到错误码
                    finishCookieRequest(1001);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 收到错误码
            finishCookieRequest(eventCode);
        }
    }

    /**
     * 通知接口：获取TP的临时ticket的回调，此时才可以去请求COOKIE
     */
    public void notifyGetSSOTempTicket(int errorCode, String data) {
        Logger.error("JJCoreWebCookieManager", "notifyGetSSOTempTicket errorCode:" + errorCode);
        if (0 == errorCode) {
            String ticket = null, ticketCreateTime = null;
            try {
                JSONObject jsonObj = new JSONObject(data);
                // Missing fields become empty strings and are still sent; the rev flag in the
                // reply decides the outcome.
                ticket = jsonObj.optString("Ticket", "");
                ticketCreateTime = jsonObj.optString("TicketCreateTime", "");

                Logger.error("JJCoreWebCookieManager", "notifyGetSSOTempTicket--ticketTime:" + ticketCreateTime + ", userID:" + mUserID);

                requestSsoLogin(mUserID, ticket, ticketCreateTime);
            } catch (JSONException exp) {
                exp.printStackTrace();
            }

        } else {
            // 下面的流程无法执行
            finishCookieRequest(errorCode);  // 收到错误码
        }
    }

    /**
     * 用临时ticket请求COOKIE
     */
    protected void requestSsoLogin(int userId, String ticket, String ticketTime) {
        // The query carries the user id as j, the ticket time as d and the ticket as p.
        final String url = String.format(Locale.getDefault(), "https://sso.example/lobby/appssologin.php?j=%d&d=%s&p=%s&t=0", userId, ticketTime, ticket);

        new Thread(new Runnable() {

            public void run() {
                ValueHolder<byte[]> myHolder = new ValueHolder<byte[]>();
                // The fetch runs on its own thread; the result goes back as message 1 with arg1
                // set to 1 and the body text on success, or arg1 set to 2 on failure.
                boolean result = HttpUtils.fetch(url, myHolder);
                Message msg = mHandler.obtainMessage(1);
                if (result) {
                    String response = new String(myHolder.getValue());
                    msg.arg1 = 1;
                    msg.obj = response;
                } else {
                    msg.arg1 = 2;
                }

                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 处理请求COOKIE的结果
     */
    protected void dealGetCookieResult(int retCode, String data) {
        Logger.error("JJCoreWebCookieManager", "dealGetCookieResult retCode:" + retCode);
        // A failed fetch, an absent or false rev flag, malformed JSON or a failed cookie write all
        // end with 10001; only a successful write gives 0.
        if (2 == retCode) {
            finishCookieRequest(10001);
        } else if (1 == retCode) {
            List<String> cookieList = new ArrayList<String>();
            try {
                JSONObject jsonObj = new JSONObject(data);
                if (jsonObj.optBoolean("rev", false)) {
                    JSONObject data1 = jsonObj.optJSONObject("data");
                    JSONObject data2 = jsonObj.optJSONObject("data2");
                    // Every key of data2 becomes a key=value cookie; data contributes only
                    // usercookiekey and userlogininfo, each only when present.
                    Iterator<String> iter = null == data2 ? null : data2.keys();
                    String strKey;
                    if (null != iter) {
                        while (iter.hasNext()) {
                            strKey = iter.next();
                            cookieList.add(strKey + "=" + data2.optString(strKey));
                        }
                    }
                    if (null != data1 && data1.has("usercookiekey")) {
                        cookieList.add("usercookiekey=" + data1.optString("usercookiekey"));
                    }
                    if (null != data1 && data1.has("userlogininfo")) {
                        cookieList.add("userlogininfo=" + data1.optString("userlogininfo"));
                    }

                    // mob_key hashes the same timestamp written into the timestamp cookie,
                    // followed by the user id and a fixed suffix, so both cookies must come from
                    // this one call.
                    final long timestamp = System.currentTimeMillis();
                    final StringBuilder builder = new StringBuilder();
                    builder.append(timestamp).append(mUserID).append("YOUR_MOB_KEY_SALT");

                    // These five entries are always added, so setCookies never receives an empty
                    // list from here.
                    cookieList.add("appVer=4");
                    cookieList.add("appID=" + mAppID);
                    cookieList.add("loginMode=" + loginMode);
                    cookieList.add("timestamp=" + timestamp);
                    cookieList.add("mob_key=" + HashUtils.hash(builder.toString()));

                    if (setCookies(mCookieUrl, cookieList)) {
                        finishCookieRequest(0);
                    } else {
                        finishCookieRequest(10001);
                    }
                } else {
                    finishCookieRequest(10001);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finishCookieRequest(10001);
            }

        }
    }

    /**
     * 写COOKIE
     */
    private boolean setCookies(String cookieUrl, List<String> cookieList) {
        if (StringUtils.isEmpty(cookieUrl)) {
            return false;
        }

        if (null == cookieList || 0 == cookieList.size()) {
            return false;
        }

        String domain = "";
        URL url;
        try {
            url = new URL(cookieUrl);
            domain = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (StringUtils.isEmpty(domain)) {
            return false;
        }

        // createInstance has to precede CookieSyncManager.getInstance below; sync then flushes the
        // written cookies to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Each entry is a name=value string set against the host alone, with no path or expiry
        // attributes.
        for (String cookie : cookieList) {
            cookieManager.setCookie(domain, cookie);
        }
        CookieSyncManager.getInstance().sync();

        return true;
    }

    /**
     * 结束
     */
    private void finishCookieRequest(int ret) {
        // The flag is cleared before the listener runs, so the listener may start a new request
        // from onResult; the result map is always empty, and only the code carries the outcome.
        isRequestCookieING = false;

        mResultCallback.onResult(ret, new HashMap<>());
    }

}
