/*
 * Lazily creates one shared holder for an IWXAPI; getApi returns null until register has run.
 */
package cn.jj.sdkcomcore.pay.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHolder 
{
	private static WxApiHolder instance = null;
	private IWXAPI api = null;
	private String appId = "";
	
	private WxApiHolder()
	{
		
	}
	
	public static WxApiHolder getInstance()
	{
		if (null == instance)
		{
			instance = new WxApiHolder();
		}
		
		return instance;
	}
	
	public boolean register(Context context, String appId)
	{
		// Calling again with the same appId reuses the API, while a different appId creates and
		// registers a new one; the method always returns true.
		if (this.appId.equals(appId) && null != api)
		{
			return true;
		}
		
		this.appId = appId;
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
		return true;
	}
	
	public IWXAPI getApi()
	{
		return api;
	}
}
