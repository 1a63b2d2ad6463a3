package cn.jj.sdkcomcore.callback;

import java.util.Map;

/**
 * 结果回调
 */
public interface ResultCallback {

	/**
	 * 处理返回结果
	 */
	public void onResult(int flag, Map result);
}
