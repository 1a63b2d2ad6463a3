/*
 * Two pay flows for the game share this one instance. selectPayMethod opens JJGamePaymentActivity
 * with the goods and the kernel's pay configuration, and that screen's outcome goes back to the
 * game through handlePayResult. payOrder checks an order with PayOrderHelper, remembers the
 * activity and the pay method, and hands the order to the kernel. onPayOrderResult then chooses a
 * PayManager payment by the remembered method, and that payment's outcome reaches the game on the
 * main-thread handler. payActivity and payMethodId hold one order at a time, so a second payOrder
 * before the first answer replaces them.
 */
package cn.jj.jjgamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jj.jjgamesdk.ITKAPICallback;
import cn.jj.jjgamesdk.TKAPIConst;
import cn.jj.jjgamesdk.pay.JJGamePaymentActivity;
import cn.jj.sdkcomcore.JJCoreManager;
import cn.jj.sdkcomcore.pay.PayManager;
import cn.jj.sdkcomcore.store.PayOrderHelper;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.data.ValueHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay for the game: the pay method screen (type 53) and orders paid through PayManager (type 52).
 */
public class TKAPIPayManager {
    /**
     * Created from the first context passed; contexts passed to later getInstance calls are
     * ignored.
     */
    private static TKAPIPayManager instance = null;
    private Context context;
    /**
     * Set by payOrder and read by onPayOrderResult; only the latest accepted order's values are
     * kept.
     */
    private Activity payActivity = null;
    private int payMethodId = 0;

    // PayManager and its payments post the outcome here as message 1001, code in arg2.
    private Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is dropped, and a null obj is sent to the game as an empty
            // body.
            if (1001 == msg.what) {
                notifyPayOrder(msg.arg2, null == msg.obj ? "" : String.valueOf(msg.obj));
            }
        }
    };

    private TKAPIPayManager(Context context) {
        // Holding the application context keeps this long-lived singleton from holding on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static TKAPIPayManager getInstance(Context context) {
        if (null == instance) {
            instance = new TKAPIPayManager(context);
        }
        return instance;
    }

    /**
     * Opens the pay method screen for the goods, with the pay configuration the kernel holds.
     */
    public int selectPayMethod(String goods) {
        JSONObject param = new JSONObject();
        try {
            param.put("goodsParam", goods);
            param.put("appPayConfig", JJCoreManager.getInstance(context).getPayConf());
        } catch (JSONException e) {
            // A failed put is only printed, and the screen still opens with whatever fields were
            // set.
            e.printStackTrace();
        }
        Intent intent = new Intent(context, JJGamePaymentActivity.class);
        intent.putExtra("param", param.toString());
        // This flag is needed because the activity is started from the application context, which
        // has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Success only means the screen was asked to open; the chosen method arrives later through
        // handlePayResult.
        return TKAPIConst.RESULT_COMMONERRCODE_SUCCESS;
    }

    /**
     * The pay method screen's outcome: 0 with the chosen method's parameters, or 1 when closed.
     */
    public void handlePayResult(int code, String payParam) {
        TKAPIManager.getInstance(context).notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_SelectPayMethod, code, payParam);
    }

    /**
     * Sends the order to the kernel; its answer comes back through onPayOrderResult.
     */
    public int payOrder(String order, Activity activity) {
        ValueHolder<String> holder = new ValueHolder<String>();
        // processOrder both checks the order and puts the text meant for the kernel in holder.
        // When it fails, the earlier order's activity and method stay as they were.
        if (!PayOrderHelper.processOrder(order, holder)) {
            return TKAPIConst.RESULT_COMMONERRCODE_PARAMERROR;
        }
        payActivity = activity;
        // The method is read from the processed text, not the raw order. When the key is missing
        // it is 0, which later falls to the unknown-method branch.
        payMethodId = JsonUtils.getInt(holder.getValue(), "PayMethodID", 0);
        return JJCoreManager.getInstance(context).payForVirtualGoods(holder.getValue());
    }

    /**
     * The kernel's answer to an order: its PayInfo goes to the pay method's payment.
     */
    void onPayOrderResult(int eventCode, String data) {
        // A non-zero kernel code goes straight to the game with the kernel's data, and no payment
        // starts.
        if (0 != eventCode) {
            notifyPayOrder(eventCode, data);
            return;
        }
        String payInfo = JsonUtils.getString(data, "PayInfo", "");
        PayManager payManager = PayManager.getInstance(context);
        int ret;
        if (1301 == payMethodId) {
            ret = payManager.payWithAlipay(payInfo, payActivity, payHandler);
        } else if (1318 == payMethodId && payInfo.contains("&pay_domain=")) {
            ret = payManager.payWithH5(payInfo, payActivity, payHandler);
        } else if (1318 == payMethodId) {
            ret = payManager.payWithWeChat(payInfo, payHandler);
        } else {
            Logger.error("TKAPIPayManager", "unknown pay method:" + payMethodId);
            ret = TKAPIConst.RESULT_COMMONERRCODE_PARAMERROR;
        }
        // A non-zero start result is reported at once. On success the outcome comes later as
        // message 1001 to payHandler.
        if (0 != ret) {
            notifyPayOrder(ret, "");
        }
    }

    private void notifyPayOrder(int code, String body) {
        TKAPIManager.getInstance(context).notifyGame(ITKAPICallback.TKAPICallback_MsgRespType_PayOrder, code, body);
    }
}
