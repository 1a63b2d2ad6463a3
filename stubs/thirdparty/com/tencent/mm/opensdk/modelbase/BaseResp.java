// Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk), which needs the WeChat app to work.
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer: its type (5 for pay), error code (0 paid, -1 failed, -2 cancelled) and text.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
