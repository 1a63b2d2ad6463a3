package cn.jj.sdkcomcore;

/**
  * 游戏大厅SDK的回调接口
  */
public interface JJCoreCallback {
    /**
     * Every result method receives the kernel event code and a payload string. JJCoreEventListener
     * forwards both, sometimes rewriting the payload first.
     */
    void onLoginResult(int eventCode, String paramString);

    void onRegisterResult(int eventCode, String paramString);

    void onSmsResult(int eventCode, String paramString);

    void onQuickLoginResult(int eventCode, String paramString);

    /**
     * Chosen instead of onSsoLoginSuccess when the payload's BizSrc is anything but 2, including
     * when BizSrc is missing. BizSrc is removed before delivery.
     */
    void onSsoLoginFailed(int eventCode, String paramString);

    void onAccountEvent(int eventCode, String paramString);

    void onSsoLoginSuccess(int eventCode, String paramString);

    void onPartnerLoginResult(int eventCode, String paramString);

    void onTokenEvent(int eventCode, String paramString);

    void onLogoutResult(int eventCode, String paramString);

    void onUserInfoResult(int eventCode, String paramString);

    void onCaptchaResult(int eventCode, String paramString);

    void onSmsCodeSent(int eventCode, String paramString);

    void onSmsCodeRequired(int eventCode, String paramString);

    void onSmsVerifyRequired(int eventCode, String paramString);

    void onAdviseNicknameResult(int eventCode, String paramString);

    void onNicknameAdvised(int eventCode, String paramString);

    void onNicknameNotAdvised(int eventCode, String paramString);

    void onFriendListResult(int eventCode, String paramString);

    void onGuestLoginResult(int eventCode, String paramString);

    void onAuthorizeResult(int eventCode, String paramString);

    void onRealNameResult(int eventCode, String paramString);

    void onPasswordChangeResult(int eventCode, String paramString);

    /**
     * onMobileBindStatus, onMobileBindSuccess and onMobileUnbindResult are picked by
     * MobileBindInfoType 1, 2 or 3. Only the status call carries the payload; the other two
     * receive "{}".
     */
    void onMobileBindStatus(int eventCode, String paramString);

    void onMobileBindSuccess(int eventCode, String paramString);

    void onMobileUnbindResult(int eventCode, String paramString);

    void onMobileBindFailed(int eventCode, String paramString);

    void onPartnerUserLoginResult(int eventCode, String paramString);

    void onAccountLinkResult(int eventCode, String paramString);

    void onAccountUnlinkResult(int eventCode, String paramString);

    void onPayResult(int eventCode, String paramString);

    void onBindResult(int eventCode, String paramString);

    /**
     * Receives every partner login whose PartnerID is not 45, including payloads without a
     * PartnerID.
     */
    void onOtherPartnerLogin(int eventCode, String paramString);

    void onExitResult(int eventCode, String paramString);

    void onReservedI(int eventCode, String paramString);

    void onReservedJ(int eventCode, String paramString);

    void onReservedK(int eventCode, String paramString);

    void onReservedL(int eventCode, String paramString);

    void onReservedM(int eventCode, String paramString);

    void onReservedN(int eventCode, String paramString);

    void onReservedO(int eventCode, String paramString);

    void onReservedP(int eventCode, String paramString);

    /**
     * These three take no arguments and fire only for connect type 2.
     */
    void onConnected();

    void onConnectRetryExceeded();

    void onDisconnected();
}
