/*
 * Runs an Alipay SDK payment on a background thread and reports its outcome to the caller's
 * Handler. startPay hands the order string to a new thread, where PayTask.pay returns a result
 * string. handleResult maps that result's status to a result code and sends one message with what
 * 1001, arg1 1025, arg2 the code, and obj either a JSON memo string or an empty string.
 */
package cn.jj.sdkcomcore.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.jj.util.StringUtils;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

public class AlipayPayment extends PayHandler 
{
	public AlipayPayment(Activity activity, Handler handler)
	{
		super(activity, handler);
	}
	
	@Override
	public void startPay(Object payParam) 
	{
		if (null == payParam)
		{
			return;
		}
		
		startAlipayPay((String) payParam);
	}
	
	private void startAlipayPay(final String payInfo)
	{
		if (StringUtils.isEmpty(payInfo))
		{
			return;
		}
		
		final Runnable payRunnable = new Runnable(){

            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // pay returns only when the payment flow finishes, which is why it runs on its own
                // thread rather than the caller's.
                String result = payTask.pay(payInfo, true);
                		
                handleResult(result);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}
	
	private void handleResult(String result)
	{
		// 101 stays the code when the status is empty or is not one of the six listed values; for
		// example "6001" gives 103 and "9000" gives 100.
		int ret = 101;
		String extraInfo = "";
		AlipayResult payResult = new AlipayResult(result);

        //结果状态，判断是否支付成功
        String resultStatus = payResult.getResultStatus();
        try
        {
	        if (!StringUtils.isEmpty(resultStatus))
	        {
	        	int status = StringUtils.parseIntSafe(resultStatus);
		        switch (status)
		        {
		        case 9000:
		        	ret = 100;
		        	break;
		        case 8000:
		        	ret = 102;
		        	break;
		        case 5000:
		        	ret = 104;
		        	break;
		        case 6001:
		        	ret = 103;
		        	break;
		        case 6002:
		        	ret = 106;
		        	break;
		        case 6004:
		        	ret = 105;
		        	break;
		        default:
		        	ret = 101;
		        	break;
		        }
	        }
	    
	        if (!StringUtils.isEmpty(payResult.getMemo()))
	        {
	        	JSONObject obj = new JSONObject();
	        	obj.put("memo", payResult.getMemo());
	        	obj.put("resStatus", resultStatus);
	        	
	        	// If building the JSON throws, extraInfo stays empty and ret keeps its mapped
	        	// value.
	        	extraInfo = obj.toString();
	        }
        }
        catch (Exception ex)
        {
        	
        }
        
        if (null != handler)
        {
        	Message msg = handler.obtainMessage(1001, 1025, ret, extraInfo);
        	handler.sendMessage(msg); 
        }
	}

}
