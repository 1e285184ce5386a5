/*
 * Runs once per process before any activity starts. It starts NoHttp, creates the download folder
 * under the app's files directory and records PATH, then registers lifecycle callbacks that keep
 * each activity listed from its creation to its destruction. The static helpers reach that list
 * through the saved instance, so they work only after onCreate has run.
 */
package com.elmero.doctor.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts NoHttp, keeps every live activity, and names the folder that
 * downloaded zips go to.
 */
public class AppApplication extends Application {

    /** folder for downloaded question-bank zips, ending in "/" */
    public static String PATH;

    private static AppApplication instance;

    /**
     * The lifecycle callbacks add and remove entries on the main thread.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NoHttp.initialize(this);
        File dir = new File(getFilesDir(), "download");
        // mkdirs returns false when the folder already exists; the result is ignored either way.
        dir.mkdirs();
        PATH = dir.getPath() + "/";
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Finishes every live activity.
     */
    public static void finishAllActivity() {
        // Iterates over a copy, so removals made by onActivityDestroyed cannot disturb the loop;
        // finish only asks each activity to close.
        for (Activity activity : new ArrayList<Activity>(instance.activities)) {
            activity.finish();
        }
    }

    /**
     * @return the live activity of that class, or null
     */
    public static Activity findActivity(Class<?> cls) {
        for (Activity activity : instance.activities) {
            // Classes must match exactly, so a subclass of cls is not found; the first match in
            // creation order wins.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
