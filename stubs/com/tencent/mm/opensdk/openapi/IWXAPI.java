/*
 * Stand-in for WeChat's open SDK (served only as an AAR): the API object.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    int getWXAppSupportAPI();
}
