// Stand-in for the native lobby kernel "JJGameSDK" behind KernelInterface, and for its lobby
// server, which can't be had here. It is a Robolectric shadow (robolectric.properties) that keeps
// its state in memory and answers each request by posting a kernel event through the
// KernelEventCallback it was given, as the native kernel does. Passwords are not checked.
package cn.jj.stubs;

import cn.jj.common.util.HashUtils;
import cn.jj.www.jjopenplatformkernel.KernelEventCallback;
import cn.jj.www.jjopenplatformkernel.KernelInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KernelInterface.class)
public class ShadowKernelInterface {
    // Kernel return codes (JJCoreManager.convertKernelRet): 8 no server connection, 11 not logged in.
    private static final int RET_NOT_CONNECTED = 8;
    private static final int RET_NOT_LOGGED_IN = 11;
    // Error codes in answers; codes under 1000 would reach the SDK as 1001.
    public static final int ERR_NAME_TAKEN = 1002;
    public static final int ERR_NO_SUCH_USER = 1003;
    public static final int ERR_BAD_TOKEN = 1004;
    public static final int ERR_NO_EARLIER_USER = 1005;
    public static final int ERR_NOT_GUEST = 1006;
    public static final int ERR_MOBILE_TAKEN = 1007;
    public static final int ERR_NO_SUCH_MESSAGE = 1008;
    public static final int ERR_NO_SUCH_CHANNEL = 1009;
    public static final int ERR_BAD_ID_CARD = 1010;
    public static final int ERR_WRONG_ACCOUNT = 1011;
    public static final int ERR_NO_PASSWORD = 1012;

    static class User {
        int userId;
        String loginName = "";
        String nickname = "";
        String mobile = "";
        String password = "";
        String partnerKey = "";
        int figureId = 0;
        int accountState = 1;
        int idCardType = 0;
        String realName = "";
        String idCard = "";
        List<String> tokens = new ArrayList<String>();

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("UserID", userId);
                json.put("LoginName", loginName);
                json.put("Nickname", nickname);
                json.put("Mobile", mobile);
                json.put("FigureID", figureId);
                json.put("AccountState", accountState);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }
    }

    private static KernelEventCallback callback;
    private static boolean open;
    private static String specialCode;
    private static int nextUserId;
    private static int nextOrder;
    private static int nextMsg;
    private static Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private static List<User> recent = new ArrayList<User>();
    private static User current;
    private static User lastUser;
    private static User guest;
    private static JSONArray payConf;
    private static JSONObject catalogue;
    private static JSONObject registration;
    private static List<JSONObject> messages = new ArrayList<JSONObject>();

    /** Forgets everything, as a new lobby server would; tests call it before each test. */
    public static void reset() {
        callback = null;
        open = false;
        specialCode = null;
        nextUserId = 10001;
        nextOrder = 1;
        nextMsg = 1;
        users.clear();
        recent.clear();
        current = null;
        lastUser = null;
        guest = null;
        payConf = null;
        registration = null;
        messages.clear();
    }

    static {
        reset();
    }

    /** The client's special code, as the SDK set or imported it. */
    public static String specialCode() {
        return specialCode;
    }

    // ============================================================================================
    // Connection and set-up
    // ============================================================================================

    @Implementation
    protected int init() {
        // Returns 0 and sets nothing up; all state lives in static fields that only reset()
        // clears, so it outlives any one SDK instance.
        return 0;
    }

    @Implementation
    protected int setSDKNotifyInterface(KernelEventCallback cb) {
        callback = cb;
        return 0;
    }

    @Implementation
    protected boolean isOpen() {
        return open;
    }

    @Implementation
    protected int open() {
        open = true;
        if (null != callback) {
            callback.OnNotifyConnectSuccess(2);
        }
        return 0;
    }

    @Implementation
    protected void close() {
        open = false;
        if (null != callback) {
            callback.OnNotifyDisconnect(2);
        }
    }

    @Implementation
    protected int setReconnectionNum(int num) {
        // This and the set-up calls below drop their arguments and report 0; nothing here reads
        // retry counts, timeouts, server addresses, device info or a save path, and nothing ever
        // reopens a closed connection.
        return 0;
    }

    @Implementation
    protected int setTimeoutInfo(int timeoutPeerCnt, int timeoutInterval) {
        return 0;
    }

    @Implementation
    protected int setSasAddrInfo(String sasIP, short sasPort) {
        return 0;
    }

    @Implementation
    protected int setSvrInfo(byte locationCount) {
        return 0;
    }

    @Implementation
    protected int setLocalInfoSavePath(String localInfoPath) {
        return 0;
    }

    @Implementation
    protected int setDeviceInfo(byte[] deviceInfo) {
        return 0;
    }

    @Implementation
    protected int setSpcialCode(String code) {
        specialCode = code;
        return 0;
    }

    @Implementation
    protected boolean isHaveSpcialCode() {
        return null != specialCode && specialCode.length() > 0;
    }

    /** Learns the user an older SDK left behind, with its recent names, as the last user. */
    @Implementation
    protected int importOldData(byte[] data) {
        JSONObject old = parse(data);
        if (old.has("SpcialCode")) {
            specialCode = old.optString("SpcialCode");
        }
        int userId = old.optInt("UserID", 0);
        User user = null;
        if (0 != userId) {
            user = null != users.get(userId) ? users.get(userId) : new User();
            user.userId = userId;
            user.loginName = old.optString("LoginName", "");
            user.nickname = old.optString("Nickname", "");
            user.accountState = 1 == old.optInt("LoginType", 2) ? 0 : 1;
            if (old.has("AccessToken")) {
                user.tokens.add(old.optString("AccessToken"));
            }
            users.put(userId, user);
            lastUser = user;
        }
        JSONArray names = old.optJSONArray("RecentUserInfo");
        for (int i = null == names ? -1 : names.length() - 1; i >= 0; i--) {
            String name = names.optJSONObject(i).optString("LoginName", "");
            if (name.length() > 0) {
                addRecent(null != findUser(name) ? findUser(name) : newUser(name, names.optJSONObject(i).optString("Nickname"), 1));
            }
        }
        if (null != user) {
            addRecent(user);
        }
        return 0;
    }

    // ============================================================================================
    // Users and login
    // ============================================================================================

    @Implementation
    protected byte[] getCurrentUserLoginInfo() {
        return (null == current ? "{}" : current.toJson().toString()).getBytes();
    }

    @Implementation
    protected byte[] getRecentUserLoginInfoList(int maxCount) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < recent.size() && i < maxCount; i++) {
            list.put(recent.get(i).toJson());
        }
        return list.toString().getBytes();
    }

    @Implementation
    protected int removeUserFromRecentList(String uin) {
        for (Iterator<User> it = recent.iterator(); it.hasNext();) {
            if (String.valueOf(it.next().userId).equals(uin)) {
                it.remove();
                return 0;
            }
        }
        return 1;
    }

    @Implementation
    protected byte[] buildHeadImgUrl(int picsiz) {
        return ("https://img.example/figure/" + picsiz + ".png").getBytes();
    }

    @Implementation
    protected boolean IsLogin() {
        return null != current;
    }

    @Implementation
    protected int register(byte[] info) {
        if (!open) {
            return RET_NOT_CONNECTED;
        }
        JSONObject req = parse(info);
        String name = req.optString("LoginName");
        if (null != findUser(name)) {
            post(8, ERR_NAME_TAKEN, with(new JSONObject(), "LoginName", name));
            return 0;
        }
        User user = newUser(name, req.optString("Nickname", ""), 1);
        user.mobile = name;
        user.password = req.optString("Password");
        post(8, 0, user.toJson());
        return 0;
    }

    @Implementation
    protected int upgradeRegister(byte[] info) {
        if (!open) {
            return RET_NOT_CONNECTED;
        }
        JSONObject req = parse(info);
        String mobile = req.optString("Mobile");
        if (0 != current.accountState) {
            post(12, ERR_NOT_GUEST, current.toJson());
        } else if (null != findUser(mobile)) {
            post(12, ERR_NAME_TAKEN, with(new JSONObject(), "Mobile", mobile));
        } else {
            current.loginName = mobile;
            current.mobile = mobile;
            current.password = req.optString("Password");
            current.accountState = 1;
            if (req.has("Nickname")) {
                current.nickname = req.optString("Nickname");
            }
            post(12, 0, current.toJson());
        }
        return 0;
    }

    /** Login types: 1 guest, 2 login name (with or without password), 3 token, 4 mobile. */
    @Implementation
    protected int login(byte type, byte[] info) {
        if (!open) {
            return RET_NOT_CONNECTED;
        }
        JSONObject req = parse(info);
        if (1 == type) {
            if (null == guest || 0 != guest.accountState) {
                guest = newUser("", "", 0);
                guest.loginName = "guest" + guest.userId;
                guest.nickname = guest.loginName;
            }
            loggedIn(31, guest, new JSONObject());
        } else if (2 == type) {
            User user = findUser(req.optString("LoginName"));
            if (null == user) {
                post(7, ERR_NO_SUCH_USER, with(new JSONObject(), "LoginName", req.optString("LoginName")));
            } else {
                loggedIn(7, user, new JSONObject());
            }
        } else if (3 == type) {
            User user = users.get(req.optInt("UserID"));
            JSONObject extra = with(new JSONObject(), "BizSrc", req.opt("BizSrc"));
            if (null == user || !user.tokens.contains(req.optString("Token"))) {
                post(11, ERR_BAD_TOKEN, extra);
            } else {
                loggedIn(11, user, extra);
            }
        } else {
            User user = findUser(req.optString("Mobile"));
            if (null == user) {
                post(9, ERR_NO_SUCH_USER, with(new JSONObject(), "Mobile", req.optString("Mobile")));
            } else {
                loggedIn(9, user, new JSONObject());
            }
        }
        return 0;
    }

    @Implementation
    protected int autoLogin() {
        if (!open) {
            return RET_NOT_CONNECTED;
        }
        if (null == lastUser) {
            post(10, ERR_NO_EARLIER_USER, new JSONObject());
        } else {
            loggedIn(10, lastUser, new JSONObject());
        }
        return 0;
    }

    /** Partner logins: the partner's code or openid names the user, who is made on first use. */
    @Implementation
    protected int allPartnerUserLogin(byte[] info) {
        if (!open) {
            return RET_NOT_CONNECTED;
        }
        JSONObject req = parse(info);
        int partnerId = req.optInt("PartnerID");
        String key = partnerId + ":" + req.optString("Code", req.optString("OpenID"));
        User user = null;
        for (User u : users.values()) {
            if (u.partnerKey.equals(key)) {
                user = u;
            }
        }
        if (null == user) {
            user = newUser("partner" + partnerId + "_" + nextUserId, "", 1);
            user.partnerKey = key;
        }
        loggedIn(38, user, with(with(new JSONObject(), "PartnerID", partnerId), "TestMode", req.opt("TestMode")));
        return 0;
    }

    @Implementation
    protected int logout() {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        JSONObject body = with(new JSONObject(), "UserID", current.userId);
        current = null;
        post(106, 0, body);
        return 0;
    }

    // ============================================================================================
    // Tokens, password, SMS and phone
    // ============================================================================================

    @Implementation
    protected int getRequestToken(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        JSONObject body = with(current.toJson(), "AppKey", parse(info).optString("AppKey"));
        post(19, 0, with(body, "Token", newToken()));
        return 0;
    }

    @Implementation
    protected int getAOSToken() {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        post(156, 0, with(with(new JSONObject(), "UserID", current.userId), "Token", newToken()));
        return 0;
    }

    @Implementation
    protected int getTicket() {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        JSONObject body = with(new JSONObject(), "Ticket", UUID.randomUUID().toString().replace("-", ""));
        post(20, 0, with(body, "TicketCreateTime", String.valueOf(System.currentTimeMillis() / 1000)));
        return 0;
    }

    @Implementation
    protected int getAccountState() {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        post(32, 0, with(new JSONObject(), "GuestState", 0 == current.accountState ? 1 : 0));
        return 0;
    }

    @Implementation
    protected int modifyPassword(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        current.password = parse(info).optString("NewPassword");
        post(27, 0, with(new JSONObject(), "UserID", current.userId));
        return 0;
    }

    @Implementation
    protected int resetPassword(byte[] info) {
        // Needs neither a connection nor a login and checks no SMS code; any existing LoginName
        // takes the new password.
        JSONObject req = parse(info);
        User user = findUser(req.optString("LoginName"));
        if (null == user) {
            post(27, ERR_NO_SUCH_USER, with(new JSONObject(), "LoginName", req.optString("LoginName")));
        } else {
            user.password = req.optString("Password");
            post(27, 0, with(new JSONObject(), "LoginName", user.loginName));
        }
        return 0;
    }

    @Implementation
    protected int getSMSCheckCode(byte[] info) {
        if (!open) {
            return RET_NOT_CONNECTED;
        }
        // No SMS is sent; the request itself comes back as the event.
        post(23, 0, parse(info));
        return 0;
    }

    /** An empty LoginName asks for the logged-in user's phone. */
    @Implementation
    protected int queryBindMobile(byte[] info) {
        String name = parse(info).optString("LoginName");
        User user = name.length() == 0 ? current : findUser(name);
        JSONObject body = with(new JSONObject(), "MobileBindInfoType", 1);
        if (null == user) {
            post(29, ERR_NO_SUCH_USER, body);
        } else {
            with(with(body, "LoginName", user.loginName), "Mobile", user.mobile);
            post(29, 0, with(body, "IsBind", user.mobile.length() > 0 ? 1 : 0));
        }
        return 0;
    }

    @Implementation
    protected int bindMobile(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        JSONObject req = parse(info);
        String mobile = req.optString("Mobile");
        User owner = findUser(mobile);
        if (!current.loginName.equals(req.optString("LoginName"))) {
            post(28, ERR_WRONG_ACCOUNT, req);
        } else if (null != owner && owner != current) {
            post(28, ERR_MOBILE_TAKEN, with(new JSONObject(), "Mobile", mobile));
        } else {
            current.mobile = mobile;
            post(28, 0, with(with(new JSONObject(), "Mobile", mobile), "LoginName", current.loginName));
        }
        return 0;
    }

    /**
     * Type 1 tells whether a phone is taken. Type 2 answers 0 when the logged-in user has a
     * password and ERR_NO_PASSWORD when not, as only the code of that answer reaches the game.
     */
    @Implementation
    protected int queryMobileBindInfo(byte[] info) {
        JSONObject req = parse(info);
        int type = req.optInt("MobileBindInfoType");
        JSONObject body = with(new JSONObject(), "MobileBindInfoType", type);
        int errCode = 0;
        if (1 == type) {
            with(body, "Mobile", req.optString("Param"));
            with(body, "IsOccupied", null != findUser(req.optString("Param")) ? 1 : 0);
        } else if (2 == type && null != current && current.password.length() == 0) {
            errCode = ERR_NO_PASSWORD;
        }
        post(29, errCode, body);
        return 0;
    }

    // ============================================================================================
    // Nickname and figure
    // ============================================================================================

    /** AdviseType 1 asks for free nicknames; 2 checks a word and advises others when it is unfit. */
    @Implementation
    protected int getAdviseNickname(byte[] info) {
        JSONObject req = parse(info);
        if (1 == req.optInt("AdviseType")) {
            post(24, 0, with(new JSONObject(), "NicknameList", freeNicknames("Player")));
            return 0;
        }
        String word = req.optString("Nickname");
        String clean = word.replaceAll("[^\\p{L}\\p{N}_]", "");
        JSONObject body = with(new JSONObject(), "Nickname", word);
        if (clean.equals(word) && !nicknameTaken(word)) {
            post(25, 0, with(body, "AdviseType", 2));
        } else {
            with(body, "AdviseType", 1);
            post(25, 0, with(body, "NicknameList", freeNicknames(clean.length() > 0 ? clean : "Player")));
        }
        return 0;
    }

    @Implementation
    protected int checkName(byte[] info) {
        String name = parse(info).optString("Name");
        JSONObject body = with(new JSONObject(), "Name", name);
        if (nicknameTaken(name)) {
            with(body, "AdviseType", 1);
            post(25, 0, with(body, "NicknameList", freeNicknames(name)));
        } else {
            post(25, 0, with(body, "AdviseType", 2));
        }
        return 0;
    }

    @Implementation
    protected int queryNicknameModifyCondition() {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        post(21, 0, with(current.toJson(), "CanModify", 0 == current.accountState ? 0 : 1));
        return 0;
    }

    @Implementation
    protected int modifyNickname(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        String name = parse(info).optString("NewNickName");
        if (nicknameTaken(name) && !name.equals(current.nickname)) {
            post(21, ERR_NAME_TAKEN, with(new JSONObject(), "NewNickName", name));
        } else {
            current.nickname = name;
            post(21, 0, current.toJson());
        }
        return 0;
    }

    @Implementation
    protected int modifyFigureID(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        current.figureId = parse(info).optInt("FigureID");
        post(21, 0, current.toJson());
        return 0;
    }

    // ============================================================================================
    // Real-name ID
    // ============================================================================================

    @Implementation
    protected int queryRealIDFlag(byte[] info) {
        JSONObject body = with(new JSONObject(), "BizSrc", parse(info).optInt("BizSrc"));
        post(26, 0, with(body, "RealIDFlag", null != current && current.realName.length() > 0 ? 1 : 0));
        return 0;
    }

    @Implementation
    protected int checkRealIDCondition(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        post(26, 0, with(new JSONObject(), "CanSetRealID", current.realName.length() == 0 ? 1 : 0));
        return 0;
    }

    @Implementation
    protected int getRealIDInfo(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        post(26, 0, realIdJson(current));
        return 0;
    }

    /** An ID card number must have 18 characters to pass. */
    @Implementation
    protected int authRealIDInfo(byte[] info) {
        JSONObject req = parse(info);
        post(26, 18 == req.optString("IDCard").length() ? 0 : ERR_BAD_ID_CARD, req);
        return 0;
    }

    @Implementation
    protected int setRealIDInfo(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        JSONObject req = parse(info);
        current.realName = req.optString("RealName");
        current.idCard = req.optString("IDCard");
        current.idCardType = req.optInt("IDCardType");
        post(26, 0, with(realIdJson(current), "BizSrc", req.optInt("BizSrc")));
        return 0;
    }

    // ============================================================================================
    // Finance, goods and orders
    // ============================================================================================

    /** A query list gets each item with its amount (none is held here); other text is a begin date. */
    @Implementation
    protected int queryMGWInfo(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        JSONObject req = parse(info);
        JSONArray items = req.optJSONArray("QueryItemList");
        if (null == items) {
            JSONObject body = with(new JSONObject(), "BeginDate", new String(info));
            post(40, 0, with(with(body, "UserID", current.userId), "Records", new JSONArray()));
            return 0;
        }
        for (int i = 0; i < items.length(); i++) {
            with(items.optJSONObject(i), "Amount", 0);
        }
        post(40, 0, with(with(req, "UserID", current.userId), "QueryItemList", items));
        return 0;
    }

    /** Loads the goods catalogue (catalogue.json beside this file). */
    @Implementation
    protected int queryPayConfInfo(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        payConf = catalogue().optJSONArray("PayConf");
        post(41, 0, with(parse(info), "PayMethodCount", payConf.length()));
        return 0;
    }

    @Implementation
    protected boolean isExistPayConfInfo() {
        return null != payConf;
    }

    @Implementation
    protected byte[] getPayConfInfo() {
        return with(new JSONObject(), "PayConf", payConf).toString().getBytes();
    }

    /** Answers the order with the pay info that its pay channel's form takes. */
    @Implementation
    protected int excPayOrderForVirtualGoods(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        JSONObject order = parse(info);
        JSONObject channel = catalogue().optJSONObject("PayChannels").optJSONObject(order.optString("PayChannelID"));
        if (null == channel) {
            post(36, ERR_NO_SUCH_CHANNEL, order);
            return 0;
        }
        String jjOrder = "JJ" + current.userId + "-" + (nextOrder++);
        String form = channel.optString("Form");
        String payInfo;
        if ("alipay".equals(form)) {
            payInfo = "partner=\"" + channel.optString("Partner") + "\"&out_trade_no=\"" + jjOrder + "\"&subject=\""
                    + order.optString("GoodsName") + "\"&total_fee=\"" + order.optInt("MoneyAmount") / 100.0 + "\"";
            // The sign is only a hex digest of the text before it, not a key signature.
            payInfo += "&sign=\"" + HashUtils.hexDigest(payInfo) + "\"";
        } else if ("app".equals(form)) {
            payInfo = "appid=" + channel.optString("AppID") + "&partnerid=" + channel.optString("PartnerID")
                    + "&prepayid=" + jjOrder + "&noncestr=" + UUID.randomUUID().toString().substring(0, 8)
                    + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay";
            payInfo += "&sign=" + HashUtils.hexDigest(payInfo);
        } else {
            payInfo = channel.optString("Url") + "?prepay_id=" + jjOrder + "&pay_domain=" + channel.optString("Domain");
        }
        JSONObject body = with(with(new JSONObject(), "JJOrder", jjOrder), "AppOrder", order.optString("AppOrder"));
        post(36, 0, with(with(body, "PayMethodID", order.optInt("PayMethodID")), "PayInfo", payInfo));
        return 0;
    }

    // ============================================================================================
    // Messages
    // ============================================================================================

    /** Keeps the registration, answers it, then pushes one message made from it. */
    @Implementation
    protected int regMsgRecv(byte[] info) {
        if (null == current) {
            return RET_NOT_LOGGED_IN;
        }
        registration = parse(info);
        post(206, 0, registration);
        JSONObject msg = with(new JSONObject(), "MsgID", "M" + (nextMsg++));
        with(msg, "Channel", registration.opt("Channel"));
        with(msg, "VarietyClass", registration.opt("VarietyClass"));
        with(msg, "Content", "Welcome to " + registration.opt("GameSection"));
        messages.add(with(msg, "ReadR", 0));
        post(211, 0, msg);
        return 0;
    }

    @Implementation
    protected int sendMsgReceipt(byte[] info) {
        JSONObject req = parse(info);
        JSONObject msg = findMessage(req.optString("MsgID"));
        if (null == msg) {
            post(214, ERR_NO_SUCH_MESSAGE, req);
        } else {
            with(msg, "ReadR", req.optInt("ReadR", msg.optInt("ReadR")));
            post(214, 0, msg);
        }
        return 0;
    }

    /** Query types: 1 all messages, 2 unread ones, 3 read ones. */
    @Implementation
    protected byte[] queryMsg(int queryType) {
        JSONArray list = new JSONArray();
        for (JSONObject msg : messages) {
            boolean read = 0 != msg.optInt("ReadR");
            if (1 == queryType || (2 == queryType && !read) || (3 == queryType && read)) {
                list.put(msg);
            }
        }
        return list.toString().getBytes();
    }

    @Implementation
    protected int deleteMsg(byte[] info) {
        JSONObject req = parse(info);
        if (1 == req.optInt("DeleteType")) {
            messages.clear();
            return 0;
        }
        JSONArray ids = req.optJSONArray("MsgIDList");
        for (int i = 0; null != ids && i < ids.length(); i++) {
            messages.remove(findMessage(ids.optString(i)));
        }
        return 0;
    }

    // ============================================================================================
    // Helpers
    // ============================================================================================

    private static void post(int type, int code, JSONObject body) {
        if (null != callback) {
            callback.OnNotifyMsg(type, code, body.toString().getBytes());
        }
    }

    private static void loggedIn(int type, User user, JSONObject extra) {
        current = user;
        lastUser = user;
        addRecent(user);
        JSONObject body = user.toJson();
        for (Iterator<String> it = extra.keys(); it.hasNext();) {
            String key = it.next();
            with(body, key, extra.opt(key));
        }
        post(type, 0, body);
    }

    private static void addRecent(User user) {
        recent.remove(user);
        recent.add(0, user);
    }

    private static User newUser(String loginName, String nickname, int accountState) {
        User user = new User();
        user.userId = nextUserId++;
        user.loginName = loginName;
        user.nickname = nickname.length() > 0 ? nickname : "Player" + user.userId;
        user.accountState = accountState;
        users.put(user.userId, user);
        return user;
    }

    /** A user by login name or phone number. */
    private static User findUser(String name) {
        if (null == name || name.length() == 0) {
            return null;
        }
        for (User user : users.values()) {
            if (name.equals(user.loginName) || name.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    private static boolean nicknameTaken(String nickname) {
        for (User user : users.values()) {
            if (user.nickname.equals(nickname)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray freeNicknames(String base) {
        JSONArray list = new JSONArray();
        for (int i = 1; list.length() < 3; i++) {
            if (!nicknameTaken(base + i)) {
                list.put(base + i);
            }
        }
        return list;
    }

    private static String newToken() {
        String token = UUID.randomUUID().toString();
        current.tokens.add(token);
        return token;
    }

    private static JSONObject realIdJson(User user) {
        JSONObject json = with(new JSONObject(), "RealName", user.realName);
        return with(with(json, "IDCard", user.idCard), "IDCardType", user.idCardType);
    }

    private static JSONObject findMessage(String msgId) {
        for (JSONObject msg : messages) {
            if (msg.optString("MsgID").equals(msgId)) {
                return msg;
            }
        }
        return null;
    }

    private static JSONObject with(JSONObject json, String key, Object value) {
        try {
            return json.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject parse(byte[] data) {
        try {
            // Input that is not JSON becomes an empty object, so a request with bad bytes is
            // answered with default fields instead of failing.
            return new JSONObject(new String(data));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The catalogue file, read once; nothing changes it. */
    private static JSONObject catalogue() {
        if (null != catalogue) {
            return catalogue;
        }
        try {
            InputStream in = ShadowKernelInterface.class.getResourceAsStream("catalogue.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int len; (len = in.read(buf)) != -1;) {
                out.write(buf, 0, len);
            }
            in.close();
            catalogue = new JSONObject(out.toString("UTF-8"));
            return catalogue;
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }
}
