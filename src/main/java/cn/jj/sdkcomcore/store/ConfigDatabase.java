/*
 * Keeps one SQLite file with user credentials, app-to-user links, order history and a db_info
 * metadata row, and can store values AES-encrypted. Callers set the version and encryption flag
 * with setConfig and then call openDatabase, which creates the four tables if they are missing and
 * runs initDefaultRow. That step either writes a new metadata row from the configured values or
 * loads version, flag and key from an existing row, so for a file that already exists the stored
 * settings override setConfig. encrypt and decrypt share that flag and key, and getUserConfigs
 * relies on both to match rows and read them back.
 */
package cn.jj.sdkcomcore.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jj.util.AesUtils;
import cn.jj.util.Base64;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;
import cn.jj.util.data.StringMapHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类是一个总的配置文件，管理用户信息表 、 appPackage与userId 的对应表 、 订单历史表， 以及db_info表 存储一些加密方式等额外信息
 */
public class ConfigDatabase {

	/** 数据库对象 */
	protected SQLiteDatabase db;

	/** 版本信息 */
	protected int version;

	/** 是否加密 */
	protected boolean encrypted;

	/** 密钥 */
	protected byte[] key;

	/**
	 * 设置版本、加密标志， 打开文件前调用本方法
	 */
	public void setConfig(int version, boolean encrypted) {
		// These values only take effect for a file with no db_info row yet; for an existing row,
		// initDefaultRow overwrites both fields.
		this.version = version;
		this.encrypted = encrypted;
	}

	/**
	 * 打开数据库文件
	 */
	public boolean openDatabase(String dbPath) {
		boolean result = false;
		try {
			// Any failure while opening, creating tables or setting up the metadata row is caught
			// below and leaves result false; db stays assigned if the open itself succeeded.
			db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

			// user_conf
			String sql = "create table if not exists user_conf(user_id text primary key, login_param text, acc_token"
					+ " text, ref_token text, acc_expires text, ref_expires text, reserve1 text, reserve2 text) ;";
			db.execSQL(sql);

			// app_conf
			sql = "create table if not exists app_conf(app_package text primary key, user_id text, pay_conf text,"
					+ " reserve1 text, reserve2 text) ;";
			db.execSQL(sql);

			// order_history
			sql = "create table if not exists order_history(id integer primary key autoincrement, app_order text,"
					+ " order_detail text, jj_order text, order_time text, status text, user_id text,"
					+ " app_package text, reserve1 text, reserve2 text) ;";
			db.execSQL(sql);

			// db_info
			sql = "create table if not exists db_info(id text primary key, info1 text, info2 text, info3 text,"
					+ " info4 text)";
			db.execSQL(sql);

			// Must run after the tables exist, because it reads and writes db_info.
			initDefaultRow();
			result = true;
		} catch (Exception e) {
			Logger.error(Logger.callerLocation("CombPlatShareDB"), "open database exception:" + e.toString());
		}
		return result;
	}

	/**
	 * 初始化默认行
	 */
	protected void initDefaultRow() {
		// Metadata lives in the single row with id "1000": info1 holds the version, info2 holds
		// "1" or "0" for the encryption flag, and info3 holds the Base64 key.
		String sql = StringUtils.format("select * from db_info where id = \"%s\" ;", "1000");
		List<StringMapHolder> list = queryRows(sql, "info1", "info2", "info3");
		if (null == list || list.isEmpty()) {
			DbInfoRow row = new DbInfoRow();
			row.id = "1000";
			row.info1 = String.valueOf(version);
			row.info4 = "";
			// A key is generated only when the row is first created, so the same key is reused for
			// as long as the file exists.
			if (encrypted) {
				key = AesUtils.generateKey();
				row.info2 = "1";
				row.info3 = Base64.encode(key);
			} else {
				row.info2 = "0";
				row.info3 = "";
			}
			// replace into overwrites any row with the same id, so running this again cannot
			// create duplicate metadata rows.
			execSql("replace into db_info(id, info1, info2, info3, info4) values (?,?,?,?,?) ;", row.toValues());
		} else {
			StringMapHolder item = list.get(0);
			version = StringUtils.parseIntSafe(item.get("info1"));
			// Any info2 value other than "1" is read as unencrypted.
			encrypted = item.get("info2").equals("1");
			if (encrypted) {
				key = Base64.decode(item.get("info3"));
			}
		}
	}

	/**
	 * 执行sql语句（update、delete、insert等等）
	 */
	private boolean execSql(String sql, Object[] args) {
		// Returns false without running anything when the database is not open or the statement is
		// empty; a null args array runs the statement with no bound values.
		if (null == db || StringUtils.isEmpty(sql)) {
			return false;
		}

		boolean flag = false;
		try {
			if (null == args) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, args);
			}
			flag = true;
		} catch (Exception e) {
			Logger.error(Logger.callerLocation("CombPlatShareDB"), "execSQL encounter exception:" + e.toString(), "sql:" + sql);
		}
		return flag;
	}

	/**
	 * 获得用户配置表 key -> userId 解密
	 */
	public Map<String, UserConf> getUserConfigs(String appPackage) {
		// Returns null rather than an empty map when the query fails or finds no row.
		Map<String, UserConf> uconf = null;
		// The package name goes through encrypt before it is formatted into the SQL, so it only
		// matches app_conf rows written with the same flag and key.
		String sql = StringUtils.format("select * from user_conf where user_id = (select user_id from app_conf "
				+ "where app_package = \"%s\") ;", encrypt(appPackage));
		List<StringMapHolder> list = queryRows(sql, "user_id", "login_param", "acc_token", "ref_token", "acc_expires", "ref_expires");
		if (null != list && !list.isEmpty()) {
			uconf = new HashMap<String, ConfigDatabase.UserConf>();
			for (StringMapHolder item : list) {
				UserConf ucItem = new UserConf();
				ucItem.loginParam = decrypt(item.get("login_param"));
				ucItem.accToken = decrypt(item.get("acc_token"));
				ucItem.refToken = decrypt(item.get("ref_token"));
				ucItem.userId = decrypt(item.get("user_id"));
				ucItem.accExpires = decrypt(item.get("acc_expires"));
				ucItem.refExpires = decrypt(item.get("ref_expires"));

				// A row whose decrypted user id is "-1" is skipped, so the map can end up empty
				// but not null.
				if (!ucItem.userId.equals(String.valueOf(-1))) {
					uconf.put(ucItem.userId, ucItem);
				}
			}
			Logger.debug(Logger.callerLocation("CombPlatShareDB"), "uconf=" + uconf.toString());
		}
		return uconf;
	}

	/**
	 * 执行sql语句（select）
	 */
	public List<StringMapHolder> queryRows(String sql, String... columns) {
		// null means no open database, an empty statement or a failed rawQuery; a query that finds
		// zero rows also returns null rather than an empty list.
		if (null == db) {
			return null;
		}
		if (StringUtils.isEmpty(sql)) {
			return null;
		}
		Cursor cursor = null;
		List<StringMapHolder> result = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			Logger.error(Logger.callerLocation("CombPlatShareDB"), "rawQuery database exception:" + e.toString());
		}
		if (null == cursor) {
			return null;
		}
		int count = cursor.getCount();
		if (count > 0) {
			result = new ArrayList<StringMapHolder>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StringMapHolder item = new StringMapHolder();
				for (String column : columns) {
					try {
						// For a column missing from the result, getColumnIndex gives -1 and
						// getString throws; that column is logged and left out of the item, and
						// the other columns are still read.
						item.put(column, cursor.getString(cursor.getColumnIndex(column)));
					} catch (Exception e) {
						Logger.error(Logger.callerLocation("CombPlatShareDB"), "do query exception:" + e.toString());
					}
				}
				result.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * 解密
	 */
	public String decrypt(String str) {
		// When encryption is off, both methods return their input unchanged, including null.
		if (encrypted) {
			return AesUtils.decrypt(key, str);
		}
		return str;
	}

	/**
	 * 加密
	 */
	public String encrypt(String str) {
		if (encrypted) {
			return AesUtils.encrypt(key, str);
		}
		return str;
	}

	/**
	 * db_info表数据类
	 */
	public static class DbInfoRow {
		public String id;
		public String info1;
		public String info2;
		public String info3;
		public String info4;

		/**
		 * The order matches the id and info1 to info4 placeholders of the replace statement in
		 * initDefaultRow.
		 */
		public String[] toValues() {
			return new String[] { id, info1, info2, info3, info4 };
		}
	}

	/**
	 * user_conf表数据类
	 */
	public static class UserConf {
		public String userId;
		public String loginParam;
		public String accToken;
		public String refToken;
		public String accExpires;
		public String refExpires;
	}
}
