/*
 * Checks arguments and starts a payment through Alipay, a WeChat H5 page or the WeChat app SDK,
 * returning 5 for missing arguments and 0 otherwise; outcomes arrive later as Handler messages.
 * The WeChat app path parses the order string into a PayReq and stores the Handler. Its result
 * comes back through the pay entry activity calling postResult, so postResult needs an earlier
 * payWithWeChat.
 */
package cn.jj.sdkcomcore.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jj.sdkcomcore.pay.wxpay.WxApiHolder;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class PayManager 
{
	private static PayManager instance = null;
	private Context context = null;
	private Handler handler = null;
	
	private PayManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Only the first call's context is kept; later calls return that instance and ignore the
	 * context they pass.
	 */
	public static PayManager getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new PayManager(context);
		}
		
		return instance;
	}
	
	public int payWithAlipay(String payInfo, Activity activity, Handler handler)
	{
		int ret = 0;
		
		if (StringUtils.isEmpty(payInfo) || null == activity || null == handler)
		{
			ret = 5;
		}
		else
		{
			AlipayPayment alipay = new AlipayPayment(activity, handler);
			alipay.startPay(payInfo);
		}
		
		return ret;
	}
	
	public int payWithH5(String payInfo, Activity activity, Handler handler)
	{
		int ret = 0;
		
		if (StringUtils.isEmpty(payInfo) || null == activity || null == handler)
		{
			ret = 5;
		}
		else
		{
			WechatH5Payment wechatH5Payment = new WechatH5Payment(activity, handler);
			wechatH5Payment.startPay(payInfo);
		}
		
		return ret;
	}
	
	public int payWithWeChat(String payInfo, Handler handler)
	{
		int ret = 0;
		if (StringUtils.isEmpty(payInfo) || null == handler)
		{
			ret = 5;
		}
		else
		{
			// Kept for postResult, which runs after the WeChat app returns.
			this.handler = handler;
			
			final String SPLITTER = "&";
			final String APP_ID = "appid";
			final String NONCE_STR = "noncestr";
			final String PACKAGE = "package";
			final String PARTNER_ID = "partnerid";
			final String PREPAY_ID = "prepayid";
			final String TIME_STAMP = "timestamp";
			final String SIGN = "sign";
			
			// Example: "appid=A&sign=S" splits into two pairs and getParam("sign") yields "S"; an
			// absent key yields an empty string.
			String[] params = payInfo.split(SPLITTER);
			String appId = getParam(APP_ID, params);
			String nonceStr = getParam(NONCE_STR, params);
			String pack = getParam(PACKAGE, params);
			String partnerId = getParam(PARTNER_ID, params);
			String prepayId = getParam(PREPAY_ID, params);
			String timeStamp = getParam(TIME_STAMP, params);
			String sign = getParam(SIGN, params);
			
			WxApiHolder.getInstance().register(context, appId);
			
			PayReq payReq = new PayReq();
			payReq.appId = appId;
			payReq.partnerId = partnerId;
			payReq.prepayId = prepayId;
			payReq.nonceStr = nonceStr;
			payReq.timeStamp = timeStamp;
			payReq.packageValue = pack;
			payReq.sign = sign;
			
			boolean isSuccess = WxApiHolder.getInstance().getApi().sendReq(payReq);	
			// When the request is refused, the failure goes straight to the handler with what 1001
			// and arg2 -1.
			if (!isSuccess)
			{
				Logger.error(Logger.callerLocation("JJCorePayManager"), "WX sendReq: " + isSuccess);
				Message msg = handler.obtainMessage(1001);
				msg.arg2 = -1;
				msg.obj = "WX sendReq: false";
				handler.sendMessage(msg);
			}
		}
		
		return ret;
	}
	
	private String getParam(String key, String[] params)
	{
		String ret = "";
		
		if (StringUtils.isEmpty(key) || null == params)
		{
			
		}
		else
		{
			for (String param : params)
			{
				// The first pair starting with key wins, and the key length plus one is cut off
				// for the '='; for example "prepayid=P" with key "prepayid" gives "P".
				if (param.startsWith(key))
				{
					ret = param.substring((key + "=").length());
					break;
				}
			}
		}
			
		return ret;
	}
	
	public void postResult(int publicCode, String extraInfo)
	{
		// arg1 is 1035 and arg2 is the code from the WeChat response.
		Message msg = handler.obtainMessage(1001, 1035, publicCode, extraInfo);
    	handler.sendMessage(msg);
	}
}
