/*
 * Stand-in for QQ's open SDK (not served). It keeps each share request's bundle in SHARED, with
 * the call's name under "method", and sends nothing; QQ can't answer here, so no listener hears
 * a result.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {
    public static final List<Bundle> SHARED = new CopyOnWriteArrayList<>();
    public static boolean permissionGranted;

    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void keep(String method, Bundle params) {
        Bundle shared = new Bundle(params);
        shared.putString("method", method);
        SHARED.add(shared);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        keep("shareToQQ", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        keep("shareToQzone", params);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        keep("publishToQzone", params);
    }
}
