/*
 * Gathers the user account saved in shared preferences into one JSON string. getUserInfo reads a
 * stored format number and picks one of three readers, which copy the login type, name, password,
 * user id, nickname and recent names into a JSONObject. It then adds tokens from a config database
 * and a special code from a separate preferences file. Names in formats 2 and 3 are decrypted
 * through RsaKeyHelper, while a format-1 password is RSA-encrypted. After a read the format number
 * is overwritten with 4, so a later call returns an empty string.
 */
package cn.jj.sdkcomcore.store;

import android.content.Context;

import cn.jj.util.AppUtils;
import cn.jj.common.util.HashUtils;
import cn.jj.util.PrefsUtils;
import cn.jj.common.util.SessionEventHandler;
import cn.jj.util.StringListUtils;
import cn.jj.util.StringUtils;
import cn.jj.common.util.ValueUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProvider {
	private Context context;
	
	/**
	 * Created on the first getInstance call with a non-null context; that first context is kept
	 * and later ones are ignored.
	 */
	private static UserInfoProvider instance = null;
	
	private UserInfoProvider(Context context) {
		this.context = context;
	}
	
	public static UserInfoProvider getInstance(Context context) {
		// A null context yields null even when an instance already exists.
		if (null == context) {
			return null;
		}
		if (null == instance) {
			instance = new UserInfoProvider(context);
		}
		return instance;
	}
	
	public String getUserInfo() {
		
		String userDataSpace = "cn.jj.jjgamesdk.user.data";
		
		String sPath = AppUtils.getSharedPrefsPath(context, userDataSpace);
		if (!ValueUtils.isNotEmpty(sPath)) {
			return "";
		}
		
		JSONObject userObj = new JSONObject();
		boolean bLegal = false;
		// Format 1, the default when nothing is stored, is the plain layout, and 2 and 3 are the
		// encrypted layouts; anything else, including the 4 written below, means there is nothing
		// to report.
		int type = PrefsUtils.getInt(context, userDataSpace, "user.extend.temp.info8", 1);
		if (1 == type) {
			// The plain layout keeps recent names as one joined string, so the separator must be
			// set before putNormalUserInfo calls splitToList.
			StringListUtils.setSeparator("<->");
			bLegal = this.putNormalUserInfo(userObj);
		} else if (2 == type) {
			bLegal = this.putTempUserInfo(userObj);
		} else if (3 == type) {
			bLegal = this.putTempUserInfoAlt(userObj);
		} else {
			return "";
		}
		
		// Tokens are looked up by UserID, so they are attached only when a reader found a non-zero
		// user id.
		if (bLegal) {
			this.attachTokens(userObj);
		}
		
		// The special code is added whatever the reader returned, so the result can hold nothing
		// but SpcialCode.
		this.putSpecialCode(userObj);
		
		// With 4 stored, the next call takes the else branch above and returns an empty string;
		// the early returns above skip this write.
		PrefsUtils.saveInt(context, userDataSpace, "user.extend.temp.info8", 4);
		
		// An object with no user and no special code gives an empty string rather than "{}".
		if (userObj.length() > 0) {
			return userObj.toString();
		}
		
		return "";
	}
	
	private boolean putNormalUserInfo(JSONObject userObj) {
		
		String userDataSpace = "cn.jj.jjgamesdk.user.data";

		if (null == userObj) {
			return false;
		}
		
		// A user id of 0, which is also the default when the key is absent, means no saved user;
		// the method returns false and writes nothing.
		int uid = PrefsUtils.getInt(context, userDataSpace, "user.id", 0);
		if (0 == uid) {
			return false;
		}
		
		// When user.type is 0 the default login type becomes 0 instead of 2; for example user.type
		// 0 with no stored login type gives 0, which mapLoginType reports as 1.
		int utype = PrefsUtils.getInt(context, userDataSpace, "user.type", 1);
		int defQQType = 2;
		if (0 == utype) {
			defQQType = 0;
		}
		int ltype = PrefsUtils.getInt(context, userDataSpace, "user.login.type", defQQType);
		ltype = this.mapLoginType(ltype);
		String nickName = PrefsUtils.getString(context, userDataSpace, "user.nick.name", "");
		String userName = PrefsUtils.getString(context, userDataSpace, "user.login.name", "");
		String userPwd = PrefsUtils.getString(context, userDataSpace, "user.login.pw", "");
		// Only a non-empty password goes through RsaKeyHelper.rsaEncrypt; an empty one stays
		// empty.
		if (!StringUtils.isEmpty(userPwd)) {
			userPwd = RsaKeyHelper.rsaEncrypt(userPwd);
		}
		
		try {
			userObj.put("LoginType", ltype);
			userObj.put("LoginName", userName);
			userObj.put("Password", userPwd);
			userObj.put("UserID", uid);
			userObj.put("Nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Each non-empty name becomes an entry with an empty password and nickname; the array is
		// added even when every name turns out empty.
		String lastNames = PrefsUtils.getString(context, userDataSpace, "user.login.last.names", "");
		
		if (!StringUtils.isEmpty(lastNames)) {
			JSONArray recentArr = new JSONArray();
			ArrayList<String> nameList = StringListUtils.splitToList(lastNames);
			int rSize = nameList.size();
			try {
				JSONObject recentObj = null;
				String lastName = null;
				for (int i = 0; i < rSize; i++) {
					recentObj = new JSONObject();
					lastName = nameList.get(i);
					if (!StringUtils.isEmpty(lastName)) {
						recentObj.put("LoginName", lastName);
						recentObj.put("Password", "");
						recentObj.put("Nickname", "");
						recentArr.put(recentObj);
					}
				}
				userObj.put("RecentUserInfo", recentArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	private boolean putTempUserInfo(JSONObject userObj) {
		
		String userDataSpace = "cn.jj.jjgamesdk.user.data";
		
		// Derives the device-based key first, because decryptWithAppKey returns an empty string
		// while that key is null.
		RsaKeyHelper.deriveDecryptKey(context);
		
		if (null == userObj) {
			return false;
		}
		
		int uid = PrefsUtils.getInt(context, userDataSpace, "user.extend.temp.info5", 0);
		if (0 == uid) {
			return false;
		}
		
		int utype = PrefsUtils.getInt(context, userDataSpace, "user.extend.temp.info6", 1);
		
		int defQQType = 2;
		if (0 == utype) {
			defQQType = 0;
		}
		int ltype = PrefsUtils.getInt(context, userDataSpace, "user.extend.temp.info7", defQQType);
		ltype = this.mapLoginType(ltype);
		String nickName = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info2", "");
		String userName = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info4", "");
		if (!StringUtils.isEmpty(userName)) {
			userName = RsaKeyHelper.decryptWithAppKey(userName);
		}
		// Unlike the name, the password is copied as stored, without decryption.
		String userPwd = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info3", "");
		
		try {
			userObj.put("LoginType", ltype);
			userObj.put("LoginName", userName);
			userObj.put("Password", userPwd);
			userObj.put("UserID", uid);
			userObj.put("Nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Recent users here are a JSON array of objects: rkl1 is decrypted as the name, and rkl2
		// and rkl3 are copied as password and nickname. Entries with an empty rkl1 are skipped,
		// and RecentUserInfo is added only when at least one entry remains. A parse error keeps
		// the main fields already put.
		String lastNames = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info1", "");
		
		if (!StringUtils.isEmpty(lastNames)) {
			
			try {
			
				JSONArray rArrs = new JSONArray(lastNames);
				JSONArray dArrs = new JSONArray();
				int rSize = rArrs.length();
				JSONObject dObj = null;
				JSONObject rObj = null;
				String tmpName = "";
				for (int i = 0; i < rSize; i++) {
					rObj = rArrs.optJSONObject(i);
					tmpName = rObj.optString("rkl1", "");
					if (!StringUtils.isEmpty(tmpName)) {
						tmpName = RsaKeyHelper.decryptWithAppKey(tmpName);
						dObj = new JSONObject();
						dObj.put("LoginName", tmpName);
						dObj.put("Password", rObj.optString("rkl2", ""));
						dObj.put("Nickname", rObj.optString("rkl3", ""));
						dArrs.put(dObj);
					}
				}
				if (dArrs.length() > 0) {
					userObj.put("RecentUserInfo", dArrs);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Works like putTempUserInfo but decrypts names with the seed-only key, and it does not derive
	 * that key itself. It needs RsaKeyHelper.deriveEncryptKey to have run, since
	 * decryptWithSeedKey returns an empty string while its key is null.
	 */
	private boolean putTempUserInfoAlt(JSONObject userObj) {
		
		String userDataSpace = "cn.jj.jjgamesdk.user.data";
		
		if (null == userObj) {
			return false;
		}
		
		int uid = PrefsUtils.getInt(context, userDataSpace, "user.extend.temp.info5", 0);
		if (0 == uid) {
			return false;
		}
		
		int utype = PrefsUtils.getInt(context, userDataSpace, "user.extend.temp.info6", 1);
		
		int defQQType = 2;
		if (0 == utype) {
			defQQType = 0;
		}
		int ltype = PrefsUtils.getInt(context, userDataSpace, "user.extend.temp.info7", defQQType);
		ltype = this.mapLoginType(ltype);
		String nickName = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info2", "");
		String userName = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info4", "");
		if (!StringUtils.isEmpty(userName)) {
			userName = RsaKeyHelper.decryptWithSeedKey(userName);
		}
		String userPwd = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info3", "");
		
		try {
			userObj.put("LoginType", ltype);
			userObj.put("LoginName", userName);
			userObj.put("Password", userPwd);
			userObj.put("UserID", uid);
			userObj.put("Nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String lastNames = PrefsUtils.getString(context, userDataSpace, "user.extend.temp.info1", "");
		
		if (!StringUtils.isEmpty(lastNames)) {
			
			try {
			
				JSONArray rArrs = new JSONArray(lastNames);
				JSONArray dArrs = new JSONArray();
				int rSize = rArrs.length();
				JSONObject dObj = null;
				JSONObject rObj = null;
				String tmpName = "";
				for (int i = 0; i < rSize; i++) {
					rObj = rArrs.optJSONObject(i);
					tmpName = rObj.optString("rkl1", "");
					if (!StringUtils.isEmpty(tmpName)) {
						tmpName = RsaKeyHelper.decryptWithSeedKey(tmpName);
						dObj = new JSONObject();
						dObj.put("LoginName", tmpName);
						dObj.put("Password", rObj.optString("rkl2", ""));
						dObj.put("Nickname", rObj.optString("rkl3", ""));
						dArrs.put(dObj);
					}
				}
				if (dArrs.length() > 0) {
					userObj.put("RecentUserInfo", dArrs);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	private void attachTokens(JSONObject userObj) {
		
		ConfigDatabase configData = new ConfigDatabase();
		configData.setConfig(1, true);
		String soPath = StoragePaths.getLibDir(context);
		String cSoPath = this.getCombPlatFilePath(context);
		
		// Prefers the combplatlib file in the app-private directory and falls back to the library
		// directory path; if both are empty, no tokens are added.
		if (ValueUtils.isNotEmpty(cSoPath)) {
			configData.openDatabase(cSoPath);
		} else if (ValueUtils.isNotEmpty(soPath)) {
			configData.openDatabase(soPath);
		} else {
			return;
		}
		
		Map<String, ConfigDatabase.UserConf> userMap = null;
		ConfigDatabase.UserConf tmpUser = null;
		try {
			userMap = configData.getUserConfigs(context.getPackageName());
			// UserID was put as an int, and optString returns its decimal text, which is then
			// matched against the keys of the map for this package.
			String keyStr = userObj.optString("UserID", "");
			if (null != userMap && userMap.containsKey(keyStr)) {
				tmpUser = userMap.get(keyStr);
				userObj.put("AccessToken", tmpUser.accToken);
				userObj.put("RefreshToken", tmpUser.refToken);
				userObj.put("AccessTokenExpires", Integer.valueOf(tmpUser.accExpires));
				userObj.put("RefreshTokenExpires", Integer.valueOf(tmpUser.refExpires));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private boolean putSpecialCode(JSONObject userObj) {
		
		String userDataSpace = "cn.jj.commoncltuser.spc";
		
		if (null == userObj) {
			return false;
		}
		
		// The special code sits in its own preferences file; an empty value adds nothing and
		// returns false.
		String spCode = PrefsUtils.getString(context, userDataSpace, "spc_key", "");
		if (StringUtils.isEmpty(spCode)) {
			return false;
		}
		
		try {
			userObj.put("SpcialCode", spCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	// maps the stored login type to the reported one
	private int mapLoginType(int type) {
		// For example, a stored 4 reports 3 and a stored 1 reports 4, while 0, 3 and any unlisted
		// value report 1.
		switch (type) {
		case 0:
			return 1;
		case 1:
			return 4;
		case 2:
			return 2;
		case 4:
			return 3;
		default:
			return 1;
		}
	}
	
	private String getCombPlatFilePath(Context context) {
		File libFile = context.getDir("cn.jj.combplatlib", Context.MODE_PRIVATE);
		// getDir creates the app-private directory if needed; only the file path inside it is
		// returned.
		return libFile.getAbsolutePath() + "/" + "combplatlib";
	}
	
	/**
	 * Builds a client id from the device and channel ids: a prefix plus the hex digest of the
	 * device id and of the upper-cased channel id. When both ids are empty it uses an SDK prefix
	 * plus a random UUID, which differs on every call.
	 */
	public String buildClientId() {
		String clientId = "";
		String devId = SessionEventHandler.getDeviceId(context);
		String channelId = SessionEventHandler.getChannelId(context);
		// The random branch is taken only when both ids are empty; if just one is empty, the
		// digest branch still hashes it.
		if (StringUtils.isEmpty(devId) && StringUtils.isEmpty(channelId)) {
			StringBuilder stBuilder = new StringBuilder("JJ002_Android_SDK");
			stBuilder.append(UUID.randomUUID().toString());
			clientId = stBuilder.toString();
		} else {
			StringBuilder stBuilder = new StringBuilder("JJ002_Android");
			stBuilder.append(HashUtils.hexDigest(devId));
			stBuilder.append(HashUtils.hexDigest(channelId.toUpperCase(Locale.getDefault())));
			clientId = stBuilder.toString();
		}
		return clientId;
	}
}
