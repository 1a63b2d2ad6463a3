/*
 * Receives kernel notifications and relays them to the single JJCoreCallback set by the host,
 * mostly one to one with the event code and payload unchanged. A few events are split by a JSON
 * field in the payload (BizSrc, SmsActionType, AdviseType, MobileBindInfoType, PartnerID) into
 * different callback methods, sometimes with that field removed or the payload replaced by an
 * empty object. Connection events are filtered to connect type 2. The SSO temp ticket and account
 * state events go to the JJCoreWebCookieManager singleton instead, whether or not a callback is
 * set. Until setCallback gets a non-null value, each event bound for the callback is logged as an
 * error and dropped.
 */
package cn.jj.sdkcomcore;

import android.content.Context;

import cn.jj.sdkcomcore.tencent.WXLoginManager;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.www.jjopenplatformkernel.KernelNotify;

import org.json.JSONException;
import org.json.JSONObject;

public class JJCoreEventListener implements KernelNotify.KernelNotifyListener {
    /**
     * Target of every relayed event except the two routed to JJCoreWebCookieManager.
     */
    private JJCoreCallback callback = null;
    /**
     * Kept only to reach the JJCoreWebCookieManager singleton, which retains the context from its
     * first getInstance call.
     */
    private Context mContext;

    public JJCoreEventListener(Context context) {
        mContext = context;
    }

    public void setCallback(JJCoreCallback callback) {
        // A null argument leaves the current callback in place, so passing null cannot stop
        // delivery once a callback is set.
        if (null != callback) {
            this.callback = callback;
        }
    }

    /**
     * @return 是否callback是空的
     */
    private boolean isCallbackNull() {
        // Every forwarding method calls this first and returns when it is true, so a missing
        // callback costs one error log line per event instead of a NullPointerException.
        if (null == callback) {
            Logger.error("JJCoreEventListener", "JJCoreCallback is null");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 大厅的Socket连接成功的事件。
     *
     * @param connectType 连接类型
     */
    @Override
    public void onConnectSuccess(int connectType) {
        // Only connect type 2 reaches the callback. onConnectExceededRetryCount and onDisconnect
        // still log every type before filtering.
        if (2 == connectType) {
            // Nothing is queued here, so a connection that succeeds before a callback is set is
            // never reported.
            if (isCallbackNull()) {
                return;
            }

            // 大厅爽快连接成功
            callback.onConnected();
        }
    }

    /**
     * 当连接超过最大重试次数时，抛出这个事件。
     *
     * @param connectType 连接类型
     */
    @Override
    public void onConnectExceededRetryCount(int connectType) {
        Logger.error("JJCoreEventListener", "connectExceededRetryCountEvent connectType:" + connectType);
        if (2 == connectType) {
            if (isCallbackNull()) {
                return;
            }

            // 大厅Socket连接重试请求超过了最大重试次数
            callback.onConnectRetryExceeded();
        }
    }

    /**
     * 网络请求超时
     */
    @Override
    public void onTimeout(int connectType) {
        // Timeouts are only logged; no callback method exists for them and the callback need not
        // be set.
        Logger.error("JJCoreEventListener", "timeoutEvent connectType:" + connectType);
    }

    /**
     * 网络连接断开的事件。
     *
     * @param connectType 连接类型
     */
    @Override
    public void onDisconnect(int connectType) {
        Logger.error("JJCoreEventListener", "disconnectEvent connectType:" + connectType);
        if (2 == connectType) {
            if (isCallbackNull()) {
                return;
            }

            // 大厅的Socket连接断开
            callback.onDisconnected();
        }
    }

    /**
     * Events 1 and 6 are accepted and ignored.
     */
    @Override
    public void onEvent1(int eventCode, String data) {
    }

    @Override
    public void onEvent6(int eventCode, String data) {
    }

    /**
     * 登录事件。
     */
    @Override
    public void onLoginEvent(int eventCode, String data) {
        // The plain forwarding methods in this class follow this shape: check the callback, then
        // pass event code and payload through untouched.
        if (isCallbackNull()) {
            return;
        }

        // 登录回调
        callback.onLoginResult(eventCode, data);
    }

    /**
     * 注册事件。
     */
    @Override
    public void onRegisterEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 注册回调
        callback.onRegisterResult(eventCode, data);
    }

    /**
     * 使用短信验证码登录、注册的事件。
     */
    @Override
    public void onSmsLoginEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 短信验证码登录、注册回调
        callback.onSmsResult(eventCode, data);
    }

    /**
     * 快速登录的事件。
     */
    @Override
    public void onQuickLoginEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 快速登录回调
        callback.onQuickLoginResult(eventCode, data);
    }

    /**
     * TP单点登录事件
     */
    @Override
    public void onSsoLoginEvent(int eventCode, String data) {
        // The raw payload is logged before the null check, so it is recorded even when no callback
        // is set.
        Logger.error("JJCoreEventListener", "ssoLoginEvent: errorCode:" + eventCode + ", data:" + data);
        if (isCallbackNull()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // BizSrc decides the target: 2 means success, anything else, including a missing field
            // read as 1, means failure. The field is removed from both forwarded payloads, so
            // {"BizSrc":2,"Name":"a"} arrives at onSsoLoginSuccess as {"Name":"a"}.
            int bizSrc = jsonObject.optInt("BizSrc", 1);
            jsonObject.remove("BizSrc");
            if (2 == bizSrc) {
                callback.onSsoLoginSuccess(eventCode, jsonObject.toString());
            } else {
                callback.onSsoLoginFailed(eventCode, jsonObject.toString());
            }
        } catch (JSONException e) {
            // A payload that is not a JSON object is logged and no callback method runs.
            e.printStackTrace();
            Logger.error("JJCoreEventListener", "ssoLoginEvent exception:" + e.toString() + "\n ---  data:" + data);
        }

    }

    /**
     * 关于账号的事件。
     */
    @Override
    public void onAccountEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 账号回调
        callback.onAccountEvent(eventCode, data);
    }

    /**
     * 校验token的事件。
     */
    @Override
    public void onTokenEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // token回调
        callback.onTokenEvent(eventCode, data);
    }

    /**
     * 获取COOKIE的事件。
     */
    @Override
    public void onGetSSOTempTicketEvent(int eventCode, String data) {
        // Routed to the cookie manager before any callback check: this ticket drives the cookie
        // request chain started by requestCookie, not the host callback.
        JJCoreWebCookieManager.getInstance(mContext).notifyGetSSOTempTicket(eventCode, data);
    }

    /**
     * 请求用户信息的事件。
     */
    @Override
    public void onUserInfoEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 用户信息回调
        callback.onUserInfoResult(eventCode, data);
    }

    /**
     * 查询验证码的事件。
     */
    @Override
    public void onCaptchaEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 验证码回调
        callback.onCaptchaResult(eventCode, data);
    }

    /**
     * 获取短信验证码的事件。
     */
    @Override
    public void onGetSmsCheckCodeEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 短信验证码回调
        try {
            JSONObject json = new JSONObject(data);
            // SmsActionType picks the target: missing or 0 is only logged, 7 goes to
            // onSmsVerifyRequired, 3 and 4 to onSmsCodeSent, any other value to onSmsCodeRequired.
            // For example 5 lands on onSmsCodeRequired. The payload is forwarded unchanged, field
            // included.
            int actionType = json.optInt("SmsActionType", 0);
            if (0 == actionType) {
                Logger.error("JJCoreEventListener", "getSMSCheckCodeEvent--actionType == 0");
            } else if (7 == actionType) {
                callback.onSmsVerifyRequired(eventCode, data);
            } else if (3 == actionType || 4 == actionType) {
                callback.onSmsCodeSent(eventCode, data);
            } else {
                callback.onSmsCodeRequired(eventCode, data);
            }

        } catch (JSONException e) {
            // A payload that is not a JSON object reaches no callback method.
            e.printStackTrace();
            Logger.error("JJCoreEventListener", "getSMSCheckCodeEvent--e:" + e.toString());
        }
    }

    /**
     * 请求建议昵称的事件。
     */
    @Override
    public void onAdviseNicknameEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 建议昵称回调
        callback.onAdviseNicknameResult(eventCode, data);
    }

    /**
     * 是否需要建议昵称的事件。
     */
    @Override
    public void onNeedAdviseNicknameEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 是否需要建议昵称
        try {
            JSONObject json = new JSONObject(data);
            // A missing AdviseType defaults to 1, meaning advised. Unlike the SSO login and
            // mobile bind info events, the payload is forwarded unchanged.
            int adviseType = json.optInt("AdviseType", 1);
            if (1 == adviseType) {
                callback.onNicknameAdvised(eventCode, data);
            } else {
                callback.onNicknameNotAdvised(eventCode, data);
            }
        } catch (JSONException e) {
            // On a parse failure neither nickname method runs.
            e.printStackTrace();
            Logger.error("JJCoreEventListener", "getAdviseNicknameEvent--e:" + e.toString());
        }
    }

    /**
     * 实名的事件。
     */
    @Override
    public void onRealNameEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 实名回调
        callback.onRealNameResult(eventCode, data);
    }

    /**
     * 修改密码事件。
     */
    @Override
    public void onModifyPasswordEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 修改密码回调
        callback.onPasswordChangeResult(eventCode, data);
    }

    /**
     * 绑定手机、解绑手机的事件。
     */
    @Override
    public void onBindMobileEvent(int eventCode, String data) {
        // Bind and unbind results both go to onMobileBindFailed with the payload as received,
        // whatever the event code.
        if (isCallbackNull()) {
            return;
        }

        // 绑定手机回调
        callback.onMobileBindFailed(eventCode, data);
    }

    /**
     * 查询手机绑定信息的事件。
     */
    @Override
    public void onQueryMobileBindInfoEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            // A missing MobileBindInfoType counts as 1. Type 1 forwards the rest of the payload
            // with the field removed; types 2 and 3 send only an empty JSON object and drop the
            // payload; any other type, such as 4, reaches no callback method.
            int mobileBindInfoType = json.optInt("MobileBindInfoType", 1);
            json.remove("MobileBindInfoType");
            if (1 == mobileBindInfoType) {
                callback.onMobileBindStatus(eventCode, json.toString());
            } else if (2 == mobileBindInfoType) {
                callback.onMobileBindSuccess(eventCode, new JSONObject().toString());
            } else if (3 == mobileBindInfoType) {
                callback.onMobileUnbindResult(eventCode, new JSONObject().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("JJCoreEventListener", "queryMobileBindInfoEvent--e:" + e.toString());
        }
    }

    /**
     * 请求游戏好友列表事件。
     */
    @Override
    public void onFriendListEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 游戏好友回调
        callback.onFriendListResult(eventCode, data);
    }

    /**
     * 请求游客登录的事件。
     */
    @Override
    public void onGuestLoginEvent(int eventCode, String data) {
        // After the check, the kernel payload is discarded and onGuestLoginResult gets an empty
        // JSON object.
        if (isCallbackNull()) {
            return;
        }

        // 游客登录回调
        callback.onGuestLoginResult(eventCode, new JSONObject().toString());
    }

    /**
     * @brief 查询账号状态的事件。
     */
    @Override
    public void onAccountStateEvent(int eventCode, String data) {
        // Account state goes only to the cookie manager, where it picks the login mode and
        // continues the cookie request chain; no callback check applies.
        JJCoreWebCookieManager.getInstance(mContext).notifyAccountState(eventCode, data);

    }

    @Override
    public void onPartnerUserLoginEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onPartnerUserLoginResult(eventCode, data);

    }

    /**
     * 帐号关联事件。
     */
    @Override
    public void onAccountLinkEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 帐号关联回调
        callback.onAccountLinkResult(eventCode, data);
    }

    /**
     * 帐号解除关联事件。
     */
    @Override
    public void onAccountUnlinkEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 解除关联回调
        callback.onAccountUnlinkResult(eventCode, data);
    }

    /**
     * 充值事件
     */
    @Override
    public void onPayEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        // 充值回调
        callback.onPayResult(eventCode, data);
    }

    /**
     * 绑定事件
     */
    @Override
    public void onBindEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onBindResult(eventCode, data);
    }

    /**
     * TP帐号登录事件
     */
    @Override
    public void onAllPartnerUserLoginEvent(int eventCode, String data) {
        // Logged before the null check, like the SSO login event.
        Logger.error("JJCoreEventListener", "allPartnerUserLoginEvent eC:" + eventCode + ", data:" + data);
        if (isCallbackNull()) {
            return;
        }

        // PartnerID is read with 0 passed as the default; only a value equal to
        // WXLoginManager.PARTNER_ID goes to onPartnerLoginResult, every other id to
        // onOtherPartnerLogin, with the payload unchanged in both cases.
        int partnerId = JsonUtils.getInt(data, "PartnerID", 0);

        if (WXLoginManager.PARTNER_ID == partnerId) {
            callback.onPartnerLoginResult(eventCode, data);
        } else {
            callback.onOtherPartnerLogin(eventCode, data);
        }
    }

    /**
     * 账号退出事件
     */
    @Override
    public void onExitEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onExitResult(eventCode, data);
    }

    @Override
    public void onFinanceInfoEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onFinanceInfoResult(eventCode, data);
    }

    @Override
    public void onPayConfEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onPayConfResult(eventCode, data);
    }

    @Override
    public void onLogoutEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onLogoutResult(eventCode, data);
    }

    @Override
    public void onAuthorizeEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onAuthorizeResult(eventCode, data);
    }

    @Override
    public void onMsgRegisterEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onMsgRegisterResult(eventCode, data);
    }

    @Override
    public void onEvent207(int eventCode, String data) {
        // Events 207 to 210, 212 and 213 only run the null check; nothing is forwarded, yet a
        // missing callback still logs an error for them.
        if (isCallbackNull()) {
            return;
        }
    }

    @Override
    public void onEvent208(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }
    }

    @Override
    public void onEvent209(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }
    }

    @Override
    public void onEvent210(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }
    }

    @Override
    public void onMsgPushEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onMsgPushed(eventCode, data);
    }

    @Override
    public void onEvent212(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }
    }

    @Override
    public void onEvent213(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }
    }

    @Override
    public void onMsgReceiptEvent(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onMsgReceiptResult(eventCode, data);
    }

    @Override
    public void onEvent251(int eventCode, String data) {
        // Events 251, 252 and 253 map to onReservedN, onReservedO and onReservedP in that order.
        if (isCallbackNull()) {
            return;
        }

        callback.onReservedN(eventCode, data);
    }

    @Override
    public void onEvent252(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onReservedO(eventCode, data);
    }

    @Override
    public void onEvent253(int eventCode, String data) {
        if (isCallbackNull()) {
            return;
        }

        callback.onReservedP(eventCode, data);
    }
}
