/*
 * Declares the callbacks through which the lobby SDK hands results to the host app;
 * JJCoreEventListener is the code shown calling them. Except for the three argument-free
 * connection methods, each takes the event code and a string payload, and several pairs share one
 * kernel event that the listener splits by a JSON field.
 */
package cn.jj.sdkcomcore;

/**
  * 游戏大厅SDK的回调接口
  */
public interface JJCoreCallback {
    void onLoginResult(int eventCode, String data);

    void onRegisterResult(int eventCode, String data);

    void onSmsResult(int eventCode, String data);

    void onQuickLoginResult(int eventCode, String data);

    /**
     * Gets SSO login events whose BizSrc is anything but 2, including a payload with no BizSrc,
     * with that field removed from the payload.
     */
    void onSsoLoginFailed(int eventCode, String data);

    void onAccountEvent(int eventCode, String data);

    void onSsoLoginSuccess(int eventCode, String data);

    void onPartnerLoginResult(int eventCode, String data);

    void onTokenEvent(int eventCode, String data);

    void onLogoutResult(int eventCode, String data);

    void onUserInfoResult(int eventCode, String data);

    void onCaptchaResult(int eventCode, String data);

    void onSmsCodeSent(int eventCode, String data);

    void onSmsCodeRequired(int eventCode, String data);

    void onSmsVerifyRequired(int eventCode, String data);

    void onAdviseNicknameResult(int eventCode, String data);

    void onNicknameAdvised(int eventCode, String data);

    void onNicknameNotAdvised(int eventCode, String data);

    void onFriendListResult(int eventCode, String data);

    /**
     * The listener always passes an empty JSON object here instead of the kernel payload, so only
     * the event code carries the outcome.
     */
    void onGuestLoginResult(int eventCode, String data);

    void onAuthorizeResult(int eventCode, String data);

    void onRealNameResult(int eventCode, String data);

    void onPasswordChangeResult(int eventCode, String data);

    /**
     * Gets mobile bind info of type 1 or with no type, minus the type field; types 2 and 3 go to
     * the next two methods with an empty JSON object.
     */
    void onMobileBindStatus(int eventCode, String data);

    void onMobileBindSuccess(int eventCode, String data);

    void onMobileUnbindResult(int eventCode, String data);

    /**
     * Every bind or unbind mobile event reaches this method unchanged, whatever its event code.
     */
    void onMobileBindFailed(int eventCode, String data);

    void onPartnerUserLoginResult(int eventCode, String data);

    void onAccountLinkResult(int eventCode, String data);

    void onAccountUnlinkResult(int eventCode, String data);

    void onPayResult(int eventCode, String data);

    void onBindResult(int eventCode, String data);

    void onOtherPartnerLogin(int eventCode, String data);

    void onExitResult(int eventCode, String data);

    void onFinanceInfoResult(int eventCode, String data);

    void onPayConfResult(int eventCode, String data);

    void onMsgPushed(int eventCode, String data);

    void onMsgRegisterResult(int eventCode, String data);

    void onMsgReceiptResult(int eventCode, String data);

    void onReservedN(int eventCode, String data);

    void onReservedO(int eventCode, String data);

    void onReservedP(int eventCode, String data);

    void onConnected();

    void onConnectRetryExceeded();

    void onDisconnected();
}
