/*
 * Turns a JSON order description into a compact JSON request string, checking that required keys
 * are present and copying optional ones. buildParams does the generic filtering and writes its
 * result into the caller's ValueHolder. processOrder picks the key sets by GoodsID and then
 * rewrites the numeric fields as integers, while processSimpleOrder only requires GoodsID and
 * GoodsAmount. The other helpers build a goods title and a description for display.
 */
package cn.jj.sdkcomcore.store;

import android.app.Activity;

import cn.jj.util.JsonUtils;
import cn.jj.util.StringUtils;
import cn.jj.util.data.ValueHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 格式化订单requestId的工具类
 */
public class PayOrderHelper {

	/**
	 * 构造订单
	 */
	public static boolean buildParams(String info, String[] comp, String[] opt, ValueHolder<String> sid) {
		// The first required key that is missing or empty stops the loop, returns false and leaves
		// sid untouched. Optional keys are copied whenever present, even if empty. When info does
		// not parse to a map, no key is checked and ok stays true.
		Map<String, String> imap = JsonUtils.toMap(info);
		Map<String, String> amap = new HashMap<String, String>();
		boolean ok = true;

		if (null != comp && null != imap) {
			for (String s : comp) {
				String item = imap.get(s);
				if (StringUtils.isEmpty(item)) {
					ok = false;
					break;
				}
				amap.put(s, item);
			}
		}

		if (ok) {
			if (null != opt && null != imap) {
				for (String s : opt) {
					String item = imap.get(s);
					if (null != item) {
						amap.put(s, item);
					}
				}
			}
			sid.setValue(JsonUtils.toJsonString(amap));
		}
		return ok;
	}

	/**
	 * 构造完成订单requestId
	 */
	public static boolean processOrder(String info, ValueHolder<String> sid) {
		if (StringUtils.isEmpty(info)) {
			return false;
		}
		String[] comp = null;
		String[] opt = null;
		int goodsID = StringUtils.parseIntSafe(JsonUtils.getString(info, "GoodsID", "0"));
		// GoodsID 2 makes AppOrder, AppOrderSign and AppReqTime optional; any other value requires
		// them, including an unparsable one that reads as 0.
		if (2 == goodsID) {
			comp = new String[] { "PayMethodID", "QuotationType", "GoodsID",
					"GoodsAmount", "MoneyType", "MoneyAmount", "AppSchemeID", };
			opt = new String[] { "AppExtendData", "AppOrder", "AppOrderSign",
					"AppReqTime" };
		} else {
			comp = new String[] { "PayMethodID", "QuotationType", "GoodsID",
					"GoodsAmount", "MoneyType", "MoneyAmount", "AppSchemeID",
					"AppOrder", "AppOrderSign", "AppReqTime" };
			opt = new String[] { "AppExtendData" };
		}

		boolean ok = PayOrderHelper.buildParams(info, comp, opt, sid);
		if (ok) {
			String result = sid.getValue();
			try {
				JSONObject json = new JSONObject(result);
				// optInt turns a string such as "6" into 6 and anything non-numeric into 0. If the
				// rewrite throws, sid keeps the string-valued JSON from buildParams and the method
				// still returns true.
				json.put("PayMethodID", json.optInt("PayMethodID"));
				json.put("QuotationType", json.optInt("QuotationType"));
				json.put("GoodsID", json.optInt("GoodsID"));
				json.put("GoodsAmount", json.optInt("GoodsAmount"));
				json.put("MoneyType", json.optInt("MoneyType"));
				json.put("MoneyAmount", json.optInt("MoneyAmount"));
				json.put("AppSchemeID", json.optInt("AppSchemeID"));
				// AppReqTime can be absent when GoodsID is 2, so it is converted only when
				// present, which keeps a zero from being added.
				if (json.has("AppReqTime")) {
					json.put("AppReqTime", json.optInt("AppReqTime"));
				}
				sid.setValue(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * 取简单订单requestId
	 */
	public static boolean processSimpleOrder(String info, ValueHolder<String> sid) {
		if (StringUtils.isEmpty(info)) {
			return false;
		}
		String[] comp = new String[] { "GoodsID", "GoodsAmount" };
		return PayOrderHelper.buildParams(info, comp, null, sid);
	}

	/**
	 * 获得商品的标题
	 */
	public static String getGoodsTitle(Activity act, String info) {
		int amount = JsonUtils.getInt(info, "GoodsAmount", 0);
		String goodsName = JsonUtils.getString(info, "GoodsName", "");
		String title = goodsName;
		// The amount is prefixed only when it is above one: GoodsAmount 3 with GoodsName "Gold"
		// gives "3Gold", while 1 or a missing amount gives "Gold".
		if (amount > 1) {
			title = amount + goodsName;
		}
		return title;
	}

	/**
	 * 合并订单描述
	 */
	public static String combineDesc(String commonDesc, String orderDesc) {
		String desc = "";
		if (StringUtils.isEmpty(orderDesc)) {
			desc = commonDesc;
		} else if (StringUtils.isEmpty(commonDesc)) {
			desc = orderDesc;
		} else {
			// When both are present, the order description comes first and the common description
			// follows on a new line.
			desc = StringUtils.format("%s\n%s", orderDesc, commonDesc);
		}
		return desc;
	}
}
