/*
 * Exposes the SDK to game code through one lazily created object that wraps the core manager
 * obtained from the first non-null context. Setup, connection, account, real-ID, payment and
 * message calls all pass straight through, so the core alone decides any required order between
 * init, open, callback registration and requests. Most methods return the core's int status at
 * once. A few, such as user info, goods details and stored messages, return a String directly from
 * the core.
 */
package cn.jj.jjgamesdk;

import android.app.Activity;
import android.content.Context;

import cn.jj.jjgamesdk.api.TKAPIManager;

/**
 * A thin facade over the shared TKAPIManager. Each method forwards to the core method that does
 * its job, mostly under the same name, with arguments in the same order, and returns its result
 * unchanged. No arguments are checked or converted here.
 */
public class TKAPI {
    /**
     * Shared instance, assigned only inside getInstance and never reset in this class, so it stays
     * for the rest of the process.
     */
    private static TKAPI instance = null;
    /**
     * Set once in the constructor; every method calls through it without a null check.
     */
    private TKAPIManager core = null;

    private TKAPI(Context context) {
        core = TKAPIManager.getInstance(context);
    }

    public static TKAPI getInstance(Context context) {
        // A null context returns null even when an instance already exists, so callers must check
        // the result.
        if (null == context) {
            return null;
        }

        // Later calls reuse the first instance and ignore the context they pass. For example, a
        // second Activity gets the object that was built with the first one.
        if (null == instance) {
            instance = new TKAPI(context);
        }

        return instance;
    }

    /**
     * The game id goes to the core's initWithAppId; the name differs, but the value is passed
     * unchanged.
     */
    public int init(int gameId) {
        return core.initWithAppId(gameId);
    }

    public int open() {
        return core.open();
    }

    public void close() {
        core.close();
    }

    public boolean isOpen() {
        return core.isOpen();
    }

    /**
     * Maps onto the core's registerCallback. The listener's onMsgResp carries a reply-type code,
     * an error code and a body string.
     */
    public int setITKAPICallback(ITKAPICallback callback) {
        return core.registerCallback(callback);
    }

    public void openTestMode() {
        core.openTestMode();
    }

    public String getUserInfo() {
        return core.getUserInfo();
    }

    public String getRecentUserInfoList() {
        return core.getRecentUserInfoList();
    }

    public int removeUserFromRecentList(String openId) {
        return core.removeUserFromRecentList(openId);
    }

    public String buildHeadImgUrl(int figureId) {
        return core.buildHeadImgUrl(figureId);
    }

    public int register(String loginName, String password, String nickname, String verifycode) {
        return core.register(loginName, password, nickname, verifycode);

    }

    public int upgradeGuestAccount(String loginName, String password, String nickname, String verifycode) {
        return core.upgradeGuestAccount(loginName, password, nickname, verifycode);
    }

    public int loginWithGuestAccount() {
        return core.loginWithGuestAccount();
    }

    public int loginWithLoginName(String loginName, String password, String formerToken) {
        return core.loginWithLoginName(loginName, password, formerToken);
    }

    public int loginWithHistoryLoginName(String loginName) {
        return core.loginWithHistoryLoginName(loginName);
    }

    public int loginWithPhoneNumberAndSMSCode(String phoneNum, String smsCode) {
        return core.loginWithPhoneNumberAndSMSCode(phoneNum, smsCode);
    }

    public int loginWithWeChat (String code, int state) {
        return core.loginWithWeChat(code, state);
    }

    public int loginWithQQ (String openid, int flag) {
        return core.loginWithQQ(openid, flag);
    }

    /**
     * Despite its name, this logs in through the core's loginWithJsonToken with the given token.
     */
    public int authUser(String token) {
        return core.loginWithJsonToken(token);
    }

    public int autoLogin() {
        return core.autoLogin();
    }

    public int logout() {
        return core.logout();
    }

    /**
     * Returns a boolean straight from the core, unlike the login calls, which return int codes.
     */
    public boolean isCurrentLogined() {
        return core.isCurrentLogined();
    }

    public int getSSORequestToken(String appId) {
        return core.getSSORequestToken(appId);
    }

    public int getOIDRequestToken() {
        return core.getOIDRequestToken();
    }

    public int modifyPassword(String oldPassword, String newPassword) {
        return core.modifyPassword(oldPassword, newPassword);
    }

    public int resetPassword(String loginName, String phoneNum, String smsCode) {
        return core.resetPassword(loginName, phoneNum, smsCode);
    }

    public int getSMSCodeWithLoginName(String loginName, int smsType) {
        return core.getSMSCodeWithLoginName(loginName, smsType);
    }

    public int getSMSCodeWithPhoneNumber(String phoneNum, int smsType) {
        return core.getSMSCodeWithPhoneNumber(phoneNum, smsType);
    }

    public int queryBoundPhoneNumber(String loginName) {
        return core.queryBoundPhoneNumber(loginName);
    }

    /**
     * This overload takes no login name and asks for the current user's phone number.
     */
    public int queryBoundPhoneNumber() {
        return core.queryBoundPhoneNumber();
    }

    public int getRecommendedNicknames() {
        return core.getRecommendedNicknames();
    }

    public int emendNickname(String dirtyWord) {
        return core.emendNickname(dirtyWord);
    }

    public int queryModifyNicknamePermission() {
        return core.queryModifyNicknamePermission();
    }

    /**
     * The three int and String arguments go through in order. TKAPIConst declares
     * MODIFY_NICKNAMETYPE_ values 1 to 3, whose names match modifyType.
     */
    public int modifyNickname(String nickname, int modifyType, int levelId) {
        return core.modifyNickname(nickname,modifyType,levelId);
    }

    public int bindPhoneNumber(String bindKey, String phoneNum, String smsCode) {
        return core.bindPhoneNumber(bindKey, phoneNum, smsCode);
    }

    public int isPasswordExist() {
        return core.isPasswordExist();
    }

    public int isPhoneNumberOccupied(String phoneNum, boolean isUserRegister) {
        return core.isPhoneNumberOccupied(phoneNum, isUserRegister);
    }

    public int queryNicknameAvailable(String checkNick) {
        return core.queryNicknameAvailable(checkNick);
    }

    public int modifyFigureID(int figure) {
        return core.modifyFigureID(figure);
    }

    public int queryRealIDFlag(int checkType) {
        return core.queryRealIDFlag(checkType);
    }

    public int checkRealIDCondition() {
        return core.checkRealIDCondition();
    }

    public int getRealIDInfo(int idCardType) {
        return core.getRealIDInfo(idCardType);
    }

    public int authRealIDInfo(int idCardType, String name, String idnum) {
        return core.authRealIDInfo(idCardType, name, idnum);
    }

    public int setRealIDInfo(int idCardType, String idCard, String realName, int bizSrc) {
        return core.setRealIDInfo(idCardType, idCard, realName, bizSrc);
    }

    public int queryFinanceInfo(String beginDate) {
        return core.queryFinanceInfo(beginDate);
    }

    public int queryBaseFinanceInfo() {
        return core.queryBaseFinanceInfo();
    }

    public boolean isWeChatInstalled () {
        return core.isWeChatInstalled();
    }

    public int getGoodsList() {
        return core.getGoodsList();
    }

    /**
     * Forwards to the core's getGoodsInfo under a different name and returns its String rather
     * than a status code.
     */
    public String queryGoodsDetails (String goodsId ) {
        return core.getGoodsInfo(goodsId);
    }

    public int selectPayMethod(String payMethod) {
        return core.selectPayMethod(payMethod);
    }

    /**
     * Forwards to placeOrder with the order string first and the Activity second; here the
     * parameter is typed as Activity, not just Context.
     */
    public int payOrder(String order, Activity context) {
        return core.placeOrder(order,context);
    }

    public int registerForMsg(String msgType) {
        return core.registerForMsg(msgType);
    }

    public int sendMsgReceipt(String msgId) {
        return core.sendMsgReceipt(msgId);
    }

    /**
     * Looks up a stored message by int index and returns the core's String, whereas deleteMsg and
     * sendMsgReceipt take a String id.
     */
    public String queryMsg(int msgIdx) {
        return core.queryMsg(msgIdx);
    }

    public int deleteMsg(String msgId) {
        return core.deleteMsg(msgId);
    }

    public int deleteAllMsg() {
        return core.deleteAllMsg();
    }

    public int openSubmissionPage (String url, String parentName, String questionType) {
        return core.openSubmissionPage(url, parentName, questionType);
    }

    public int openRewardPage () {
        return core.openRewardPage();
    }
}
