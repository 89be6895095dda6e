/*
 * Stores itself as the shared context in onCreate, starts the lifecycle registry with itself,
 * gives the image loader a cache config built on itself, and then registers for activity
 * callbacks. Of those callbacks only resumed and destroyed do work: the resumed activity becomes
 * currentActivity, and the field is cleared only when that same activity is destroyed.
 */
package com.qihoo.browser.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import sharex.BitmapLoader;
import sharex.CacheConfig;
import sharex.StateRegistry;

/**
 * The plug-in's application: it keeps the application context and the activity in front, feeds
 * the task scheduler's lifecycle registry and points the image loader's caches at its own folder.
 */
public class ShareApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static Context appContext;
    public static Activity currentActivity;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs appContext is null, so getAppContext returns null before the application
        // is created.
        appContext = this;
        StateRegistry.init(this);
        BitmapLoader.INSTANCE.setConfig(new CacheConfig(this, true));
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check keeps a newer activity in place: A resumed, then B resumed, then A
        // destroyed still leaves B as currentActivity.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
