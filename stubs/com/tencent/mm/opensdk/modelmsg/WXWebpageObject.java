/*
 * Stand-in for WeChat's open SDK (served only as an AAR): a shared object.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
