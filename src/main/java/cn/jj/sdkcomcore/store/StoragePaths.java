/*
 * Builds the external-storage paths where the library keeps its files, each method adding one
 * segment to the path from the one before. The final path is <external storage
 * root>/cn.jj.combplatlib/conf/combplatlib.
 */
package cn.jj.sdkcomcore.store;

import android.content.Context;
import android.os.Environment;

/**
 * 数据库存储文件路径类
 */
public class StoragePaths {

	/** 默认包名cn.jj.combplatlib */
	private static String appPackage = "cn.jj.combplatlib";

	/** 服务名 combplatsrv */
	private static String serviceName = "combplatsrv";

	/** 库名 combplatlib */
	private static String libName = "combplatlib";

	/**
	 * 获取外部存储根路径
	 * 
	 * @return 路径字符串
	 */
	public static String getExternalStorageDir() {
		// Every path in this class starts from this root.
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * 获取本库在外部存储中的目录
	 */
	public static String getAppDir(Context context) {
		return getExternalStorageDir() + "/" + appPackage;
	}

	/**
	 * 获取目录下的子文件路径
	 */
	public static String getPathIn(Context context, String filePath) {
		return getAppDir(context) + "/" + filePath;
	}

	/**
	 * 获取配置信息存储目录
	 */
	public static String getConfDir(Context context) {
		return getPathIn(context, "conf");
	}

	/**
	 * 获取存储表的文件地址（存储表后面用一个配置文件combplatlib管理用户配置）
	 */
	public static String getLibDir(Context context) {
		return getConfDir(context) + "/" + libName;
	}

}
