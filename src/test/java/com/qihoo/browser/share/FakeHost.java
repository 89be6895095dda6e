/*
 * Stands in for the host browser during a share test. Its constructor resets the plug-in's
 * process-wide holders and analytics rows and registers the analytics provider for this run's
 * application. install adds fake share apps whose intent filters resolve share Intents, and
 * startIntent builds the launch Intent whose ShareListener records each callback as text in
 * listenerCalls for tests to assert on.
 */
package com.qihoo.browser.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.qihoo.browser.plugin.aidl.entity.ShareListener;

import net.qihoo.dc.analytics.AnalyticsProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import sharex.IntentFileUriHelper;
import sharex.IntentExtraStore;
import sharex.PluginAppUtils;

/** The host's side of a run: its apps on the device, its analytics provider and its ShareListener. */
public final class FakeHost {
    /**
     * A copy-on-write list, so entries can be added from any thread while a test reads it.
     */
    public final List<String> listenerCalls = new CopyOnWriteArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();

    public FakeHost() {
        // The plug-in's process-wide holders belong to one application; each run has a new one.
        PluginAppUtils.application = null;
        IntentFileUriHelper.instance = null;
        AnalyticsProvider.ROWS.clear();
        // The authority is the fixed prefix plus this application's package name.
        Robolectric.setupContentProvider(AnalyticsProvider.class, "net.qihoo.dc.analytics." + app.getPackageName());
    }

    /** Installs a package whose activity answers action (with the data scheme, if any). */
    public void install(String packageName, String action, String scheme, Bundle metaData) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        pm.installPackage(info);
        // Each package gets one activity, named like com.whatsapp.ShareTarget, which resolved
        // Intents point to.
        ComponentName component = new ComponentName(packageName, packageName + ".ShareTarget");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit Intents passed to startActivity only match filters carrying CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a scheme the filter matches data such as smsto: URIs; without one it matches any
        // MIME type, so typed ACTION_SEND Intents resolve.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            try {
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    public void installShareApps() {
        Bundle weChat = new Bundle();
        // Only the WeChat package carries metadata, an SDK version value in its application info.
        weChat.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        install("com.tencent.mm", Intent.ACTION_SEND, null, weChat);
        install("com.tencent.mobileqq", Intent.ACTION_SEND, null, null);
        install("com.sina.weibo", Intent.ACTION_SEND, null, null);
        install("com.whatsapp", Intent.ACTION_SEND, null, null);
        // The message app answers ACTION_SENDTO with smsto data, not ACTION_SEND.
        install("com.android.mms", Intent.ACTION_SENDTO, "smsto", null);
    }

    /** The Intent the host opens the plug-in with, carrying its ShareListener. */
    public Intent startIntent(String title, String url, String summary, String imagePath, int type) {
        Intent intent = new Intent(app, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("summary", summary);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("type", type);
        // The listener travels through IntentExtraStore rather than as a plain extra; it records
        // clicks by resource entry name, such as onClick(share_more, false), and results with all
        // four values.
        IntentExtraStore.putExtra(intent, IntentExtraStore.LISTENER_KEY, new ShareListener() {
            @Override
            public void onClick(int id, boolean dismiss) {
                listenerCalls.add("onClick(" + app.getResources().getResourceEntryName(id) + ", " + dismiss + ")");
            }

            @Override
            public void onResult(int code, int target, String name, String message) {
                listenerCalls.add("onResult(" + code + ", " + target + ", " + name + ", " + message + ")");
            }
        });
        return intent;
    }
}
