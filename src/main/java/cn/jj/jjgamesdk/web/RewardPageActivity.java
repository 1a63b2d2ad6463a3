/*
 * Hosts a full-screen WebView on the "URL" extra and registers the activity itself as the page's
 * "JavaScriptInterface" object, so the page drives navigation. The page closes the screen through
 * the one-argument and_gotopage and loads another URL with the two-argument form. It reports a
 * lobby jump through gotoLobby, which notifies TKAPIManager and finishes. The back key calls the
 * page's web_gotopage function instead of closing, and onLoginFail fetches a new cookie once per
 * activity and asks the page to reload.
 */
package cn.jj.jjgamesdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;
import cn.jj.jjgamesdk.api.TKAPIManager;
import cn.jj.sdkcomcore.JJCoreWebCookieManager;
import cn.jj.sdkcomcore.callback.ResultCallback;

import java.util.Map;

public class RewardPageActivity extends Activity {

    private WebView webView = null;
    private boolean hasRefreshed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing URL finishes the activity before any window setup.
        final String url = getIntent().getStringExtra("URL");
        if (StringUtils.isEmpty(url)) {
            Logger.error("RewardPageActivity", "onCreate url is empty!");
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout baseLayout = new RelativeLayout(this);
        webView = new WebView(this);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(webViewParams);
        baseLayout.addView(webView);

        setContentView(baseLayout);
        initWebView();

        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the page's own site gets the bridge: links to other sites open in the browser
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("URL")).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Every public method marked @JavascriptInterface becomes callable from page scripts under
        // this name.
        webView.addJavascriptInterface(this, "JavaScriptInterface");
    }


    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it closes only when the page calls
        // and_gotopage with 1 or gotoLobby accepts a report.
        webView.loadUrl("javascript:web_gotopage()");
    }


    @JavascriptInterface
    public void and_gotopage(int finishflag) {
        Logger.error("RewardPageActivity", " and_gotopage code:" + finishflag);
        if (1 == finishflag) {
            finish();
        }
    }

    @JavascriptInterface
    public void and_gotopage(int hasurl, final String url) {
        Logger.error("RewardPageActivity", " and_gotopage code:" + hasurl + ", msg:" + url);
        if (2 == hasurl && !StringUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    @JavascriptInterface
    public void gotoLobby(String jsonStr) {
        Logger.error("RewardPageActivity", " gotoLobby jsonstr:" + jsonStr);
        // Both fields default to 0 when absent, so a payload without cbtype 1 is rejected. Type 1
        // reports 10301 and type 4 reports 10302; other types neither report nor close.
        int cbtype = JsonUtils.getInt(jsonStr, "cbtype", 0);
        int type = JsonUtils.getInt(jsonStr, "type", 0);
        if (1 != cbtype) {
            Logger.error("RewardPageActivity", " gotoLobby error cbtype:" + cbtype);
            return;
        }
        if (1 == type) {
            reportResultAndFinish(10301);
        } else if (4 == type) {
            reportResultAndFinish(10302);
        }
    }
    
    // requests a new cookie once and reloads the page
    @JavascriptInterface
    public void onLoginFail(){
        Logger.error("RewardPageActivity", " onLoginFail hasRefresh:" + hasRefreshed);
        if(hasRefreshed){
            return;
        }
        
        JJCoreWebCookieManager.getInstance(this).requestCookie("https://sdk-play.example/html/submission.html", new ResultCallback(){
            @Override
            public void onResult(int resultCode, Map params) {
                if(0 == resultCode){
                    webView.loadUrl("javascript:web_url_reload()");
                }else{
                    Logger.error("RewardPageActivity", " onLoginFail request new cookie failed!");
                }
            }    
        });
        
        // Set right after the request starts rather than in the callback, so calls made while the
        // request is pending are ignored too. A failed request is not retried.
        hasRefreshed = true; 
    }
    
    /**
     * The notification is posted to the UI thread while finish runs at once, so the report runs
     * after this method returns.
     */
    private void reportResultAndFinish(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TKAPIManager.getInstance(getApplicationContext()).notifyRewardFailed(
                        code);
            }
        });
        finish();
    }
}
