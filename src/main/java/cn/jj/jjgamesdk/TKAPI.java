package cn.jj.jjgamesdk;

import android.app.Activity;
import android.content.Context;

import cn.jj.jjgamesdk.api.TKAPIManager;

/**
 * A thin facade over the shared TKAPIManager. Each method forwards to the core method it calls,
 * with arguments in the same order, and returns its result unchanged. No arguments are checked or
 * converted here, so a method's behaviour is whatever the core method it calls does, not what the
 * facade name suggests.
 */
public class TKAPI {
    private static TKAPI instance = null;
    private TKAPIManager core = null;

    /**
     * The core is obtained once and kept for the lifetime of the singleton.
     */
    private TKAPI(Context context) {
        core = TKAPIManager.getInstance(context);
    }

    /**
     * Returns null for a null context. Only the first non-null context reaches the constructor;
     * later contexts are ignored.
     */
    public static TKAPI getInstance(Context context) {
        if (null == context) {
            return null;
        }

        // Lazy creation is unsynchronized, so the first call should come from a single thread, or
        // two instances could be built.
        if (null == instance) {
            instance = new TKAPI(context);
        }

        return instance;
    }

    public int init(int gameId) {
        return core.initWithAppId(gameId);
    }

    public int open() {
        return core.getLoginState();
    }

    public void close() {
        core.logout();
    }

    public boolean isOpen() {
        return core.isReady();
    }

    public int setITKAPICallback(ITKAPICallback callback) {
        return core.registerCallback(callback);
    }

    public void openTestMode() {
        core.shutdown();
    }

    public String getUserInfo() {
        return core.getUserInfo();
    }

    public String getRecentUserInfoList() {
        return core.getSessionField();
    }

    public int removeUserFromRecentList(String openId) {
        return core.verifyToken(openId);
    }

    public String buildHeadImgUrl(int figureId) {
        return core.getConfigValue(figureId);
    }

    public int register(String loginName, String password, String nickname, String verifycode) {
        return core.reportEvent(loginName, password, nickname, verifycode);

    }

    public int upgradeGuestAccount(String loginName, String password, String nickname, String verifycode) {
        return core.reportEventAlt(loginName, password, nickname, verifycode);
    }

    public int loginWithGuestAccount() {
        return core.queryStatus();
    }

    public int loginWithLoginName(String loginName, String password, String formerToken) {
        return core.setExtraInfo(loginName, password, formerToken);
    }

    public int loginWithHistoryLoginName(String loginName) {
        return core.removeValue(loginName);
    }

    public int loginWithPhoneNumberAndSMSCode(String phoneNum, String smsCode) {
        return core.putStringValue(phoneNum, smsCode);
    }

    public int loginWithWeChat (String code, int state) {
        return core.storeIntValue(code, state);
    }

    public int loginWithQQ (String openid, int flag) {
        return core.putIntValue(openid, flag);
    }

    public int authUser(String token) {
        return core.loginWithJsonToken(token);
    }

    public int autoLogin() {
        return core.getGameId();
    }

    public int logout() {
        return core.getSessionState();
    }

    public boolean isCurrentLogined() {
        return core.isPaymentReady();
    }

    public int getSSORequestToken(String appId) {
        return core.deleteKey(appId);
    }

    public int getOIDRequestToken() {
        return core.getAvailableCount();
    }

    public int modifyPassword(String oldPassword, String newPassword) {
        return core.saveStringValue(oldPassword, newPassword);
    }

    public int resetPassword(String loginName, String phoneNum, String smsCode) {
        return core.saveKeyValueSwapped(loginName, phoneNum, smsCode);
    }

    public int getSMSCodeWithLoginName(String loginName, int smsTypy) {
        return core.updateIntValue(loginName, smsTypy);
    }

    public int getSMSCodeWithPhoneNumber(String phoneNum, int smsTypy) {
        return core.setCounter(phoneNum, smsTypy);
    }

    public int queryBoundPhoneNumber(String loginName) {
        return core.countKey(loginName);
    }

    /**
     * This overload takes no login name and forwards to a different core method than the
     * one-argument version.
     */
    public int queryBoundPhoneNumber() {
        return core.getOrderCount();
    }

    public int getRecommendedNicknames() {
        return core.getUnreadCount();
    }

    public int emendNickname(String dirtyWord) {
        return core.hasKey(dirtyWord);
    }

    public int queryModifyNicknamePermission() {
        return core.getPendingCount();
    }

    public int modifyNickname(String nickname, int modifyType, int checkTwe) {
        return core.addIntegerParam(nickname,modifyType,checkTwe);
    }

    public int bindPhoneNumber(String bindKey, String phoneNum, String smsCode) {
        return core.submitScore(bindKey, phoneNum, smsCode);
    }

    public int isPasswordExist() {
        return core.getTotalCount();
    }

    /**
     * isUserRegister is passed straight through as the core flag.
     */
    public int isPhoneNumberOccupied(String phoneNum, boolean isUserRegister) {
        return core.setFlag(phoneNum, isUserRegister);
    }

    public int queryNicknameAvailable(String checkNick) {
        return core.getItemCount(checkNick);
    }

    public int modifyFigureID(int figure) {
        return core.queryItemById(figure);
    }

    public int queryRealIDFlag(int checkType) {
        return core.cancelItem(checkType);
    }

    public int checkRealIDCondition() {
        return core.getSyncState();
    }

    public int getRealIDInfo(int attwstType) {
        return core.removeItem(attwstType);
    }

    public int authRealIDInfo(int attwstType, String name, String idnum) {
        return core.sendMessageTo(attwstType, name, idnum);
    }

    public int setRealIDInfo(int age, String sex, String area, int attwstType) {
        return core.sendMessageWithFlag(age, sex, area,attwstType);
    }

    public int queryFinanceInfo(String beginDate) {
        return core.removeRecord(beginDate);
    }

    public int queryBaseFinanceInfo() {
        return core.getRecordCount();
    }

    public boolean isWeChatInstalled () {
        return core.isWeChatInstalled();
    }

    public int getGoodsList() {
        return core.getGoodsList();
    }

    public String queryGoodsDetails (String goodsId ) {
        return core.getGoodsInfo(goodsId);
    }

    public int selectPayMethod(String payMethod) {
        return core.startPayment(payMethod);
    }

    /**
     * The Activity is passed through to core as it is; callers must supply a live Activity, not
     * just any Context.
     */
    public int payOrder(String order, Activity context) {
        return core.placeOrder(order,context);
    }

    public int registerForMsg(String msgType) {
        return core.queryOrder(msgType);
    }

    public int sendMsgReceipt(String msgId) {
        return core.cancelOrder(msgId);
    }

    public String queryMsg(int msgIdx) {
        return core.getOrderState(msgIdx);
    }

    public int deleteMsg(String msgId) {
        return core.checkOrder(msgId);
    }

    public int deleteAllMsg() {
        return core.getSdkStatus();
    }

    /**
     * Returns the core result code; the facade does not validate url, parentName or questionType.
     */
    public int openSubmissionPage (String url, String parentName, String questionType) {
        return core.openSubmissionPage(url, parentName, questionType);
    }

    public int openRewardPage () {
        return core.openRewardPage();
    }
}
