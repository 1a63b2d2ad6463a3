// Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk), which needs the WeChat app to work.
// sendReq succeeds only where the WeChat app (com.tencent.mm) is installed, and nothing pays:
// WeChat's answer is whatever the intent that reaches WXPayEntryBaseActivity carries, in the
// extras "wx_errcode" and "wx_errstr"; with none, the user cancelled (-2).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWeChatInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Launches nothing and ignores the request's fields, unlike WeChat's SDK, which
                // passes the request to WeChat.
                return null != req && isWeChatInstalled();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (null == intent || null == handler) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return 5;
                    }
                };
                // Every non-null intent becomes a pay answer read from test extras, defaulting to
                // cancelled (-2), whereas WeChat's SDK reads WeChat's own extras.
                resp.errCode = intent.getIntExtra("wx_errcode", -2);
                resp.errStr = intent.hasExtra("wx_errstr") ? intent.getStringExtra("wx_errstr") : "user cancelled";
                handler.onResp(resp);
                return true;
            }

            private boolean isWeChatInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
