package cn.jj.sdkcomcore.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jj.util.Logger;
import cn.jj.util.StringUtils;
import cn.jj.util.TaskTimer;
import cn.jj.util.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WechatH5Payment extends PayHandler 
{
	private String payUrl = "";
	private String referer = "";
	private WebView webView;
	private TaskTimer timer;
	private boolean timedOut = false;
	
	public WechatH5Payment(Activity activity, Handler handler)
	{
		super(activity, handler);
	}
	
	@Override
	public void startPay(Object payParam) 
	{
		final String payDomainTag = "&pay_domain=";
		//提单接口获取过来的字段为：H5支付URL+ "&pay_domain=" +回调域名
		String payInfo = (String) payParam;
		if (null == payParam || !payInfo.contains(payDomainTag))
		{
			postPayResult(101);
			return;
		}
		
		// The last tag does the split, so "U&pay_domain=D" gives payUrl "U" and referer "D".
		int pos = payInfo.lastIndexOf(payDomainTag);
		payUrl = payInfo.substring(0, pos);
		referer = payInfo.substring(pos + payDomainTag.length());
		//4.4.3和4.4.4直接请求支付页并从中提取weixin链接，其余版本使用webview打开
		if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE))
		{
			final int timeout = 5000; 
			checkWeixinLinkAsync(timeout);
		}
		else 
		{
			startWebPay();
		}
	}
	
	// 发起支付
	void startWebPay()
	{
		openWebView ();
	}
	
	// 使用webview打开h5支付地址
	@SuppressLint("SetJavaScriptEnabled")
	void openWebView()
	{
		webView = new WebView (activity);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebViewClient(new WebViewClient() 
		{	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				if (url.startsWith ("weixin://") && !timedOut)
				{
					// 停止等待定时器
					if (timer != null)
					{
						timer.cancel();
					}
					launchWeixin(url);
				}
				else
				{
					view.loadUrl(url);
				}
				
				return true;
			}
			
		});
		
		timedOut = false;
		// 带referer参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("Referer", referer);
		webView.loadUrl(payUrl, map);
		
		// 启动定时器，超时后返回支付失败
		final int timeoutMs = 10000;
		timer = new TaskTimer();
		// timeoutCallback marks the timeout, posts 101 and cancels this timer.
		timer.schedule(timeoutMs, timeoutMs, timeoutCallback);
	}		

    //4.4版本，微信H5支付使用
	void checkWeixinLinkAsync(final int timeout)
	{
    	new Thread()
    	{
    		
    		public void run()
        	{
				fetchWeixinLink(timeout);
        	}
    	}.start();
	}
	
	void fetchWeixinLink(int timeout) 
	{
		String url = null;
		
		try 
		{
			URL u = new URL(payUrl);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
						
			// 设置超时属性，避免线程卡住。
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			//添加4.4referer拦截。
			conn.setRequestProperty("Referer", referer);
			
			// Any response other than 200 leaves url null, which ends in 101.
			int retCode = conn.getResponseCode();
			if (retCode == HttpURLConnection.HTTP_OK)
			{
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1)
				{
					bos.write(buf, 0, len);
				}
				
				bos.close();
				is.close();
				
				String s = StringUtils.toUtf8String(bos.toByteArray());
				if (s.contains("weixin://"))
				{
					String t = s.substring(s.indexOf("weixin://"));
					int p = t.indexOf('"');
					if (p != -1)
					{
						url = t.substring(0, p);
					}
				}
			}

			
        } 
		catch (Exception e)
		{
			// Network or stream errors also leave url null and end in 101.
			e.printStackTrace();
		}
		
		if (url == null || !url.startsWith ("weixin://"))
		{
			postPayResult(101);
		}
		else
		{
			launchWeixin(url);
		}
	}
	
	private void launchWeixin(String url)
	{
	       Intent intent = new Intent();
	       intent.setData(Uri.parse(url));
	       try {
	           activity.startActivity(intent);
	       } catch (ActivityNotFoundException e) {
	           // no app takes the link: the payment can't go on
	           postPayResult(101);
	           return;
	       }
	       
		   // 108 is posted once the link is handed off, before any payment outcome is known.
		   postPayResult(108);
	}
	
	// 支付超时回调
	Callback timeoutCallback = new Callback() 
	{
		@Override
		public void run() 
		{
			timedOut = true;
			postPayResult(101);
			timer.cancel();
		}
	};
	
	void postPayResult(int payResCode)
	{
		String extraInfo = "";
		if(handler != null)
		{
			// arg1 is 1035, arg2 is the result code, and obj is always empty.
			Message message = handler.obtainMessage(1001, 1035, payResCode, extraInfo);
			//延迟时间自己定，只要不影响体验即可
			handler.sendMessageDelayed(message,500);
		}
		else
		{
			Logger.error(Logger.callerLocation("WechatPayH5Adapter"), "postPayResult---handler == null, payResCode:" + payResCode);
		}
	}

}
