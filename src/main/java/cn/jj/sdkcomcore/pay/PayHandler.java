/*
 * Base for payment handlers: subclasses use the activity and result handler stored here to run
 * startPay.
 */
package cn.jj.sdkcomcore.pay;

import android.app.Activity;
import android.os.Handler;

public abstract class PayHandler 
{
	protected Activity activity = null;
	protected Handler handler = null;
	
	public PayHandler(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}
	
	public abstract void startPay(Object payParam);
}
