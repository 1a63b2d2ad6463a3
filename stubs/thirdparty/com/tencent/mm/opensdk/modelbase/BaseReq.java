// Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk), which needs the WeChat app to work.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {
}
