/*
 * Receives WeChat SDK callbacks through the API held by WxApiHolder, which payWithWeChat must have
 * registered first. A pay response of type 5 is posted to resultHandler as message 20001 carrying
 * errCode and errStr. The handler wraps these in JSON, forwards them to PayManager.postResult and
 * finishes the activity.
 */
package cn.jj.sdkcomcore.pay.wxpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jj.sdkcomcore.pay.PayManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler 
{
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 20001:
				JSONObject obj = new JSONObject();
				try
				{
					obj.put("WXPayErrCode", msg.arg2);
					obj.put("WXPayErrStr", String.valueOf(msg.obj));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				// errCode travels in arg2 and becomes postResult's code.
				PayManager.getInstance(WXPayEntryBaseActivity.this).postResult(msg.arg2, obj.toString());
				
				WXPayEntryBaseActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		WxApiHolder.getInstance().getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the intent that first created the
		// activity.
		setIntent(intent);
		WxApiHolder.getInstance().getApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) 
	{
		
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		// 5：微信支付结果
		if (resp.getType() == 5)
		{
			Message msg = resultHandler.obtainMessage();
			msg.what = 20001;
			msg.arg1 = resp.errCode;
			msg.arg2 = resp.errCode;
			msg.obj = resp.errStr;
			resultHandler.sendMessage(msg);
		}
	}
}
