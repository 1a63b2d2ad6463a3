/*
 * Drives payment from the game's side: the pay-method screen that selectPayMethod starts, and
 * payOrder for Alipay, WeChat app pay and WeChat H5 pay. readyToPay must run first. Logging in and
 * fetching the goods list give the SDK the pay configuration that both the screen and payOrder
 * check goods and prices against. Answers reach the game as "type/code body" strings: type 53 for
 * the method chosen on the screen, 52 for payment results. Robolectric shadows set whether WeChat
 * counts as installed, which Android release runs, and whether an activity can be started.
 */
package cn.jj.jjgamesdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jj.jjgamesdk.R;
import cn.jj.jjgamesdk.SdkTestBase;
import cn.jj.sdkcomcore.pay.wxpay.WXPayEntryBaseActivity;
import cn.jj.stubs.HttpsStandIn;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {
    /**
     * Goods 1 at amount 100, priced "¥6" on the screen and 600 in an order's MoneyAmount.
     */
    private static final String GOLD = "{\"GoodsID\":1,\"GoodsAmount\":100}";

    private Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A logged-in user whose SDK holds the pay configuration. */
    private void readyToPay() {
        loginNewUser("13800000051");
        assertEquals(0, api.getGoodsList());
        // Reading the goods-list answer here leaves heard empty, which the later no-report checks
        // rely on.
        lastHeard();
    }

    private static String order(int payMethodId, int goodsId, int goodsAmount, int moneyAmount) throws Exception {
        // Builds the order JSON that payOrder takes. The method and goods choose the pay route,
        // and the goods, amount and MoneyAmount must match a known price or payOrder refuses the
        // order with 5.
        return new JSONObject().put("PayMethodID", payMethodId).put("QuotationType", 1).put("GoodsID", goodsId)
                .put("GoodsAmount", goodsAmount).put("MoneyType", 100).put("MoneyAmount", moneyAmount).put("AppSchemeID", 21)
                .put("AppOrder", "A-1").put("AppOrderSign", "sig").put("AppReqTime", 1700000000).toString();
    }

    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        // Installing a package under WeChat's package name is what makes isWeChatInstalled true.
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private JJGamePaymentActivity openPayMethods(String goods) {
        assertEquals(0, api.selectPayMethod(goods));
        // selectPayMethod only records its start intent in the application shadow, so the screen
        // is built from that intent here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(JJGamePaymentActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void payMethodScreenListsTheOffersAndReportsTheChoice() throws Exception {
        readyToPay();
        JJGamePaymentActivity screen = openPayMethods(GOLD);
        // The subtitle joins the goods amount and name.
        assertEquals("购买：100Gold", ((TextView) screen.findViewById(R.id.jjgm_selpaymeth_subtitle)).getText().toString());
        ListView list = screen.findViewById(R.id.jjgm_selpaymeth_listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alipay", text(row, R.id.jjgm_spm_item_paymeth));
        // A whole-yuan price shows without decimals, 600 as "¥6"; a price with fen shows two
        // decimals, as in the last check of this test.
        assertEquals("¥6", text(row, R.id.jjgm_spm_item_cost));
        assertEquals("Bonus 10 gold", text(row, R.id.jjgm_spm_item_extra));
        // The row icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.jjgamesdk_btn_ali,
                shadowOf(((ImageView) row.findViewById(R.id.jjgm_spm_item_icon)).getDrawable()).getCreatedFromResId());

        // WeChat is not installed: a toast and no report
        shadowOf(list).performItemClick(1);
        // The click on the WeChat row only shows a toast: the screen stays open and nothing is
        // reported.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        idle();
        assertTrue(heard.isEmpty());

        shadowOf(list).performItemClick(0);
        // Choosing Alipay finishes the screen and reports type 53, code 0, with PayMethodID 1301.
        assertTrue(screen.isFinishing());
        String answer = lastHeard();
        assertTrue(answer, answer.startsWith("53/0 "));
        assertEquals(1301, new JSONObject(body(answer)).getInt("PayMethodID"));

        // a price with fen shows them
        ListView diamonds = openPayMethods("{\"GoodsID\":3,\"GoodsAmount\":10}").findViewById(R.id.jjgm_selpaymeth_listview);
        assertEquals("¥12.50", text(diamonds.getAdapter().getView(0, null, diamonds), R.id.jjgm_spm_item_cost));
    }

    @Test
    public void closeButtonAndBackCancel() {
        readyToPay();
        JJGamePaymentActivity screen = openPayMethods(GOLD);
        screen.findViewById(R.id.jjgm_header_close).performClick();
        assertTrue(screen.isFinishing());
        // Both the close button and back report code 1 with an empty body.
        assertEquals("53/1 ", lastHeard());
        openPayMethods(GOLD).onBackPressed();
        assertEquals("53/1 ", lastHeard());
    }

    @Test
    public void missingOrBadInputClosesTheScreenAtOnce() {
        // With no intent extras the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(JJGamePaymentActivity.class).setup().get().isFinishing());
        readyToPay();
        // Goods JSON without GoodsID finishes the screen too, as does a "param" extra that holds
        // only goodsParam and no pay configuration.
        assertTrue(openPayMethods("{\"GoodsAmount\":100}").isFinishing());
        Intent noConfig = new Intent(app, JJGamePaymentActivity.class).putExtra("param", "{\"goodsParam\":" + GOLD + "}");
        assertTrue(Robolectric.buildActivity(JJGamePaymentActivity.class, noConfig).setup().get().isFinishing());
    }

    @Test
    public void alipayAnswersUnpaidUnlessItsStandInIsToldToPay() throws Exception {
        readyToPay();
        Activity activity = gameActivity();
        assertEquals(0, api.payOrder(order(1301, 1, 100, 600), activity));
        // awaitHeard waits for the answer, which comes asynchronously. Until
        // PayTask.answerPaid(true) is set, Alipay answers 103 with resStatus 6001; after it, 100.
        assertTrue(awaitHeard().matches("52/103 .*\"resStatus\":\"6001\".*"));

        PayTask.answerPaid(true);
        assertEquals(0, api.payOrder(order(1301, 1, 100, 600), activity));
        assertTrue(awaitHeard().startsWith("52/100 "));
    }

    @Test
    public void weChatAppPayNeedsWeChatAndReportsItsAnswer() throws Exception {
        readyToPay();
        Activity activity = gameActivity();
        assertFalse(api.isWeChatInstalled());
        assertEquals(0, api.payOrder(order(1318, 1, 100, 600), activity));
        // Without WeChat the order is still accepted, and the result -1 carries the text "WX
        // sendReq: false" as its body.
        assertEquals("52/-1 WX sendReq: false", lastHeard());

        installWeChat();
        assertTrue(api.isWeChatInstalled());
        assertEquals(0, api.payOrder(order(1318, 1, 100, 600), activity));
        // With WeChat installed, nothing is heard until WXPayEntryBaseActivity is created with the
        // result extras. It then finishes at once and reports their code and text as JSON.
        idle();
        assertTrue(heard.isEmpty());
        Intent paid = new Intent(app, WXPayEntryBaseActivity.class).putExtra("wx_errcode", 0).putExtra("wx_errstr", "ok");
        assertTrue(Robolectric.buildActivity(WXPayEntryBaseActivity.class, paid).setup().get().isFinishing());
        assertEquals("52/0 {\"WXPayErrCode\":0,\"WXPayErrStr\":\"ok\"}", lastHeard());
        // An entry intent without the extras reports -2.
        Robolectric.buildActivity(WXPayEntryBaseActivity.class, new Intent(app, WXPayEntryBaseActivity.class)).setup();
        assertTrue(lastHeard().startsWith("52/-2 "));
    }

    @Test
    public void weChatH5PayTimesOutInTheWebViewOrOpensWeChat() throws Exception {
        readyToPay();
        Activity activity = gameActivity();
        // Goods 3 with method 1318 goes through the H5 page. Advancing the main looper 11 seconds
        // with no answer from the page ends the payment with 101 and no body.
        assertEquals(0, api.payOrder(order(1318, 3, 10, 1200), activity));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("52/101 ", lastHeard());

        // On Android 4.4.3 and 4.4.4 the SDK reads WeChat's link from the pay page itself
        HttpsStandIn.start();
        ShadowBuild.setVersionRelease("4.4.4");
        assertEquals(0, api.payOrder(order(1318, 3, 10, 1200), activity));
        assertEquals("52/108 ", awaitHeard());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("weixin://wap/pay?prepayid=JJ"));
        // with no app for WeChat's link the payment fails
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an activity that nothing handles fails, so the same
        // order ends with 101.
        assertEquals(0, api.payOrder(order(1318, 3, 10, 1200), activity));
        assertEquals("52/101 ", awaitHeard());
    }

    @Test
    public void ordersThatMatchNoGoodsNeverReachTheKernel() throws Exception {
        readyToPay();
        Activity activity = gameActivity();
        // An order with an empty AppOrder, one priced 601 where the goods cost 600, and an empty
        // string are all refused with 5. Idling afterwards shows that nothing was heard.
        String noAppOrder = new JSONObject(order(1301, 1, 100, 600)).put("AppOrder", "").toString();
        assertEquals(5, api.payOrder(noAppOrder, activity));
        assertEquals(5, api.payOrder(order(1301, 1, 100, 601), activity));
        assertEquals(5, api.payOrder("", activity));
        idle();
        assertTrue(heard.isEmpty());
    }
}
