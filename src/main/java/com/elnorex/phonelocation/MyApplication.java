/*
 * Publishes the application context in a static field for code that has no Context of its own.
 * Lifecycle callbacks add each activity to a static list when it is created and remove it when it
 * is destroyed, so exitApp can finish every live screen. Work that needs the user's consent is
 * started separately through initData, which sets up push with the server URL and a token
 * supplier.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.stub.PushStub;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static Context appContext;
    /**
     * Changed only from lifecycle callbacks, which run on the main thread; exitApp reads it on the
     * UI thread as well.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that static helpers reading appContext see a value once onCreate has
        // run.
        appContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * What may start only after the user consented to the protocol.
     */
    public static void initData(Context context) {
        // The lambda calls getLoginData each time it runs, so a token cached by a later login is
        // picked up without calling initData again.
        PushStub.init(context, context.getString(R.string.server_url), () -> CacheUtils.getLoginData().getToken());
    }

    public static void exitApp() {
        // Posted to the UI thread so that callers on worker threads can also close the app.
        AppExecutors.runOnUi(() -> {
            // Iterates over a snapshot so that removals made by onActivityDestroyed cannot disturb
            // the loop.
            for (Activity activity : new ArrayList<>(activities)) {
                activity.finish();
            }
        });
    }
}
