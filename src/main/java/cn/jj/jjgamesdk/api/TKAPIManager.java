/*
 * Forwards every game request to the JJCoreManager singleton and relays each kernel answer back to
 * the game's ITKAPICallback as a msgRespType, an error code and a body. Requests return the core's
 * immediate code, and their outcome arrives later through one of the JJCoreCallback methods, which
 * receive answers because initWithAppId passes this manager to core.init. Several kernel callbacks
 * serve more than one request, so those requests pass their accepted results through track, which
 * records the type the shared callback will report. Web pages need a login and a user cookie
 * first, and pay answers go to TKAPIPayManager rather than to the game.
 */
package cn.jj.jjgamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.jj.jjgamesdk.ITKAPICallback;
import cn.jj.jjgamesdk.TKAPIConst;
import cn.jj.jjgamesdk.web.RewardPageActivity;
import cn.jj.jjgamesdk.web.SubmissionPageActivity;
import cn.jj.sdkcomcore.JJCoreCallback;
import cn.jj.sdkcomcore.JJCoreManager;
import cn.jj.sdkcomcore.JJCoreWebCookieManager;
import cn.jj.sdkcomcore.callback.ResultCallback;
import cn.jj.sdkcomcore.store.QuotationParser;
import cn.jj.util.AppUtils;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The work behind TKAPI: each request goes to JJCoreManager, and each kernel answer reaches the
 * game's ITKAPICallback under its msgRespType.
 */
public class TKAPIManager implements JJCoreCallback {
    /**
     * Sent to the core as init_sdkVersion by initWithAppId.
     */
    public static final String SDK_VERSION = "1.0.0";
    private static final int RECENT_USER_COUNT = 10;
    private static final String REWARD_PAGE_URL = "https://sdk-play.example/html/reward.html";

    /**
     * Created by the first getInstance call; that caller's context fixes the Context and core for
     * the life of the process.
     */
    private static TKAPIManager instance = null;
    private Context context;
    private JJCoreManager core;
    /**
     * Set only through registerCallback; while it is null, connection events are dropped and
     * answers are only logged.
     */
    private ITKAPICallback gameCallback = null;

    // The type under which a callback shared by several requests is reported: that of the last
    // such request the core accepted.
    private int passwordRespType = ITKAPICallback.TKAPICallback_MsgRespType_ModifyPassword;
    /**
     * Until a request in a group is accepted, its answers use these starting types; for example,
     * an onUserInfoResult that arrives before any tracked call reaches the game as ModifyNickname.
     */
    private int bindStatusRespType = ITKAPICallback.TKAPICallback_MsgRespType_QueryBoundPhoneNum;
    private int nicknameRespType = ITKAPICallback.TKAPICallback_MsgRespType_EmendNickname;
    private int userInfoRespType = ITKAPICallback.TKAPICallback_MsgRespType_ModifyNickname;
    private int realIdRespType = ITKAPICallback.TKAPICallback_MsgRespType_QueryRealIDFlag;

    private TKAPIManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity a caller
        // passed, and startPage can use it later.
        this.context = context.getApplicationContext();
        core = JJCoreManager.getInstance(this.context);
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static TKAPIManager getInstance(Context context) {
        if (null == instance) {
            instance = new TKAPIManager(context);
        }
        return instance;
    }

    /**
     * Hands an answer to the game; with no game callback set it is only logged.
     */
    void notifyGame(int type, int code, String body) {
        // Every answer is logged with its body before the game sees it, even when no callback is
        // set.
        Logger.info("TKAPIManager", "onMsgResp type:" + type + ", code:" + code + ", body:" + body);
        if (null != gameCallback) {
            gameCallback.onMsgResp(type, code, body);
        }
    }

    // ============================================================================================
    // Start
    // ============================================================================================

    public int initWithAppId(int gameId) {
        // Builds the init parameters: the game id as init_appID and SDK_VERSION as
        // init_sdkVersion.
        JSONObject params = new JSONObject();
        try {
            params.put("init_appID", gameId);
            params.put("init_sdkVersion", SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes this manager as the JJCoreCallback, which is how the on* methods below get kernel
        // answers; the core's code is returned unchanged.
        return core.init(params, this);
    }

    public int open() {
        // The connection outcome comes later through onConnected, onConnectRetryExceeded or
        // onDisconnected.
        return core.openKernel();
    }

    public void close() {
        core.closeKernel();
    }

    public boolean isOpen() {
        return core.isKernelOpen();
    }

    public int registerCallback(ITKAPICallback callback) {
        // A null callback is refused, and the one set before stays in place.
        if (null == callback) {
            return TKAPIConst.RESULT_COMMONERRCODE_PARAMERROR;
        }
        // Replaces any earlier callback, so only one game listener is held at a time.
        gameCallback = callback;
        return TKAPIConst.RESULT_COMMONERRCODE_SUCCESS;
    }

    public void openTestMode() {
        core.enableTestMode();
    }

    // ============================================================================================
    // Accounts, login and user info
    // ============================================================================================

    public String getUserInfo() {
        // Returns at once with the core's current login JSON, the same text openWebPage reads
        // UserID and AccountState from.
        return core.getCurrentUserLoginInfo();
    }

    public String getRecentUserInfoList() {
        return core.getRecentLoginList(RECENT_USER_COUNT);
    }

    public int removeUserFromRecentList(String openId) {
        return core.removeRecentUser(openId);
    }

    public String buildHeadImgUrl(int figureId) {
        return core.getHeadImgUrl(figureId);
    }

    public int register(String loginName, String password, String nickname, String verifycode) {
        // The core takes the verify code before the nickname, so the last two arguments swap
        // places here.
        return core.register(loginName, password, verifycode, nickname);
    }

    public int upgradeGuestAccount(String loginName, String password, String nickname, String verifycode) {
        // Same swap as register: the verify code goes before the nickname.
        return core.upgradeRegister(loginName, password, verifycode, nickname);
    }

    public int loginWithGuestAccount() {
        return core.guestLogin();
    }

    public int loginWithLoginName(String loginName, String password, String formerToken) {
        return core.loginByAccount(loginName, password, formerToken);
    }

    public int loginWithHistoryLoginName(String loginName) {
        return core.loginByName(loginName);
    }

    public int loginWithPhoneNumberAndSMSCode(String phoneNum, String smsCode) {
        return core.loginByMobile(phoneNum, smsCode);
    }

    public int loginWithWeChat(String code, int state) {
        return core.loginWithTencentToken(code, state);
    }

    public int loginWithQQ(String openid, int flag) {
        return core.loginWithTencentAccount(openid, flag);
    }

    /**
     * The token is JSON with UserID, TokenType, Token and BizSrc; text that is not JSON answers 5.
     */
    public int loginWithJsonToken(String token) {
        try {
            // Missing fields fall back to UserID -1, TokenType 0, an empty Token and BizSrc 0, so
            // only text that does not parse as a JSON object is refused here.
            JSONObject json = new JSONObject(token);
            return core.loginByToken(json.optInt("UserID", -1), json.optInt("TokenType", 0),
                    json.optString("Token", ""), json.optInt("BizSrc", 0));
        } catch (Exception e) {
            Logger.error("TKAPIManager", "authUser token is not JSON:" + token);
            return TKAPIConst.RESULT_COMMONERRCODE_PARAMERROR;
        }
    }

    public int autoLogin() {
        return core.autoLogin();
    }

    public int logout() {
        return core.logout(0);
    }

    public boolean isCurrentLogined() {
        return core.isLoggedIn();
    }

    public int getSSORequestToken(String appId) {
        return core.getRequestToken(appId);
    }

    public int getOIDRequestToken() {
        return core.getAOSToken();
    }

    // ============================================================================================
    // Password, SMS and phone
    // ============================================================================================

    public int modifyPassword(String oldPassword, String newPassword) {
        // An accepted change is recorded by track, so onPasswordChangeResult reports it under
        // ModifyPassword.
        return track(core.modifyPassword(oldPassword, newPassword), ITKAPICallback.TKAPICallback_MsgRespType_ModifyPassword);
    }

    public int resetPassword(String loginName, String phoneNum, String smsCode) {
        return track(core.resetPassword(loginName, phoneNum, smsCode), ITKAPICallback.TKAPICallback_MsgRespType_ResetPassword);
    }

    public int getSMSCodeWithLoginName(String loginName, int smsType) {
        // Whichever of the three SMS callbacks the core answers with, the game hears GetSMSCode.
        return core.getSmsCheckCode(loginName, smsType);
    }

    public int getSMSCodeWithPhoneNumber(String phoneNum, int smsType) {
        return core.getSmsCheckCodeByType(phoneNum, smsType);
    }

    public int queryBoundPhoneNumber(String loginName) {
        return track(core.queryBindMobileByName(loginName), ITKAPICallback.TKAPICallback_MsgRespType_QueryBoundPhoneNum);
    }

    public int queryBoundPhoneNumber() {
        return track(core.queryBindMobile(), ITKAPICallback.TKAPICallback_MsgRespType_QueryBoundPhoneNum);
    }

    public int bindPhoneNumber(String bindKey, String phoneNum, String smsCode) {
        // The core takes the bind key last, unlike this method.
        return core.bindMobile(phoneNum, smsCode, bindKey);
    }

    public int isPasswordExist() {
        return core.queryBoundMobile();
    }

    public int isPhoneNumberOccupied(String phoneNum, boolean isUserRegister) {
        return track(core.queryMobileBind(phoneNum, isUserRegister), ITKAPICallback.TKAPICallback_MsgRespType_IsPhoneNumberOccupied);
    }

    // ============================================================================================
    // Nickname, figure and real-name ID
    // ============================================================================================

    public int getRecommendedNicknames() {
        return core.getAdviseNickname();
    }

    public int emendNickname(String dirtyWord) {
        return track(core.getAdviseNicknameByName(dirtyWord), ITKAPICallback.TKAPICallback_MsgRespType_EmendNickname);
    }

    public int queryNicknameAvailable(String checkNick) {
        return track(core.checkName(checkNick), ITKAPICallback.TKAPICallback_MsgRespType_QueryNicknameAvailable);
    }

    public int queryModifyNicknamePermission() {
        return track(core.checkNicknameModifiable(), ITKAPICallback.TKAPICallback_MsgRespType_QueryModifyNicknamePermission);
    }

    public int modifyNickname(String nickname, int modifyType, int levelId) {
        return track(core.modifyNickname(nickname, modifyType, levelId), ITKAPICallback.TKAPICallback_MsgRespType_ModifyNickname);
    }

    public int modifyFigureID(int figure) {
        return track(core.modifyFigureId(figure), ITKAPICallback.TKAPICallback_MsgRespType_ModifyFigureID);
    }

    public int queryRealIDFlag(int checkType) {
        return track(core.queryRealIdFlag(checkType), ITKAPICallback.TKAPICallback_MsgRespType_QueryRealIDFlag);
    }

    public int checkRealIDCondition() {
        return track(core.checkRealIdCondition(), ITKAPICallback.TKAPICallback_MsgRespType_CheckRealIDCondition);
    }

    public int getRealIDInfo(int idCardType) {
        return track(core.getRealIdInfo(idCardType), ITKAPICallback.TKAPICallback_MsgRespType_GetRealIDInfo);
    }

    public int authRealIDInfo(int idCardType, String name, String idnum) {
        // The core takes the id number before the name, the reverse of this method's order.
        return track(core.authRealId(idCardType, idnum, name), ITKAPICallback.TKAPICallback_MsgRespType_AuthRealIDInfo);
    }

    public int setRealIDInfo(int idCardType, String idCard, String realName, int bizSrc) {
        return track(core.setRealIdInfo(idCardType, idCard, realName, bizSrc), ITKAPICallback.TKAPICallback_MsgRespType_SetRealIDInfo);
    }

    /**
     * Remembers the answer type of an accepted request whose callback other requests share.
     */
    private int track(int ret, int type) {
        // Acts only on a result of 0, meaning the core accepted the request. A refused request
        // returns its code and leaves the recorded type alone, so an earlier accepted request
        // keeps its type. For example, if modifyPassword is accepted and then resetPassword is
        // accepted, onPasswordChangeResult reports ResetPassword; if resetPassword had returned
        // nonzero, it would still report ModifyPassword.
        if (0 != ret) {
            return ret;
        }
        switch (type) {
        case ITKAPICallback.TKAPICallback_MsgRespType_ModifyPassword:
        case ITKAPICallback.TKAPICallback_MsgRespType_ResetPassword:
            passwordRespType = type;
            break;
        case ITKAPICallback.TKAPICallback_MsgRespType_QueryBoundPhoneNum:
        case ITKAPICallback.TKAPICallback_MsgRespType_IsPhoneNumberOccupied:
            bindStatusRespType = type;
            break;
        case ITKAPICallback.TKAPICallback_MsgRespType_EmendNickname:
        case ITKAPICallback.TKAPICallback_MsgRespType_QueryNicknameAvailable:
            nicknameRespType = type;
            break;
        case ITKAPICallback.TKAPICallback_MsgRespType_ModifyNickname:
        case ITKAPICallback.TKAPICallback_MsgRespType_QueryModifyNicknamePermission:
        case ITKAPICallback.TKAPICallback_MsgRespType_ModifyFigureID:
            userInfoRespType = type;
            break;
        // Every tracked type not listed above is a real-ID one (QueryRealIDFlag,
        // CheckRealIDCondition, GetRealIDInfo, AuthRealIDInfo, SetRealIDInfo), and all of them
        // share onRealNameResult.
        default:
            realIdRespType = type;
            break;
        }
        return ret;
    }

    // ============================================================================================
    // Finance, goods and pay
    // ============================================================================================

    public int queryFinanceInfo(String beginDate) {
        return core.queryMGWInfo(beginDate);
    }

    public int queryBaseFinanceInfo() {
        return core.queryBaseFinanceInfo();
    }

    public boolean isWeChatInstalled() {
        // Asks AppUtils about a fixed package name; needs neither the kernel nor a login.
        return AppUtils.isPackageInstalled(context, "com.tencent.mm");
    }

    public int getGoodsList() {
        // The list arrives in onPayConfResult, which builds its body from the core's pay
        // configuration.
        return core.queryPayConfInfo(0);
    }

    public String getGoodsInfo(String goods) {
        // Answers at once from whatever core.getPayConf returns now, filtered by goods, without
        // asking the kernel.
        return toJsonArray(QuotationParser.filterQuotations(core.getPayConf(), goods));
    }

    /**
     * A JSON array of the given JSON objects.
     */
    private static String toJsonArray(List<String> objects) {
        JSONArray array = new JSONArray();
        for (String object : objects) {
            // Entries that do not parse as a JSON object are logged and dropped, so the array can
            // be shorter than the list; an empty list gives [].
            try {
                array.put(new JSONObject(object));
            } catch (JSONException e) {
                Logger.error("TKAPIManager", "not a JSON object:" + object);
            }
        }
        return array.toString();
    }

    public int selectPayMethod(String goods) {
        // Handled by TKAPIPayManager; the kernel's pay answer comes back through onPayResult
        // below.
        return TKAPIPayManager.getInstance(context).selectPayMethod(goods);
    }

    public int placeOrder(String order, Activity activity) {
        return TKAPIPayManager.getInstance(context).payOrder(order, activity);
    }

    // ============================================================================================
    // Messages
    // ============================================================================================

    public int registerForMsg(String msgType) {
        return core.registerForMsg(msgType);
    }

    public int sendMsgReceipt(String msgId) {
        return core.sendMsgReceipt(msgId);
    }

    public String queryMsg(int msgIdx) {
        return core.queryMsg(msgIdx);
    }

    public int deleteMsg(String msgId) {
        return core.deleteMsg(msgId);
    }

    public int deleteAllMsg() {
        return core.deleteAllMsg();
    }

    // ============================================================================================
    // Web pages
    // ============================================================================================

    public int openRewardPage() {
        // The reward page uses the same address for the cookie check and for the page itself.
        return openWebPage(RewardPageActivity.class, REWARD_PAGE_URL, REWARD_PAGE_URL,
                ITKAPICallback.TKAPICallback_MsgRespType_OpenRewardPage);
    }

    public int openSubmissionPage(String url, String parentName, String questionType) {
        // An empty url is refused before the login check, so it answers PARAMERROR even when no
        // one is logged in.
        if (StringUtils.isEmpty(url)) {
            return TKAPIConst.RESULT_COMMONERRCODE_PARAMERROR;
        }
        // Adds parentName and questionType to the page address as encoded query parameters, while
        // the cookie is still checked against the bare url.
        String pageUrl = Uri.parse(url).buildUpon().appendQueryParameter("parentName", parentName)
                .appendQueryParameter("questionType", questionType).build().toString();
        return openWebPage(SubmissionPageActivity.class, url, pageUrl,
                ITKAPICallback.TKAPICallback_MsgRespType_OpenSubmissionPage);
    }

    public void notifyRewardFailed(int code) {
        // Lets other code report a reward failure to the game under OpenRewardPage with an empty
        // body.
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_OpenRewardPage, code, "");
    }

    /**
     * Opens the page at once when the cookie host already holds this user's login, else after the
     * cookie request answers 0; any other answer reaches the game under type.
     */
    private int openWebPage(final Class<? extends Activity> page, String cookieUrl, final String pageUrl, final int type) {
        // Without a login there is no user to set a cookie for, so the page is refused with
        // NOLOGIN.
        if (!core.isLoggedIn()) {
            return TKAPIConst.RESULT_COMMONERRCODE_NOLOGIN;
        }
        String user = core.getCurrentUserLoginInfo();
        JJCoreWebCookieManager cookieManager = JJCoreWebCookieManager.getInstance(context);
        // UserID and AccountState are read from the current user's JSON, each 0 when missing, so
        // the cookie manager works for that user.
        cookieManager.setUserInfo(JsonUtils.getInt(user, "UserID", 0), JsonUtils.getInt(user, "AccountState", 0));

        if (cookieManager.hasUserCookie(cookieUrl)) {
            // The cookie is already there, so the page opens at once and the call reports success.
            startPage(page, pageUrl);
            return TKAPIConst.RESULT_COMMONERRCODE_SUCCESS;
        }
        // Returns the cookie request's own code; the page opens, or the failure flag reaches the
        // game, only later in onResult.
        return cookieManager.requestCookie(cookieUrl, new ResultCallback() {
            @Override
            public void onResult(int flag, Map result) {
                if (0 == flag) {
                    startPage(page, pageUrl);
                } else {
                    // The failure goes to the game under the page's type with an empty body, and
                    // the page is not opened.
                    notifyGame(type, flag, "");
                }
            }
        });
    }

    private void startPage(Class<? extends Activity> page, String url) {
        Intent intent = new Intent(context, page);
        intent.putExtra("URL", url);
        // The stored context is the application context, not an Activity, and Android requires
        // NEW_TASK to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ============================================================================================
    // JJCoreCallback: kernel answers
    // ============================================================================================

    @Override
    public void onConnected() {
        // Connection events go to the game's own connection methods, not to onMsgResp, and are
        // dropped when no callback is set.
        if (null != gameCallback) {
            gameCallback.onConnectSuccess();
        }
    }

    @Override
    public void onConnectRetryExceeded() {
        if (null != gameCallback) {
            gameCallback.onConnectFailed();
        }
    }

    @Override
    public void onDisconnected() {
        if (null != gameCallback) {
            gameCallback.onDisconnect();
        }
    }

    @Override
    public void onRegisterResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_Register, eventCode, data);
    }

    @Override
    public void onAccountEvent(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_UpgradeGuestAccount, eventCode, data);
    }

    @Override
    public void onGuestLoginResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_LoginWithGuestAccount, eventCode, data);
    }

    @Override
    public void onLoginResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_Login, eventCode, data);
    }

    @Override
    public void onSsoLoginSuccess(int eventCode, String data) {
        // Success and failure share LoginWithSSO; only the event code tells them apart.
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_LoginWithSSO, eventCode, data);
    }

    @Override
    public void onSsoLoginFailed(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_LoginWithSSO, eventCode, data);
    }

    @Override
    public void onSmsResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_LoginWithPhoneNumAndSMSCode, eventCode, data);
    }

    @Override
    public void onTokenEvent(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_GetSSOReqToken, eventCode, data);
    }

    @Override
    public void onPasswordChangeResult(int eventCode, String data) {
        // Reported under whichever of ModifyPassword or ResetPassword track recorded last.
        notifyGame(passwordRespType, eventCode, data);
    }

    @Override
    public void onSmsCodeSent(int eventCode, String data) {
        // All three SMS callbacks reach the game as GetSMSCode; only the code and body differ.
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_GetSMSCode, eventCode, data);
    }

    @Override
    public void onSmsCodeRequired(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_GetSMSCode, eventCode, data);
    }

    @Override
    public void onSmsVerifyRequired(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_GetSMSCode, eventCode, data);
    }

    @Override
    public void onMobileBindStatus(int eventCode, String data) {
        // Reported as QueryBoundPhoneNum or IsPhoneNumberOccupied, whichever track recorded last.
        notifyGame(bindStatusRespType, eventCode, data);
    }

    @Override
    public void onAdviseNicknameResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_GetRecommendedNicknames, eventCode, data);
    }

    @Override
    public void onNicknameAdvised(int eventCode, String data) {
        // Advised and not-advised answers both use nicknameRespType, that is EmendNickname or
        // QueryNicknameAvailable.
        notifyGame(nicknameRespType, eventCode, data);
    }

    @Override
    public void onNicknameNotAdvised(int eventCode, String data) {
        notifyGame(nicknameRespType, eventCode, data);
    }

    @Override
    public void onMobileBindFailed(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_BindPhoneNumber, eventCode, data);
    }

    @Override
    public void onMobileBindSuccess(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_IsPasswordExist, eventCode, data);
    }

    @Override
    public void onUserInfoResult(int eventCode, String data) {
        // Reported as ModifyNickname, QueryModifyNicknamePermission or ModifyFigureID, as last
        // recorded by track.
        notifyGame(userInfoRespType, eventCode, data);
    }

    @Override
    public void onAuthorizeResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_GetOidReqToken, eventCode, data);
    }

    @Override
    public void onQuickLoginResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_Relogin, eventCode, data);
    }

    @Override
    public void onPartnerLoginResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_LoginWithWeChat, eventCode, data);
    }

    @Override
    public void onOtherPartnerLogin(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_LoginWithQQ, eventCode, data);
    }

    @Override
    public void onRealNameResult(int eventCode, String data) {
        // Shared by all five real-ID requests; the type is the one track recorded in its default
        // branch.
        notifyGame(realIdRespType, eventCode, data);
    }

    @Override
    public void onFinanceInfoResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_QueryFinanceInfo, eventCode, data);
    }

    @Override
    public void onPayConfResult(int eventCode, String data) {
        String body = data;
        // On success the body is not the kernel's data but a JSON array of goods extracted from
        // core.getPayConf(); on failure the kernel's data passes through unchanged.
        if (0 == eventCode) {
            body = toJsonArray(QuotationParser.extractGoodsList(core.getPayConf()));
        }
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_GetGoodsList, eventCode, body);
    }

    @Override
    public void onPayResult(int eventCode, String data) {
        // Pay answers go to TKAPIPayManager rather than to the game from here.
        TKAPIPayManager.getInstance(context).onPayOrderResult(eventCode, data);
    }

    @Override
    public void onMsgPushed(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_PushMsgCont, eventCode, data);
    }

    @Override
    public void onMsgRegisterResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_RegisterForMsg, eventCode, data);
    }

    @Override
    public void onMsgReceiptResult(int eventCode, String data) {
        notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_SendMsgReceipt, eventCode, data);
    }

    // Answers that no TKAPI request leads to, or that the game hears no type for, are only logged.

    private void logOnly(String name, int eventCode, String data) {
        // Logs under the callback's name, so answers the game never hears can still be traced.
        Logger.info("TKAPIManager", name + " code:" + eventCode + ", data:" + data);
    }

    @Override
    public void onLogoutResult(int eventCode, String data) {
        // The logout answer stops here, so the game learns the outcome of logout only from its
        // return value and from isCurrentLogined.
        logOnly("onLogoutResult", eventCode, data);
    }

    @Override
    public void onCaptchaResult(int eventCode, String data) {
        logOnly("onCaptchaResult", eventCode, data);
    }

    @Override
    public void onFriendListResult(int eventCode, String data) {
        logOnly("onFriendListResult", eventCode, data);
    }

    @Override
    public void onMobileUnbindResult(int eventCode, String data) {
        logOnly("onMobileUnbindResult", eventCode, data);
    }

    @Override
    public void onPartnerUserLoginResult(int eventCode, String data) {
        logOnly("onPartnerUserLoginResult", eventCode, data);
    }

    @Override
    public void onAccountLinkResult(int eventCode, String data) {
        logOnly("onAccountLinkResult", eventCode, data);
    }

    @Override
    public void onAccountUnlinkResult(int eventCode, String data) {
        logOnly("onAccountUnlinkResult", eventCode, data);
    }

    @Override
    public void onBindResult(int eventCode, String data) {
        logOnly("onBindResult", eventCode, data);
    }

    @Override
    public void onExitResult(int eventCode, String data) {
        logOnly("onExitResult", eventCode, data);
    }

    @Override
    public void onReservedN(int eventCode, String data) {
        logOnly("onReservedN", eventCode, data);
    }

    @Override
    public void onReservedO(int eventCode, String data) {
        logOnly("onReservedO", eventCode, data);
    }

    @Override
    public void onReservedP(int eventCode, String data) {
        logOnly("onReservedP", eventCode, data);
    }
}
