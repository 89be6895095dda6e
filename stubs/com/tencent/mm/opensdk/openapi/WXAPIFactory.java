/*
 * Stand-in for WeChat's open SDK (served only as an AAR). Its API keeps every request it is sent
 * in SENT and sends nothing; the supported API level is the WeChat app's meta-data
 * "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0 when WeChat is not installed.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    public static final List<SendMessageToWX.Req> SENT = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return getWXAppSupportAPI() > 0;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                SENT.add(req);
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                    return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION");
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }
        };
    }
}
