/*
 * Reads a quotation list shaped as an array of pay methods; each has a QuotationTable of
 * quotations, and each quotation has a GoodsTable of goods. PayMethod, Quotation and Goods wrap
 * the raw JSONObject and parse their child tables again on every call, returning empty results
 * when a table is missing. extractGoodsList builds a deduplicated list of goods for display.
 * filterQuotations takes one of those goods strings and returns, for each pay method, the matching
 * quotation as a flat order JSON. Both use only the first quotation of each pay method, and two
 * goods count as the same when GoodsID and GoodsAmount match.
 */
package cn.jj.sdkcomcore.store;

import cn.jj.util.JsonUtils;
import cn.jj.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品报价解析器，对大集合的json字符串做处理
 */
public class QuotationParser {

	/**
	 * 解析支付方式集合
	 */
	public static List<PayMethod> parsePayMethods(String json) {
		// Parsing stops at the first bad element but keeps the methods already parsed, so partial
		// input gives a partial list rather than an error.
		List<PayMethod> result = new ArrayList<PayMethod>();
		if (StringUtils.isEmpty(json)) {
			return result;
		}

		try {
			JSONArray table = new JSONArray(json);
			for (int i = 0; i < table.length(); ++i) {
				JSONObject obj = table.getJSONObject(i);
				PayMethod info = new PayMethod(obj);
				result.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 提出商品列表
	 */
	public static List<String> extractGoodsList(String json) {
		List<String> goodsList = new ArrayList<String>();
		if (StringUtils.isEmpty(json)) {
			return goodsList;
		}

		List<PayMethod> methods = parsePayMethods(json);
		for (PayMethod method : methods) {
			// Quotations after the first one in a method are ignored, here and in
			// filterQuotations.
			Quotation quotation = method.getFirstQuotation();
			if (null == quotation) {
				continue;
			}
			List<Goods> goods = quotation.getGoodsList();
			for (Goods item : goods) {
				JSONObject srcObj = item.json;
				JSONObject obj = new JSONObject();
				try {
					// Only four fields are kept, and the numeric ones are read as integers with 0
					// as default, so a missing ShownMoney comes out as 0.
					obj.put("GoodsID", JsonUtils.getInt(srcObj, "GoodsID", 0));
					obj.put("GoodsName", JsonUtils.getString(srcObj, "GoodsName", ""));
					obj.put("GoodsAmount", JsonUtils.getInt(srcObj, "GoodsAmount", 0));
					obj.put("ShownMoney", JsonUtils.getInt(srcObj, "ShownMoney", 0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String srcStr = obj.toString();
				// Deduplication compares only GoodsID and GoodsAmount, so the same goods offered
				// by two methods at different prices adds one entry, with fields from the method
				// that came first.
				if (!containsGoods(goodsList, srcStr)) {
					goodsList.add(srcStr);
				}
			}
		}

		return goodsList;
	}

	/**
	 * 过滤所有报价（某一特定商品的报价）
	 */
	public static List<String> filterQuotations(String json, String srcStr) {
		// srcStr should be a goods string like those from extractGoodsList; a goods matches when
		// its GoodsID and GoodsAmount equal those in srcStr.
		List<String> result = new ArrayList<String>();
		if (StringUtils.isEmpty(json)) {
			return result;
		}

		List<PayMethod> methods = parsePayMethods(json);

		for (PayMethod method : methods) {
			Quotation quotation = method.getFirstQuotation();
			if (null == quotation) {
				continue;
			}
			String methodID = method.getPayMethodId();
			String methodName = method.getPayMethodName();
			String quotationType = quotation.getQuotationType();

			List<Goods> goodsList = quotation.getGoodsList();
			for (Goods goods : goodsList) {
				if (!isSameGoods(srcStr, goods.json.toString())) {
					continue;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("PayMethodID", methodID);
				map.put("PayMethodName", methodName);
				map.put("QuotationType", quotationType);
				map.put("GoodsID", goods.getString("GoodsID"));
				map.put("GoodsName", goods.getString("GoodsName"));
				map.put("GoodsAmount", goods.getString("GoodsAmount"));
				map.put("MoneyType", goods.getString("MoneyType"));
				map.put("MoneyName", goods.getString("MoneyName"));
				map.put("MoneyAmount", goods.getString("MoneyAmount"));
				// A key missing from the goods becomes an empty string here, and toJson then turns
				// that into 0 for the numeric keys.
				map.put("ECASchemeID", goods.getString("ECASchemeID"));
				map.put("ECASchemeContent", goods.getString("ECASchemeContent"));
				map.put("AppSchemeID", goods.getString("AppSchemeID"));
				map.put("AppSchemeContent", goods.getString("AppSchemeContent"));
				result.add(toJson(map));
				// Only the first matching goods of each method is taken, so the result holds at
				// most one entry per pay method.
				break;
			}
		}

		return result;
	}

	/**
	 * 生成订单字符串，数值字段转为整数
	 */
	private static String toJson(Map<String, String> src) {
		// A null map gives an empty JSON object string.
		if (null == src) {
			return new JSONObject().toString();
		} else {
			JSONObject orderJson = new JSONObject(src);

			try {
				// optInt parses numeric strings, so "12" becomes 12, and empty or non-numeric
				// values become 0; the name and content fields stay strings.
				orderJson.put("PayMethodID", orderJson.optInt("PayMethodID"));
				orderJson.put("QuotationType", orderJson.optInt("QuotationType"));
				orderJson.put("GoodsID", orderJson.optInt("GoodsID"));
				orderJson.put("GoodsAmount", orderJson.optInt("GoodsAmount"));
				orderJson.put("MoneyType", orderJson.optInt("MoneyType"));
				orderJson.put("MoneyAmount", orderJson.optInt("MoneyAmount"));
				orderJson.put("ECASchemeID", orderJson.optInt("ECASchemeID"));
				orderJson.put("AppSchemeID", orderJson.optInt("AppSchemeID"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return orderJson.toString();
		}
	}

	/**
	 * 是否已经包含这件商品
	 */
	private static boolean containsGoods(List<String> goodsList, String srcStr) {
		boolean result = false;
		for (String str : goodsList) {
			if (isSameGoods(srcStr, str)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 是否同一件商品
	 */
	private static boolean isSameGoods(String str1, String str2) {
		boolean result = false;
		// Every value defaults to "", so two goods that both lack GoodsID and GoodsAmount count as
		// the same.
		String goodsId1 = JsonUtils.getString(str1, "GoodsID", "");
		String amount1 = JsonUtils.getString(str1, "GoodsAmount", "");
		String goodsId2 = JsonUtils.getString(str2, "GoodsID", "");
		String amount2 = JsonUtils.getString(str2, "GoodsAmount", "");
		if (goodsId1.equals(goodsId2) && amount1.equals(amount2)) {
			result = true;
		}
		return result;
	}

	/**
	 * 枚举支付方式，key包含"PayMethodID"、"PayMethodName"、"QuotationTable"
	 */
	public static class PayMethod {

		/** 存储key的数组 */
		public static String[] KEYS = { "PayMethodID", "PayMethodName", "QuotationTable" };

		/**
		 * The wrapped object may be null; every getter checks for that first.
		 */
		public JSONObject json;

		public String getPayMethodId() {
			if (null == json) {
				return "";
			}
			return JsonUtils.getString(json, "PayMethodID", "");
		}

		public String getPayMethodName() {
			if (null == json) {
				return "";
			}
			return JsonUtils.getString(json, "PayMethodName", "");
		}

		/**
		 * The table is parsed again on each call; a missing or malformed QuotationTable returns
		 * whatever entries were parsed before the error, often none.
		 */
		public List<Quotation> getQuotations() {
			List<Quotation> result = new ArrayList<Quotation>();
			if (null == json) {
				return result;
			}

			try {
				JSONArray table = json.getJSONArray("QuotationTable");
				for (int i = 0; i < table.length(); ++i) {
					JSONObject obj = table.getJSONObject(i);
					Quotation info = new Quotation(obj);
					result.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Returns null when there are no quotations, and callers skip such methods.
		 */
		public Quotation getFirstQuotation() {
			List<Quotation> list = getQuotations();
			if (list.isEmpty()) {
				return null;
			}
			return list.get(0);
		}

		public PayMethod(JSONObject json) {
			this.json = json;
		}
	}

	/**
	 * 枚举报价表格，key包含"QuotationType"、"GoodsTable"
	 */
	public static class Quotation {

		/** key数组 */
		public static String[] KEYS = { "QuotationType", "GoodsTable" };

		public JSONObject json;

		public String getQuotationType() {
			if (null == json) {
				return "";
			}
			return JsonUtils.getString(json, "QuotationType", "");
		}

		/**
		 * Parses GoodsTable on each call the same way getQuotations parses QuotationTable.
		 */
		public List<Goods> getGoodsList() {
			List<Goods> result = new ArrayList<Goods>();
			if (null == json) {
				return result;
			}

			try {
				JSONArray table = json.getJSONArray("GoodsTable");
				for (int i = 0; i < table.length(); ++i) {
					JSONObject obj = table.getJSONObject(i);
					Goods info = new Goods(obj);
					result.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		public Quotation(JSONObject json) {
			this.json = json;
		}
	}

	/**
	 * 枚举商品，key包含"GoodsID"、"GoodsName"、"GoodsAmount"、"MoneyType"、 "MoneyName"、"MoneyAmount"、"MoneyRate"、"ECASchemeID"、 "ECASchemeContent"、"AppSchemeID"、"AppSchemeContent"、"PayChannelID"、"ShownMoney"
	 */
	public static class Goods {

		/** key数组 */
		public static String[] KEYS = { "GoodsID", "GoodsName", "GoodsAmount", "MoneyType", "MoneyName", "MoneyAmount",
				"MoneyRate", "ECASchemeID", "ECASchemeContent", "AppSchemeID", "AppSchemeContent", "PayChannelID",
				"ShownMoney" };

		public JSONObject json;

		/**
		 * Returns "" for a null wrapper, an empty key or a missing value, so callers never receive
		 * null.
		 */
		public String getString(String key) {
			if (null == json || StringUtils.isEmpty(key)) {
				return "";
			}
			return JsonUtils.getString(json, key, "");
		}

		public Goods(JSONObject json) {
			this.json = json;
		}

		/**
		 * Stricter than isSameGoods: MoneyType and MoneyAmount must also match, and all four
		 * values are compared as strings.
		 */
		public boolean matchesGoods(JSONObject src) {
			String srcGoodsId = JsonUtils.getString(src, "GoodsID", "");
			String srcAmount = JsonUtils.getString(src, "GoodsAmount", "");
			String srcMoneyType = JsonUtils.getString(src, "MoneyType", "");
			String srcMoneyAmount = JsonUtils.getString(src, "MoneyAmount", "");

			String goodsId = getString("GoodsID");
			String amount = getString("GoodsAmount");
			String moneyType = getString("MoneyType");
			String moneyAmount = getString("MoneyAmount");

			boolean result = false;
			if (srcGoodsId.equals(goodsId) && srcAmount.equals(amount) && srcMoneyType.equals(moneyType)
					&& srcMoneyAmount.equals(moneyAmount)) {
				result = true;
			}
			return result;
		}
	}
}
