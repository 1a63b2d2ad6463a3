// Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk), which needs the WeChat app to work.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Lacks isWXAppInstalled and other methods of WeChat's IWXAPI.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /**
     * False when WeChat is not installed.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from the intent and hands it to the handler.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
