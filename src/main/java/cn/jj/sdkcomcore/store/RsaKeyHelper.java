/*
 * Derives two AES keys from a fixed seed, one of them also mixed with the device id, and uses them
 * to decrypt stored strings. It also chooses which of two embedded RSA public keys is handed to
 * RsaUtils. Each derive method must run before its matching decrypt method, which returns an empty
 * string while its key is null.
 */
package cn.jj.sdkcomcore.store;

import android.content.Context;

import cn.jj.util.AesUtils;
import cn.jj.common.util.HashUtils;
import cn.jj.util.RsaUtils;
import cn.jj.common.util.SessionEventHandler;
import cn.jj.util.StringUtils;

public class RsaKeyHelper {
	
	private static byte[] encryptKey = null;
	private static byte[] decryptKey = null;

	private static String keySeed = "KEY_SEED_PLACEHOLDER";
	private static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb8beDYXKPlUWvAM6cIxLbCfPGqTzBV8Bh1K2V1RFaeeQ63ahzCWddXHFTG6F8eXQSU8tZnPmCTvl2ERcv+Un2w65ARAF+AuTuj3l6XCSfUP17Bxm+4Gtog8hb8eDjJgiaCBZFsXs6xJgpLu9igK3gjjAtnsmeTHendnkbUhnblQIDAQAB";
	private static String publicKeyBackup = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7FrNlHl1rzd+99CaPLA6R90q84wVDGqMDjQqPxe8NAbaQcsdwfIEx88F8zaw17lYvUWvxAvnI4gdXoIlFlYd8Je5tmrYJnvDIn0DG+PuFc8uTxUrUksntYnYwYkApsXKgtlQHqnBUqtmTw7l+2gJcskH9ZjazcCuWJ70GnfEjOQIDAQAB";

	public static String deriveEncryptKey(Context context) {
		String key = keySeed;
		// The key is the 16 hex characters from index 10 up to 26 of the digest, as bytes, so the
		// digest must be at least 26 characters long.
		encryptKey = HashUtils.hexDigest(key).substring(10, 10 + 16).getBytes();
		return key;
	}
	
	public static String deriveDecryptKey(Context context) {
		// Prefixing the device id makes this key differ from device to device.
		String devId = SessionEventHandler.getDeviceId(context);
		String key = devId + keySeed;
		decryptKey = HashUtils.hexDigest(key).substring(10, 10 + 16).getBytes();
		return key;
	}
	
	public static String decryptWithAppKey(String value) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		
		if (null == decryptKey) {
			return "";
		}
		
		return AesUtils.decrypt(decryptKey, value);
	}
	
	public static String decryptWithSeedKey(String value) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		
		if (null == encryptKey) {
			return "";
		}
		
		return AesUtils.decrypt(encryptKey, value);
	}
	
	/**
	 * Only picks which public key goes to RsaUtils.loadPublicKey.
	 */
	public static void selectRsaKey(boolean useBackup) {
		if (useBackup) {
			RsaUtils.loadPublicKey(publicKeyBackup);
		} else {
			RsaUtils.loadPublicKey(publicKey);
		}
	}
	
	public static String rsaEncrypt(String value) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		return RsaUtils.encrypt(value);
	}
}
