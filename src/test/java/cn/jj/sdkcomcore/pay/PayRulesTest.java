/*
 * Checks three pay-side rules in the SDK. AlipayResult pulls fields out of an Alipay result
 * string, and PayManager's private WeChat parameter lookup and its pay entry points turn away
 * missing input. JJCoreManager's private virtual-goods order builder picks goods out of a pay
 * configuration. The private methods are reached by reflection with setAccessible, so renaming
 * them or changing their parameter types fails these tests at getDeclaredMethod rather than at
 * compile time. The goods and payMethod helpers build the configuration JSON, and buildOrder pairs
 * it with a fixed order request.
 */
package cn.jj.sdkcomcore.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.jj.jjgamesdk.SdkTestBase;
import cn.jj.sdkcomcore.JJCoreManager;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PayRulesTest extends SdkTestBase {

    @Test
    public void alipayResultReadsItsFields() {
        // The string holds key={value} parts joined by semicolons; the getters are expected to
        // give the text inside the braces, so "9000" and "done" come back without braces.
        AlipayResult result = new AlipayResult("resultStatus={9000};result={partner=\"1\"&success=\"true\"};memo={done}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("done", result.getMemo());
        // With no memo part, getMemo gives "" rather than null, and a null input string likewise
        // leaves resultStatus as "".
        AlipayResult partial = new AlipayResult("resultStatus={6001};result={}");
        assertEquals("6001", partial.getResultStatus());
        assertEquals("", partial.getMemo());
        assertEquals("", new AlipayResult(null).getResultStatus());
    }

    @Test
    public void payManagerParsesWeChatParametersAndRefusesMissingInput() throws Exception {
        PayManager manager = PayManager.getInstance(app);
        Method getParam = PayManager.class.getDeclaredMethod("getParam", String.class, String[].class);
        getParam.setAccessible(true);
        // Splitting at & keeps "package=Sign=WXPay" whole; the expected "Sign=WXPay" shows
        // getParam splits each pair only at its first '='.
        String[] params = "appid=A&package=Sign=WXPay&sign=S".split("&");
        assertEquals("A", getParam.invoke(manager, "appid", params));
        assertEquals("Sign=WXPay", getParam.invoke(manager, "package", params));
        // A key found in none of the pairs gives "" rather than null.
        assertEquals("", getParam.invoke(manager, "prepayid", params));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        // Each call lacks one input (empty order info, null activity, null handler, null info),
        // and each returns 5 instead of throwing.
        assertEquals(5, manager.payWithAlipay("", activity, handler));
        assertEquals(5, manager.payWithAlipay("info", null, handler));
        assertEquals(5, manager.payWithH5("info", activity, null));
        assertEquals(5, manager.payWithWeChat(null, handler));
    }

    /**
     * One GoodsTable row; PayChannelID 7 and the name "G" plus the id are what the built order is
     * expected to copy.
     */
    private static JSONObject goods(int goodsId, int moneyAmount, int rate) throws Exception {
        return new JSONObject().put("GoodsID", goodsId).put("GoodsAmount", 1).put("MoneyType", 100).put("MoneyAmount", moneyAmount)
                .put("MoneyRate", rate).put("PayChannelID", 7).put("GoodsName", "G" + goodsId).put("ECASchemeID", 9);
    }

    private static JSONObject payMethod(int id, JSONObject... goods) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject item : goods) {
            table.put(item);
        }
        JSONObject quotation = new JSONObject().put("QuotationType", 1).put("GoodsTable", table);
        return new JSONObject().put("PayMethodID", id).put("QuotationTable", new JSONArray().put(quotation));
    }

    /**
     * The request always asks for pay method 1301 and quotation type 1, so only the goods ID and
     * money amount vary between calls.
     */
    private String buildOrder(String conf, int goodsId, int moneyAmount) throws Exception {
        Method build = JJCoreManager.class.getDeclaredMethod("buildVirtualGoodsOrder", String.class, String.class);
        build.setAccessible(true);
        String order = new JSONObject().put("PayMethodID", 1301).put("QuotationType", 1).put("GoodsID", goodsId).put("GoodsAmount", 1)
                .put("MoneyType", 100).put("MoneyAmount", moneyAmount).put("AppOrder", "A-9").put("PayVersion", 1).toString();
        return (String) build.invoke(JJCoreManager.getInstance(app), conf, order);
    }

    @Test
    public void virtualGoodsOrderTakesTheFirstMatchAndFixedFields() throws Exception {
        // Both pay methods carry ID 1301; the first holds goods 1 and 2, the second goods 5.
        String conf = new JSONArray().put(payMethod(1301, goods(1, 10, 150), goods(2, 3, 33))).put(payMethod(1301, goods(5, 10, 100))).toString();
        JSONObject order = new JSONObject(buildOrder(conf, 1, 10));
        // The expected coins match MoneyAmount × MoneyRate / 100 truncated: 10 × 150 / 100 = 15,
        // and for goods 2 at 83, 3 × 33 / 100 = 0.99 becomes 0.
        assertEquals(15, order.getInt("CoinAmount"));
        assertEquals(7, order.getInt("PayChannelID"));
        assertEquals("G1", order.getString("GoodsName"));
        // AppOrder comes back as AppPayOrder, while PayVersion 1 becomes 5 and
        // PayOrderForVirtualGoodsType is 2, whatever the request held.
        assertEquals("A-9", order.getString("AppPayOrder"));
        assertEquals(5, order.getInt("PayVersion"));
        assertEquals(2, order.getInt("PayOrderForVirtualGoodsType"));
        assertEquals(0, new JSONObject(buildOrder(conf, 2, 3)).getInt("CoinAmount"));
        // goods only in a later pay method of the same id are not found
        assertEquals("", buildOrder(conf, 5, 10));
        // An empty configuration gives "" rather than an exception.
        assertEquals("", buildOrder("", 1, 10));
    }
}
