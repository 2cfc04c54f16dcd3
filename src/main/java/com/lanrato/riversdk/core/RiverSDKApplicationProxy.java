/*
 * Hooks the SDK into the host Application. onCreate registers activity lifecycle callbacks that
 * record the most recently resumed activity, then initialises UserInfoManager with the
 * application. getCurrentActivity reads that record, which is null before any resume and may also
 * be null once the activity has been garbage collected.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.UserInfoManager;

import java.lang.ref.WeakReference;

/**
 * SDK的Application代理: 应用在Application.onCreate中调用onCreate(application)
 */
public class RiverSDKApplicationProxy {

    /**
     * The activity resumed last, held weakly so that no activity is kept alive by the SDK.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void onCreate(Application application) {
        // Only the resume event is used and every other callback is empty, so a paused or
        // destroyed activity stays current until another one resumes or it is collected.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Runs after the callbacks are registered, and it receives the Application itself rather
        // than an activity.
        UserInfoManager.getInstance().init(application);
    }

    /**
     * The activity resumed last, or null before the first one.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
