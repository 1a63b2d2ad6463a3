/*
 * Wraps a native kernel object behind one shared instance that checks arguments, packs them into
 * JSON byte payloads and turns the kernel's integer results into SDK error codes. The constructor
 * sets up the RSA key and the two login managers. init must succeed before openKernel does
 * anything: it reads the app id, SDK version and manifest meta-data, and passes the caller's
 * callback to the event listener, the kernel callback and both login managers. It then configures
 * and opens the kernel and seeds it with stored user data. Many public methods follow one path:
 * check network (3), login (6) and arguments (5), build a JSONObject, call the kernel, and map its
 * result through convertKernelRet.
 */
package cn.jj.sdkcomcore;

import android.content.Context;
import android.os.Bundle;

import cn.jj.util.AppUtils;
import cn.jj.common.util.DeviceUtils;
import cn.jj.common.util.FileUtils;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;
import cn.jj.sdkcomcore.store.QuotationParser;
import cn.jj.sdkcomcore.store.RsaKeyHelper;
import cn.jj.sdkcomcore.store.UserInfoProvider;
import cn.jj.sdkcomcore.tencent.QQLoginManager;
import cn.jj.sdkcomcore.tencent.WXLoginManager;
import cn.jj.www.jjopenplatformkernel.KernelEventCallback;
import cn.jj.www.jjopenplatformkernel.KernelInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface between app and sdk core.<br/>
 * Include kernel
 * 
 * @see {@link KernelInterface}
 */
public class JJCoreManager {
	/**
	 * Created on the first getInstance call with a non-null context and kept for the process; that
	 * first Context is the one every later call works with.
	 */
	private static JJCoreManager instance = null;
	private Context context = null;

	/**
	 * Native kernel instance; initKernel configures and opens it, and every request method below
	 * sends its payload through it.
	 */
	private KernelInterface kernel = null;
	/**
	 * Registered with the kernel in initKernel; init gives it the event listener, which holds the
	 * app callback.
	 */
	private KernelEventCallback kernelCallback = null;
	private JJCoreEventListener eventListener = null;

	/**
	 * Set only at the end of a successful init; a second init returns 1, and openKernel returns 1
	 * while this is false.
	 */
	private boolean initialized = false;

	/**
	 * appId and sdkVersion come from the init params, and packageId and promoteId from manifest
	 * meta-data. siteId copies promoteId. buildDeviceInfo reads all of them, so readInitParams
	 * must run before initKernel.
	 */
	private int appId = 0;
	private int packageId = 0;
	private int promoteId = 0;
	private int siteId = 0;
	private String sdkVersion = "0";

	/**
	 * Read only in initKernel to choose server value 2 or 1, so enableTestMode must be called
	 * before init for the server choice to change.
	 */
	private boolean testMode = false;

	/**
	 * Passed to the kernel in initKernel only when sasAddr is non-empty; otherwise the kernel gets
	 * no SAS address from this class.
	 */
	private String sasAddr = "";
	private short sasPort = 0;

	static {
		// UnsatisfiedLinkError is an Error, not an Exception, so it is caught explicitly; a
		// missing library is logged and printed, and class loading continues.
		try {
			System.loadLibrary("JJGameSDK");
		} catch (Exception | UnsatisfiedLinkError e) {
			Logger.error("JJCoreManager", "JJCoreManager loadLibrary(\"JJGameSDK\") Exception:" + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * @param context
	 *            - context
	 */
	private JJCoreManager(Context context) {
		// The Context is stored for the life of the instance and used for device, network and file
		// queries.
		this.context = context;

		kernel = new KernelInterface();
		kernelCallback = new KernelEventCallback();
		eventListener = new JJCoreEventListener(context);

		// The login managers are created here with the context; their callbacks are set only
		// later, in init.
		WXLoginManager.getInstance(context);
		QQLoginManager.getInstance(context);

		// Select and load RSA public key
		RsaKeyHelper.deriveEncryptKey(this.context);
		// The context-based key derivation runs first, then the non-test key is chosen;
		// enableTestMode switches to the test key by passing true.
		RsaKeyHelper.selectRsaKey(false);
	}

	/**
	 * Get instance of JJCoreManager
	 * 
	 * @param context
	 *            - context
	 */
	public static JJCoreManager getInstance(Context context) {
		// A null context yields null even when an instance already exists, so callers must check
		// the result.
		if (null == context) {
			return null;
		}

		// Later calls with a different context get the existing instance, still bound to the first
		// context.
		if (null == instance) {
			instance = new JJCoreManager(context);
		}

		return instance;
	}

	/**
	 * Init app and core
	 * 
	 * @param initParams
	 *            - initialize params
	 * @param callback
	 *            - callback
	 * @return error code
	 */
	public int init(JSONObject initParams, JJCoreCallback callback) {
		// Returns at once without touching the callback, so a second init cannot replace the
		// callback from the first.
		if (initialized) // already initialized! just return
		{
			return 1;
		}

		// readInitParams may already have written appId and the other fields before the callback
		// check fails; initialized stays false, so init can be retried.
		if (!readInitParams(initParams)) {
			return 5;
		}

		if (null == callback) {
			return 5;
		}

		// The chain is app callback, then eventListener, then kernelCallback, which initKernel
		// registers with the kernel. It is wired before initKernel, which also opens the kernel.
		eventListener.setCallback(callback);
		kernelCallback.setEventListen(eventListener);

		// initUserData runs after initKernel, so the kernel is already set up and opened when old
		// data and the special code are handed to it.
		initKernel();
		initUserData();

		// init inside module
		WXLoginManager.getInstance(context).setCallback(callback);
		QQLoginManager.getInstance(context).setCallback(callback);

		// Set even when kernel.open inside initKernel failed, because that failure is only logged;
		// openKernel can try again later.
		initialized = true;
		return 0;
	}

	// ============================================================================================================
	// Common
	// ============================================================================================================

	/**
	 * Enable test mode
	 */
	public void enableTestMode() {
		// The RSA key and WXLoginManager switch right away, but the server value follows this flag
		// only if init has not yet run.
		testMode = true;

		RsaKeyHelper.selectRsaKey(true);
		WXLoginManager.getInstance(context).enableTestMode();
	}

	/**
	 * Returns false on null params, a missing init_appID or init_sdkVersion key, or no application
	 * meta-data bundle; the fields change only when it returns true.
	 */
	private boolean readInitParams(JSONObject initParams) {
		if (null == initParams) {
			return false;
		}

		// Only the presence of the keys is checked. optInt gives 0 for a value that is not
		// numeric.
		if (!(initParams.has("init_appID") && initParams.has("init_sdkVersion"))) {
			return false;
		}

		Bundle bundle = AppUtils.getAppMetaData(context);
		if (null == bundle) {
			return false;
		}

		appId = initParams.optInt("init_appID");
		sdkVersion = initParams.optString("init_sdkVersion");
		// The current field value is the default, so a missing meta-data key keeps the previous
		// value (0 on the first init).
		promoteId = bundle.getInt("cn.jj.sdk.promoteid", promoteId);
		packageId = bundle.getInt("cn.jj.sdk.packageid", packageId);
		siteId = promoteId;

		return true;
	}

	private void initKernel() {
		// Steps run in order: init, register the callback, set reconnection count 3 and timeouts,
		// server, optional SAS address, save path, device info. open is called last, after every
		// setting has been applied.
		kernel.init();

		kernel.setSDKNotifyInterface(kernelCallback);

		kernel.setReconnectionNum(3);

		kernel.setTimeoutInfo(5, 3);

		if (testMode) // Test server: 2; Product server: 1;
		{
			kernel.setSvrInfo((byte) 2);
		} else {
			kernel.setSvrInfo((byte) 1);
		}

		// sasAddr and sasPort go to the kernel as a pair, and only when an address is set.
		if (!StringUtils.isEmpty(sasAddr)) {
			kernel.setSasAddrInfo(sasAddr, sasPort);
		}

		// The kernel's local data lives under the app's private data directory. The directory is
		// created if missing, and the creation result is only logged; the path goes to the kernel
		// either way.
		String savePath = context.getApplicationInfo().dataDir + "/jj_kernel_data";
		if (!FileUtils.exists(savePath)) {
			boolean ret = FileUtils.createDir(savePath);
			Logger.error("JJCoreManager", "savePath create ret:" + ret);
		}

		kernel.setLocalInfoSavePath(savePath);

		kernel.setDeviceInfo(buildDeviceInfo());

		// A nonzero result is only logged; init still reports 0.
		int ret = kernel.open();
		if (0 != ret) {
			Logger.error("JJCoreManager", "initKernelInterface open  ret:" + ret);
		}
	}

	private void initUserData() {
		// import old
		String oldData = UserInfoProvider.getInstance(context).getUserInfo();
		if (!StringUtils.isEmpty(oldData)) {
			int iRet = kernel.importOldData(oldData.getBytes());
			Logger.info("JJCoreManager", "init--import old data:" + oldData);
			Logger.info("JJCoreManager", "init--import old data ret:" + iRet);
		}

		// Give the kernel a special code if it has none yet
		if (!kernel.isHaveSpcialCode()) {
			// A client id built by UserInfoProvider becomes the special code. Because of the check
			// above, an existing code is never replaced; the set result is only logged.
			String strSPC = UserInfoProvider.getInstance(context).buildClientId();
			int iRet = kernel.setSpcialCode(strSPC);
			Logger.info("JJCoreManager", "init--isHaveSpcialCode false---setSPC ret:" + iRet);
		}
	}

	private byte[] buildDeviceInfo() {
		// Each put here uses a non-null key and an int or String value, so no JSONException is
		// expected. A null value from a DeviceUtils getter removes that key instead of failing.
		JSONObject result = new JSONObject();
		try {
			result.put("OSType", 2);
			result.put("NetworkType", getNetworkType());
			result.put("LanIP", DeviceUtils.getLanIp());
			result.put("MacAddr", DeviceUtils.getMacAddress(context));
			result.put("AppID", appId);
			result.put("PackageID", packageId);
			result.put("PlatID", 9);
			result.put("SDKVersion", sdkVersion);
			result.put("ClientVersion", AppUtils.getVersionName(context));
			result.put("IMEI", DeviceUtils.getImei(context));
			result.put("IMSI", DeviceUtils.getImsi(context));
			result.put("PromoteID", promoteId);
			result.put("SiteID", siteId);
			result.put("TCompany", DeviceUtils.getManufacturer());
			result.put("TUnitType", DeviceUtils.getModel());
			result.put("OSVersion", DeviceUtils.getOsVersion());
			result.put("SerialNumber", DeviceUtils.getSerialNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Serialized JSON in the platform default charset, which is UTF-8 on Android.
		return result.toString().getBytes();
	}

	private int getNetworkType() {
		int type = 0;

		// Maps the DeviceUtils network code to the kernel's: 4 becomes 2, 1 stays 1, 3 stays 3,
		// and any other value, including 2, becomes 0.
		switch (DeviceUtils.getNetworkType(context)) {
		case 4:
			type = 2;
			break;
		case 1:
			type = 1;
			break;
		case 3:
			type = 3;
			break;
		default:
			break;
		}

		return type;
	}

	/**
	 * Open kernel
	 * 
	 * @return error code
	 */
	public int openKernel() {
		// The same code 1 that init uses for "already initialized" here means "not initialized
		// yet".
		if (!initialized) {
			return 1;
		}

		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// An already open kernel gives 0 without being reopened.
		if (kernel.isOpen()) {
			return 0;
		}

		int ret = kernel.open();
		return convertKernelRet(ret);
	}

	/**
	 * Close kernel
	 */
	public void closeKernel() {
		// close is called only on an open kernel, so a second closeKernel call does nothing.
		if (kernel.isOpen()) {
			kernel.close();
		}
	}

	/**
	 * Check if kernel is open
	 * 
	 * @return result
	 */
	public boolean isKernelOpen() {
		return kernel.isOpen();
	}

	/**
	 * Get current user login info
	 * 
	 * @return result
	 */
	public String getCurrentUserLoginInfo() {
		// Decodes the kernel's bytes in the default charset; buildBindParam parses this string as
		// JSON to read LoginName.
		return new String(kernel.getCurrentUserLoginInfo());
	}

	/**
	 * 
	 * Get app ID
	 */
	public int getAppId() {
		return appId;
	}

	/**
	 * Get recent user login info list
	 * 
	 * @param count - maximum number of records to return
	 * @return result
	 */
	public String getRecentLoginList(int count) {
		// A count below 1 returns "" without calling the kernel; no upper limit is checked here.
		if (count < 1) {
			return "";
		}

		return new String(kernel.getRecentUserLoginInfoList(count));
	}

	/**
	 * Remove user from recent login list
	 * 
	 * @param appUserId - user id
	 * @return error code
	 */
	public int removeRecentUser(String appUserId) {
		if (StringUtils.isEmpty(appUserId)) {
			return 5;
		}

		// An empty id gives 5 without calling the kernel; otherwise the kernel result is mapped,
		// e.g. raw 9 becomes 5.
		return convertKernelRet(kernel.removeUserFromRecentList(appUserId));
	}

	/**
	 * Get head image url
	 * 
	 * @param imgId - image Id
	 * @return result
	 */
	public String getHeadImgUrl(int imgId) {
		byte[] bytes = kernel.buildHeadImgUrl(imgId);

		// A null from the kernel becomes "", so callers never receive null.
		if (null == bytes) {
			return "";
		}

		return new String(bytes);
	}

	// ============================================================================================================
	// Auth
	// ============================================================================================================
	private JSONObject buildRegisterParam(String phoneNumber, String password, String vericode, String nickname) {
		// Register payload: the phone number as LoginName, the RSA-encrypted password, AccStyle 2
		// and SmsLongCode. Nickname is added only when non-empty.
		JSONObject result = new JSONObject();
		try {
			result.put("LoginName", phoneNumber);

			result.put("Password", RsaKeyHelper.rsaEncrypt(password));

			result.put("AccStyle", 2);
			result.put("SmsLongCode", vericode);
			if (!StringUtils.isEmpty(nickname)) {
				result.put("Nickname", nickname);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Register
	 * 
	 * @param phoneNumber - phone number
	 * @param password - password
	 * @param vericode - verification code
	 * @param nickname - nick name
	 * @return error code
	 */
	public int register(String phoneNumber, String password, String vericode, String nickname) {
		// Checks run in order: network (3), then phone format, password, and verification code
		// (each 5). Nothing reaches the kernel unless all pass.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(phoneNumber) || (!StringUtils.isPhoneNumber(phoneNumber))) {
			return 5;
		}
		if (!isPasswordValid(password)) {
			return 5;
		}
		if (StringUtils.isEmpty(vericode)) {
			return 5;
		}

		JSONObject param = buildRegisterParam(phoneNumber, password, vericode, nickname);

		int ret = kernel.register(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * The only rules are non-empty and at least 6 characters: "12345" fails and "123456" passes.
	 * No upper bound or character set is enforced.
	 */
	private boolean isPasswordValid(String password) {
		if (StringUtils.isEmpty(password)) {
			return false;
		}
		if (password.length() < 6) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike buildRegisterParam, the phone number goes under Mobile and no AccStyle is sent.
	 */
	private JSONObject buildUpgradeParam(String phoneNumber, String password, String vericode, String nickname) {
		JSONObject result = new JSONObject();
		try {
			result.put("Mobile", phoneNumber);

			result.put("Password", RsaKeyHelper.rsaEncrypt(password));

			result.put("SmsLongCode", vericode);
			if (!StringUtils.isEmpty(nickname)) {
				result.put("Nickname", nickname);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Upgrade register
	 * 
	 * @param phoneNumber - phone number
	 * @param password - password
	 * @param vericode - verification code
	 * @param nickname - nick name
	 * @return error code
	 */
	public int upgradeRegister(String phoneNumber, String password, String vericode, String nickname) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// Only a logged-in session can call this; that check comes before any argument check, so a
		// logged-out caller gets 6 even with bad arguments.
		if (!isLoggedIn()) {
			return 6;
		}

		if (StringUtils.isEmpty(vericode)) {
			return 5;
		}

		if (StringUtils.isEmpty(phoneNumber) || (!StringUtils.isPhoneNumber(phoneNumber))) {
			return 5;
		}
		if (!isPasswordValid(password)) {
			return 5;
		}

		JSONObject param = buildUpgradeParam(phoneNumber, password, vericode, nickname);

		int ret = kernel.upgradeRegister(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Guest login
	 * 
	 * @return error code
	 */
	public int guestLogin() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// Login type 1 with an empty payload. The other login calls use type 2 for account and
		// name, 3 for token, and 4 for mobile.
		int ret = kernel.login((byte) 1, "".getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * SmsLongCode is added only when a code is given, so a plain password login sends just
	 * LoginName and the encrypted Password.
	 */
	private JSONObject buildAccountParam(String username, String password, String vericode) {
		JSONObject param = new JSONObject();
		try {
			param.put("LoginName", username);

			param.put("Password", RsaKeyHelper.rsaEncrypt(password));

			if (!StringUtils.isEmpty(vericode)) {
				param.put("SmsLongCode", vericode);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	// Maps a kernel return code to an SDK error code
	private int convertKernelRet(int ret) {
		// Starts at 1, so any kernel code not listed maps to 1. For example, 11 and 12 both give
		// 6, 13 gives 7, and an unlisted 7 gives 1.
		int tmpRet = 1;
		switch (ret) {
		case 0:
			tmpRet = 0;
			break;
		case 4:
			tmpRet = 2;
			break;
		case 8:
			tmpRet = 4;
			break;
		case 9:
			tmpRet = 5;
			break;
		case 11:
		case 12:
			tmpRet = 6;
			break;
		case 13:
			tmpRet = 7;
			break;
		default:
			break;

		}

		// The raw nonzero kernel code is logged, because the mapping merges several codes into
		// one.
		if (0 != ret) {
			Logger.error("JJCoreManager", "Kernel ret:" + ret);
		}

		return tmpRet;
	}

	/**
	 * Login by account
	 * 
	 * @param username - username 
	 * @param password - password
	 * @param vericode - verification code (optional)
	 * @return error code
	 */
	public int loginByAccount(String username, String password, String vericode) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// The username is only checked for being non-empty; unlike register, it need not be a
		// phone number.
		if (StringUtils.isEmpty(username)) {
			return 5;
		}
		if (!isPasswordValid(password)) {
			return 5;
		}

		JSONObject param = buildAccountParam(username, password, vericode);

		int ret = kernel.login((byte) 2, param.toString().getBytes());
		return convertKernelRet(ret);

	}

	/**
	 * Login by user name
	 * 
	 * @param username - username 
	 * @return error code
	 */
	public int loginByName(String username) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(username)) {
			return 5;
		}

		// Uses the same login type 2 as loginByAccount but sends only LoginName, with no password
		// or code.
		JSONObject param = new JSONObject();
		try {
			param.put("LoginName", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.login((byte) 2, param.toString().getBytes());

		return convertKernelRet(ret);
	}

	private JSONObject buildTokenParam(int userId, int tokenType, String token, int bizSrc) {
		JSONObject param = new JSONObject();
		try {
			param.put("UserID", userId);
			param.put("TokenType", tokenType);
			param.put("Token", token);
			param.put("BizSrc", bizSrc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * Login by token
	 * 
	 * @param userId - user id
	 * @param tokenType - token type
	 * @param token 
	 * @param bizSrc - biz from 
	 * @return error code
	 */
	public int loginByToken(int userId, int tokenType, String token, int bizSrc) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// userId 0 is accepted. tokenType must be 1 to 3 inclusive, and bizSrc is passed on
		// unchecked.
		if (userId < 0) {
			return 5;
		}

		if (StringUtils.isEmpty(token) || tokenType < 1 || tokenType > 3) {
			return 5;
		}

		JSONObject param = buildTokenParam(userId, tokenType, token, bizSrc);

		int ret = kernel.login((byte) 3, param.toString().getBytes());
		return convertKernelRet(ret);
	}

	private JSONObject buildMobileParam(String phoneNumber, String vericode) {
		JSONObject param = new JSONObject();
		try {
			param.put("Mobile", phoneNumber);
			param.put("SmsLongCode", vericode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * Login by mobile
	 * 
	 * @param phoneNumber - phone number
	 * @param vericode - verification code
	 * @return error code
	 */
	public int loginByMobile(String phoneNumber, String vericode) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// The verification code, presence of the phone number and phone format are all checked
		// before the payload is built; any failure gives 5.
		if (StringUtils.isEmpty(vericode) || StringUtils.isEmpty(phoneNumber) || (!StringUtils.isPhoneNumber(phoneNumber))) {
			return 5;
		}

		JSONObject param = buildMobileParam(phoneNumber, vericode);
		int ret = kernel.login((byte) 4, param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Login with user info(partner)
	 * 
	 * @param userInfo - user information
	 * @return error code
	 */
	public int loginWithPartnerUser(String userInfo) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(userInfo)) {
			return 5;
		}

		// userInfo is passed as raw bytes without being parsed here; the raw result is logged at
		// error level even on success.
		int ret = kernel.allPartnerUserLogin(userInfo.getBytes());
		Logger.error("JJCoreManager", "loginWithPartnerUser ret:" + ret);

		return convertKernelRet(ret);
	}

	/**
	 * Login with tencent account
	 * 
	 * @param token - user token
	 * @param tokenType - type of token
	 * @return error code
	 */
	public int loginWithTencentAccount(String token, int tokenType) {
		// Delegates wholly to QQLoginManager: no network or argument checks happen here, and its
		// return value is passed through unmapped.
		return QQLoginManager.getInstance(context).login(token, tokenType);
	}
	
	/**
	 * Login with wechat account
	 * 
	 * @param token - user token
	 * @param tokenType - type of token
	 * @return error code 
	 */
	public int loginWithTencentToken(String token, int tokenType) {
		// Delegates wholly to WXLoginManager, with no checks or mapping in this class.
		return WXLoginManager.getInstance(context).login(token, tokenType);
	}

	/**
	 * Auto login
	 * 
	 * @return error code 
	 */
	public int autoLogin() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// No payload is sent; only the network is checked first.
		int ret = kernel.autoLogin();
		return convertKernelRet(ret);
	}

	/**
	 * logout
	 * 
	 * @return error code
	 * @param kickOffState - not used
	 */
	public int logout(int kickOffState) {
		// Logout still needs a network: offline it returns 3 and the kernel's logout is not
		// called.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}
		int ret = kernel.logout();

		return convertKernelRet(ret);
	}

	/**
	 * Check if login
	 * 
	 * @return result
	 */
	public boolean isLoggedIn() {
		// This is the gate behind code 6 in the methods that require a session.
		return kernel.IsLogin();
	}

	/**
	 * Get request Token
	 * 
	 * @param identifier
	 * 		app key
	 * @return error code
	 */
	public int getRequestToken(String identifier) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		if (StringUtils.isEmpty(identifier)) {
			return 5;
		}

		// The identifier is sent as AppKey.
		JSONObject param = new JSONObject();
		try {
			param.put("AppKey", identifier);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.getRequestToken(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Request a ticket
	 * 
	 * @return error code
	 */
	public int getTicket() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		int ret = kernel.getTicket();
		return convertKernelRet(ret);
	}

	/**
	 * Get AOS Token
	 * 
	 * @return error code
	 */
	public int getAOSToken() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		int ret = kernel.getAOSToken();
		return convertKernelRet(ret);
	}

	/**
	 * The Password field encrypts a two-digit length of the old password, then the old password,
	 * then the new one. For example, "abc123" and "xyz789" give "06abc123xyz789". Lengths from 10
	 * to 99 are written without padding.
	 */
	private JSONObject buildModifyPasswordParam(String oldPassword, String newPassword) {
		JSONObject param = new JSONObject();
		try {

			StringBuilder strOldPwdLen = new StringBuilder();
			int nOldPassLen = oldPassword.length();
			if (nOldPassLen < 10) {
				strOldPwdLen.append("0");
			}
			strOldPwdLen.append(nOldPassLen).append(oldPassword).append(newPassword);
			param.put("Password", RsaKeyHelper.rsaEncrypt(strOldPwdLen.toString()));

			// The new password is also encrypted on its own under NewPassword.
			param.put("NewPassword", RsaKeyHelper.rsaEncrypt(newPassword));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return param;
	}

	/**
	 * Modify password
	 * 
	 * @param oldPass - old password
	 * @param newPass - new password
	 * @return error code
	 */
	public int modifyPassword(String oldPass, String newPass) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		// The old password only has to be non-empty, while the new one must pass isPasswordValid;
		// an old password under 6 characters can still be changed.
		if (StringUtils.isEmpty(oldPass)) {
			return 5;
		}
		if (!isPasswordValid(newPass)) {
			return 5;
		}

		JSONObject param = buildModifyPasswordParam(oldPass, newPass);
		int ret = kernel.modifyPassword(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Reset payload: the encrypted new password, the account as LoginName and the SMS code.
	 */
	private JSONObject buildResetParam(String phoneNumber, String password, String vericode) {
		JSONObject resetParam = new JSONObject();
		try {
			resetParam.put("Password", RsaKeyHelper.rsaEncrypt(password));

			resetParam.put("LoginName", phoneNumber);
			resetParam.put("SmsLongCode", vericode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resetParam;
	}

	/**
	 * Reset password
	 * 
	 * @param phoneNumber - user account
	 * @param password - new password
	 * @param vericode - verification code
	 * @return error code
	 */
	public int resetPassword(String phoneNumber, String password, String vericode) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// The account is not format-checked here, unlike register and loginByMobile.
		if (StringUtils.isEmpty(phoneNumber) || StringUtils.isEmpty(vericode)) {
			return 5;
		}
		if (!isPasswordValid(password)) {
			return 5;
		}

		JSONObject param = buildResetParam(phoneNumber, password, vericode);

		int ret = kernel.resetPassword(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	private int requestSmsCheckCode(String param, int actionType, int checkCodeType) {
		// Action type 7 is sent without a param
		if ((StringUtils.isEmpty(param)) && (7 != actionType)) {
			return 5;
		}
		// actionType must be 1 to 8 and checkCodeType 1 or 2; anything else gives 5 before the
		// kernel is called.
		if (actionType < 1) {
			return 5;
		}
		if (actionType > 8) {
			return 5;
		}
		if ((checkCodeType < 1) || (checkCodeType > 2)) {
			return 5;
		}

		JSONObject json = new JSONObject();
		try {
			// Matches the empty-param allowance above: the Param key is left out for type 7.
			if (7 != actionType) {
				json.put("Param", param);
			}
			json.put("SmsActionType", actionType);
			json.put("CheckCodeType", checkCodeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.getSMSCheckCode(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Get verify code
	 * 
	 * @param phoneNumber
	 * 		mobile phone number
	 * @param usedType - used type
	 * @return error code
	 */
	public int getSmsCheckCode(String phoneNumber, int usedType) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(phoneNumber)) {
			return 5;
		}

		// usedType 1 becomes action 3 and 2 becomes action 4; any other value gives 5. The
		// check-code type is fixed at 1, and the phone number is only checked for presence here.
		int actionType = 0;
		int checkCodeType = 1;
		if (1 == usedType) {
			actionType = 3;
		} else if (2 == usedType) {
			actionType = 4;
		} else {
			return 5;
		}

		return requestSmsCheckCode(phoneNumber, actionType, checkCodeType);
	}

	/**
	 * Get verify code for a kind of action
	 * 
	 * @param phoneNumber
	 * 		mobile phone number
	 * @param actionType
	 * 		type of action
	 * @return error code
	 */
	public int getSmsCheckCodeByType(String phoneNumber, int actionType) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(phoneNumber) || !StringUtils.isPhoneNumber(phoneNumber)) {
			return 5;
		}

		int codeType = 0;
		// Maps the public action types 1 to 5 onto 1, 2, 5, 6 and 8; for example, 3 becomes 5. Any
		// other value leaves codeType at 0, which gives 5 below.
		switch (actionType) {
		case 1: {
			codeType = 1;
			break;
		}
		case 2: {
			codeType = 2;
			break;
		}
		case 3: {
			codeType = 5;
			break;
		}
		case 4: {
			codeType = 6;
			break;
		}
		case 5: {
			codeType = 8;
			break;
		}
		default: {
			break;
		}
		}

		if (0 == codeType) {
			return 5;
		}

		// Both public SMS methods request check-code type 1.
		int checkCodeType = 1;

		return requestSmsCheckCode(phoneNumber, codeType, checkCodeType);
	}

	// ============================================================================================================
	// Security
	// ============================================================================================================
	/**
	 * Query mobile bind
	 * 
	 * @return error code
	 */
	public int queryBindMobile() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		// The logged-in variant sends an empty LoginName, while queryBindMobileByName sends the
		// given name and needs no login.
		JSONObject json = buildLoginNameParam("");
		int ret = kernel.queryBindMobile(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Query mobile bind by user name
	 * 
	 * @param username - user name
	 * @return error code
	 */
	public int queryBindMobileByName(String username) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(username)) {
			return 5;
		}

		JSONObject json = buildLoginNameParam(username);
		int ret = kernel.queryBindMobile(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Wraps the given value, a user name or "", under LoginName.
	 */
	private JSONObject buildLoginNameParam(String phoneNumber) {
		JSONObject json = new JSONObject();
		try {
			json.put("LoginName", phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	
	/**
	 * Get advise nickname
	 * 
	 * @return error code
	 */
	public int getAdviseNickname() {
		// Type 1 asks without a nickname; getAdviseNicknameByName uses type 2 with Nickname.
		// Neither needs a login.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("AdviseType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int ret = kernel.getAdviseNickname(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Get advise nickname
	 * 
	 * @param nickname - nick name
	 * @return error code
	 */
	public int getAdviseNicknameByName(String nickname) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(nickname)) {
			return 5;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("AdviseType", 2);
			json.put("Nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int ret = kernel.getAdviseNickname(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * 
	 * Check nickname modifiable
	 */
	public int checkNicknameModifiable() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		// No payload is sent; the kernel gets only the call.
		int ret = kernel.queryNicknameModifyCondition();
		return convertKernelRet(ret);
	}

	/**
	 * Modify nick name
	 * 
	 * @param newNickName
	 * 		new nick name
	 * @param newNickNameType
	 * 		new nick name type
	 * @param levelID
	 * 		level id
	 * @return error code
	 */
	public int modifyNickname(String newNickName, int newNickNameType, int levelID) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}
		// newNickNameType must be 1 to 3; levelID is passed on unchecked.
		if (StringUtils.isEmpty(newNickName) || (newNickNameType < 1) || (newNickNameType > 3)) {
			return 5;
		}

		JSONObject modifyParam = new JSONObject();

		try {
			modifyParam.put("LevelID", levelID);
			modifyParam.put("NewNickNameType", newNickNameType);
			modifyParam.put("NewNickName", newNickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.modifyNickname(modifyParam.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Get the account state
	 * 
	 * @return error code
	 */
	public int getAccountState() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}
		int ret = kernel.getAccountState();
		return convertKernelRet(ret);
	}

	/**
	 * Check a name
	 * 
	 * @param nickname - nick name
	 * @return error code
	 */
	public int checkName(String nickname) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (StringUtils.isEmpty(nickname)) {
			return 5;
		}

		JSONObject json = new JSONObject();
		try {
			// The check type is fixed at 2 for nickname checks.
			json.put("CheckNameType", 2);
			json.put("Name", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.checkName(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	private JSONObject buildBindParam(String phoneNumber, String verificode, String password) {
		JSONObject json = new JSONObject();
		try {
			json.put("Mobile", phoneNumber);
			json.put("SmsLongCode", verificode);

			json.put("FuncVersion", 1);
			json.put("Password", RsaKeyHelper.rsaEncrypt(password));

			// LoginName comes from the current login info and is "" when that key is absent. If
			// the info is not valid JSON, the exception skips LoginName, but the keys already put
			// are kept.
			JSONObject curLoginInfo = new JSONObject(getCurrentUserLoginInfo());
			String userName = curLoginInfo.optString("LoginName", "");
			json.put("LoginName", userName);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Bind mobile
	 * 
	 * @param phoneNumber
	 * 		phone number
	 * @param verificode
	 * 		verify code
	 * @param password
	 * 		password
	 * @return error code
	 */
	public int bindMobile(String phoneNumber, String verificode, String password) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		// Password is not validated here; it goes straight into rsaEncrypt.
		if (StringUtils.isEmpty(phoneNumber) || StringUtils.isEmpty(verificode)) {
			return 5;
		}
		if (!StringUtils.isPhoneNumber(phoneNumber)) {
			return 5;
		}

		JSONObject param = buildBindParam(phoneNumber, verificode, password);
		int ret = kernel.bindMobile(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	private JSONObject buildMobileBindInfoParam(int queryType, String phoneNumber, boolean needCheckRegister) {
		JSONObject result = new JSONObject();
		try {
			result.put("MobileBindInfoType", queryType);
			result.put("Param", phoneNumber);
			result.put("IsRegister", needCheckRegister);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Shared by queryMobileBind (type 1) and queryBoundMobile (type 2), and accepts 1 to 3. The
	 * network check lives here, so callers check arguments and login first.
	 */
	private int queryMobileBindInfo(int queryType, String phoneNumber, boolean needCheckRegister) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if ((queryType < 1) || (queryType > 3)) {
			return 5;
		}

		JSONObject param = buildMobileBindInfoParam(queryType, phoneNumber, needCheckRegister);

		int ret = kernel.queryMobileBindInfo(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Query mobile bind state
	 * 
	 * @param phoneNumber - phone number
	 * @param needCheckRegister - is it check register
	 * @return error code
	 */
	public int queryMobileBind(String phoneNumber, boolean needCheckRegister) {
		if ((StringUtils.isEmpty(phoneNumber)) || (!StringUtils.isPhoneNumber(phoneNumber))) {
			return 5;
		}

		// Login is required only when needCheckRegister is false; a registration check may be made
		// without a session.
		if (!needCheckRegister) {
			if (!isLoggedIn()) {
				return 6;
			}
		}

		return queryMobileBindInfo(1, phoneNumber, needCheckRegister);
	}

	/**
	 * Query bound mobile
	 * 
	 * @return error code
	 */
	public int queryBoundMobile() {
		if (!isLoggedIn()) {
			return 6;
		}

		// Type 2 sends an empty Param.
		return queryMobileBindInfo(2, "", false);
	}

	// ============================================================================================================
	// User Info
	// ============================================================================================================

	/**
	 * Modify figure id
	 * 
	 * @param figureId - figure id
	 * @return error code
	 */
	public int modifyFigureId(int figureId) {
		// Login is checked before network here, so a logged-out offline caller gets 6, not 3.
		if (!isLoggedIn()) {
			return 6;
		}

		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		JSONObject param = new JSONObject();
		try {
			param.put("FigureID", figureId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.modifyFigureID(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Check real ID state
	 * 
	 * @param bizSrc - biz source
	 * @return error code
	 */
	public int queryRealIdFlag(int bizSrc) {
		// bizSrc must be 1 or 2 and is checked before the network; no login is required.
		if ((bizSrc < 1) || (bizSrc > 2)) {
			return 5;
		}

		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		JSONObject param = new JSONObject();
		try {
			param.put("BizSrc", bizSrc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.queryRealIDFlag(param.toString().getBytes());

		return convertKernelRet(ret);
	}

	/**
	 * Check real ID condition
	 * 
	 * @return error code
	 */
	public int checkRealIdCondition() {
		if (!isLoggedIn()) {
			return 6;
		}

		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// Sends an empty payload.
		int ret = kernel.checkRealIDCondition("".getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Get real ID info from server.
	 * @param cardState - card type
	 * @return error code
	 */
	public int getRealIdInfo(int cardState) {
		if (!isLoggedIn()) {
			return 6;
		}

		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		JSONObject json = new JSONObject();
		try {
			// cardState is passed on unchecked as IDCardType.
			json.put("IDCardType", cardState);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.getRealIDInfo(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Authentication
	 * 
	 * @param cardState - card type
	 * @param idCard - id card
	 * @param realName - real name
	 * @return error code
	 */
	public int authRealId(int cardState, String idCard, String realName) {
		// Unlike setRealIdInfo, no login is required, and arguments are checked before the
		// network.
		if (StringUtils.isEmpty(idCard) || StringUtils.isEmpty(realName)) {
			return 5;
		}
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("RealName", realName);
			json.put("IDCardType", cardState);
			json.put("IDCard", idCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.authRealIDInfo(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Set real ID info
	 * 
	 * @param cardState - card type
	 * @param idCard - id card
	 * @param realName - real name
	 * @param bizSrc - biz source
	 * @return error code
	 */
	public int setRealIdInfo(int cardState, String idCard, String realName, int bizSrc) {
		if (!isLoggedIn()) {
			return 6;
		}

		// bizSrc may be 1 to 5 here, wider than the 1 to 2 that queryRealIdFlag accepts.
		if (StringUtils.isEmpty(idCard) || StringUtils.isEmpty(realName) || (bizSrc < 1) || (bizSrc > 5)) {
			return 5;
		}

		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("RealName", realName);
			json.put("IDCardType", cardState);
			json.put("IDCard", idCard);
			json.put("BizSrc", bizSrc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.setRealIDInfo(json.toString().getBytes());
		return convertKernelRet(ret);
	}

	// ============================================================================================================
	// Payment
	// ============================================================================================================
	/**
	 * query pay config info
	 * 
	 * @param payConfHash
	 * 		market id
	 * @return error code
	 */
	public int queryPayConfInfo(int payConfHash) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		JSONObject param = new JSONObject();
		try {
			// PayVersion 5 matches the value buildVirtualGoodsOrder writes into orders;
			// payConfHash is sent as MarketID.
			param.put("PayVersion", 5);
			param.put("MarketID", payConfHash);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.queryPayConfInfo(param.toString().getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Check if have payment info in the local storage.
	 * 
	 * @return result
	 */
	public boolean isPayConfExist() {
		return kernel.isExistPayConfInfo();
	}

	/**
	 * Get payment configuration from kernel
	 * @return result
	 */
	public String getPayConf() {
		// With no stored config this returns "", which makes buildVirtualGoodsOrder return "" and
		// payForVirtualGoods return 5.
		if (!isPayConfExist()) {
			return "";
		}

		String jsonStr = new String(kernel.getPayConfInfo());

		try {
			JSONObject innerJsonData = new JSONObject(jsonStr);
			// The stored data wraps the config under PayConf, and a missing key yields "". Data
			// that does not parse is returned unchanged, because jsonStr still holds the raw
			// string when the exception is caught.
			jsonStr = innerJsonData.optString("PayConf", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

	/**
	 * @param openOrderInfo - order string
	 * @return error code
	 */
	public int payForVirtualGoods(String openOrderInfo) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		// The order is priced from the config already stored in the kernel; if none is stored,
		// param is empty and 5 is returned.
		String confInfo = getPayConf();
		String param = buildVirtualGoodsOrder(confInfo, openOrderInfo);

		if (StringUtils.isEmpty(param)) {
			return 5;
		}

		Logger.error(Logger.callerLocation("JJCoreManager"), "excPayOrderForVirtualGoods: param:" + param);

		int ret = kernel.excPayOrderForVirtualGoods(param.getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Only the first matching pay method, quotation and goods are tried.
	 * 
	 * @param confInfo - configuration string
	 * @param openOrderInfo - order string
	 * @return result
	 */
	private String buildVirtualGoodsOrder(String confInfo, String openOrderInfo) {
		String result = "";
		if (StringUtils.isEmpty(confInfo) || StringUtils.isEmpty(openOrderInfo)) {
			return result;
		}

		try {
			// openOrderInfo must be a JSON object holding PayMethodID, QuotationType and
			// MoneyAmount. getString throws on a missing key, the exception is caught, and "" is
			// returned.
			JSONObject originJsonData = new JSONObject(openOrderInfo);

			List<QuotationParser.PayMethod> methods = QuotationParser.parsePayMethods(confInfo);

			boolean payMethodFound = false;
			// The labelled breaks end the whole search at the first pay method whose id matches,
			// whether or not a quotation or goods entry then matches. A later method with the same
			// id is never examined.
			outerloop: for (QuotationParser.PayMethod payMethod : methods) {
				if (payMethod.getPayMethodId().equals(originJsonData.getString("PayMethodID"))) {
					for (QuotationParser.Quotation quotation : payMethod.getQuotations()) {
						if (quotation.getQuotationType().equals(originJsonData.getString("QuotationType"))) {
							for (QuotationParser.Goods goods : quotation.getGoodsList()) {
								if (goods.matchesGoods(originJsonData)) {
									String rateStr = goods.getString("MoneyRate");
									int nMoneyRate = StringUtils.parseIntSafe(rateStr);
									int nMoneyAmount = StringUtils.parseIntSafe(originJsonData.getString("MoneyAmount"));
									// For example, MoneyAmount "600" and MoneyRate "150" give
									// 600*150/100 = 900. Integer division truncates, so 5 and 150
									// give 7.
									originJsonData.put("CoinAmount", nMoneyAmount * nMoneyRate / 100);

									originJsonData.put("PayChannelID", StringUtils.parseIntSafe(goods.getString("PayChannelID")));
									originJsonData.put("GoodsName", goods.getString("GoodsName"));
									originJsonData.put("ECASchemeID", StringUtils.parseIntSafe(goods.getString("ECASchemeID")));

									payMethodFound = true;
									break outerloop;
								}
							}
							// The quotation matched but no goods did: the search stops with
							// payMethodFound still false.
							break outerloop;
						}
					}
					break outerloop;
				}
			}

			// With no match the result stays "", and payForVirtualGoods turns that into 5.
			if (!payMethodFound) {
				return result;
			}

			// AppPayOrder copies AppOrder, or "" if absent. The fixed keys below overwrite any
			// same-named keys supplied by the caller.
			originJsonData.put("AppPayOrder", originJsonData.optString("AppOrder", ""));
			originJsonData.put("PayOrderForVirtualGoodsType", 2);
			originJsonData.put("PayVersion", 5);
			originJsonData.put("ECASchemeIDEx", 0);
			originJsonData.put("ProductName", "");
			originJsonData.put("ProductID", "");
			originJsonData.put("PartnerUserID", "");

			originJsonData.put("CardType", 0);
			originJsonData.put("CardSerialNO", "");
			originJsonData.put("CardPassword", "");
			originJsonData.put("CardAmount", 0);

			result = originJsonData.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	// ============================================================================================================
	// Message
	// ============================================================================================================
	/**
	 * Register for message receiving
	 * 
	 * @param msgRegParam - registration params
	 * @return error code
	 */
	public int registerForMsg(String msgRegParam) {
		// Checks run in the order argument, login, network, unlike the auth methods, which check
		// network first.
		if (StringUtils.isEmpty(msgRegParam)) {
			return 5;
		}
		if (!isLoggedIn()) {
			return 6;
		}
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		String strMsgParam = "";
		try {
			JSONObject parseJson = new JSONObject(msgRegParam);
			// All six keys must be present, though their values are not checked. DeviceType 1 is
			// then added, replacing any value the caller gave.
			if (!parseJson.has("ShowEnd") || !parseJson.has("VarietyClass") || !parseJson.has("Collection")
					|| !parseJson.has("GameSection") || !parseJson.has("ProductSection") || !parseJson.has("Channel")) {
				Logger.error("JJCoreManager", "registerForMsg--msgRegParam need all keys");
				return 5;
			}

			parseJson.put("DeviceType", 1);

			strMsgParam = parseJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Input that is not a JSON object raises JSONException, leaving strMsgParam empty, so 5 is
		// returned.
		if (StringUtils.isEmpty(strMsgParam)) {
			return 5;
		}
		int ret = kernel.regMsgRecv(strMsgParam.getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Send a message receipt
	 * 
	 * @param receiptParam - receipt params
	 * @return error code
	 */
	public int sendMsgReceipt(String receiptParam) {
		if (StringUtils.isEmpty(receiptParam)) {
			return 5;
		}
		if (!isLoggedIn()) {
			return 6;
		}
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		String strMsgParam = "";
		try {
			JSONObject parseJson = new JSONObject(receiptParam);
			// MsgID is required together with at least one of ReadR or OperR.
			if (!parseJson.has("MsgID") || (!parseJson.has("ReadR") && !parseJson.has("OperR"))) {
				Logger.error("JJCoreManager", "sendMsgReceipt--msgRegParam need all keys");
				return 5;
			}

			strMsgParam = parseJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (StringUtils.isEmpty(strMsgParam)) {
			return 5;
		}
		int ret = kernel.sendMsgReceipt(strMsgParam.getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Query messages from kernel.
	 * 
	 * @param queryType - query type (1 to 3)
	 * @return messages, or an empty string
	 */
	public String queryMsg(int queryType) {
		// Out-of-range types are logged and give "". There is no login or network check, since
		// this only reads data held by the kernel.
		if ((queryType < 1) || (queryType > 3)) {
			Logger.error("JJCoreManager", "queryMsg queryType error!");
			return "";
		}

		byte[] bytes = kernel.queryMsg(queryType);

		if (null == bytes) {
			return "";
		}

		return new String(bytes);
	}

	/**
	 * delete message
	 * 
	 * @param msgIdJson - JSON array of message ids
	 * @return error code 
	 */
	public int deleteMsg(String msgIdJson) {
		if (StringUtils.isEmpty(msgIdJson)) {
			return 5;
		}
		if (!isLoggedIn()) {
			return 6;
		}
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// Delete type 2 with the caller's JSON array text.
		String strMsgParam = buildDeleteMsgParam(2, msgIdJson);
		if (StringUtils.isEmpty(strMsgParam)) {
			return 5;
		}

		int ret = kernel.deleteMsg(strMsgParam.getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Delete all messages
	 * 
	 * @return error code
	 */
	public int deleteAllMsg() {
		if (!isLoggedIn()) {
			return 6;
		}
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return 3;
		}

		// Delete type 1 sends an empty MsgIDList.
		String strMsgParam = buildDeleteMsgParam(1, "");
		if (StringUtils.isEmpty(strMsgParam)) {
			return 5;
		}

		int ret = kernel.deleteMsg(strMsgParam.getBytes());
		return convertKernelRet(ret);
	}

	// Delete type 1 deletes all messages, 2 the given ones
	private String buildDeleteMsgParam(int msgdeleteType, String msgInfo) {
		// Only types 1 and 2 are accepted. Type 2 needs text that parses as a JSON array with at
		// least one entry: "[]" gives "", and "5" throws and leaves "". Callers turn "" into 5.
		if ((1 != msgdeleteType)
				&& (2 != msgdeleteType)) {
			return "";
		}

		if ((2 == msgdeleteType) && StringUtils.isEmpty(msgInfo)) {
			return "";
		}

		String result = "";

		try {
			JSONObject parseJson = new JSONObject();
			parseJson.put("DeleteType", msgdeleteType);

			if (1 == msgdeleteType) {
				parseJson.put("MsgIDList", new JSONArray());
			} else {
				JSONArray array = new JSONArray(msgInfo);
				int msgCount = array.length();
				if (0 >= msgCount) {
					Logger.error("JJCoreManager", "deleteMsg--msgIDArray is empty");
					return "";
				}

				parseJson.put("MsgIDList", array);
			}

			result = parseJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// ============================================================================================================
	// MGW
	// ============================================================================================================
	/**
	 * Query data from kernel.
	 *  
	 * @param queryParam - query parameters
 	 * @return error code
	 */
	public int queryMGWInfo(String queryParam) {
		// The query text is passed through unparsed; only login is checked, not the network.
		if (StringUtils.isEmpty(queryParam)) {
			return 5;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		int ret = kernel.queryMGWInfo(queryParam.getBytes());
		return convertKernelRet(ret);
	}

	/**
	 * Query finance info
	 * 
	 * @return error code
	 */
	public int queryBaseFinanceInfo() {
		// No network check here either; only the login gate applies.
		if (!isLoggedIn()) {
			return 6;
		}
		String strQueryParam = "";
		try {
			JSONArray queryItemList = new JSONArray();

			// Query type 1, items 1, 2, 4, 8
			int queryType = 1;
			// For i from 1 to 4, 1 << (i - 1) gives ItemIDs 1, 2, 4 and 8. The finished list holds
			// nine entries: four of type 1, one of type 2 and four of type 3.
			for (int i = 1; i < 5; ++i) {
				JSONObject queryCoin = new JSONObject();
				queryCoin.put("QueryType", queryType);
				queryCoin.put("ItemID", 1 << (i - 1));
				queryItemList.put(queryCoin);
			}

			// Query type 2, item 889
			int nItemID = 889;
			queryType = 2;
			{
				JSONObject queryItem = new JSONObject();
				queryItem.put("QueryType", queryType);
				queryItem.put("ItemID", nItemID);
				queryItemList.put(queryItem);
			}

			// Query type 3, items 1, 2, 4, 8
			queryType = 3;
			for (int i = 1; i < 5; ++i) {
				JSONObject queryCoin = new JSONObject();
				queryCoin.put("QueryType", queryType);
				queryCoin.put("ItemID", 1 << (i - 1));
				queryItemList.put(queryCoin);
			}

			JSONObject mgwQueryData = new JSONObject();
			// The list is wrapped with Domain 0, the same outer form that queryMGWInfo expects
			// from callers.
			mgwQueryData.put("Domain", 0);
			mgwQueryData.put("QueryItemList", queryItemList);

			strQueryParam = mgwQueryData.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// strQueryParam stays empty only if a JSONException interrupted building it.
		if (StringUtils.isEmpty(strQueryParam)) {
			Logger.error("JJCoreManager", "queryBaseFinaceInfo genParam error!");
			return 5;
		}
		int ret = kernel.queryMGWInfo(strQueryParam.getBytes());
		return convertKernelRet(ret);
	}
}
