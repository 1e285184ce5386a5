/*
 * One shared instance keeps two lists of activities that register themselves. exit and reViewExit
 * each finish every activity in their own list and then empty it, so the lists hold activities
 * only until the next such call.
 */
package com.elmero.doctor.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the main screens (closed together on exit) and the review group (the screens of one
 * checkpoint or paper run, closed together when the run ends).
 */
public class ActivityManager {

    private static ActivityManager instance;

    /**
     * The lists keep plain references, and an activity added twice is finished twice.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    private List<Activity> reviewActivities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // The class has no removal method, so a screen that closes on its own stays listed until
        // exit.
        activities.add(activity);
    }

    /**
     * Finishes every main screen, which ends the app.
     */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void addReviewActivity(Activity activity) {
        reviewActivities.add(activity);
    }

    /**
     * Finishes every screen of the review group.
     */
    public void reViewExit() {
        // Same pattern as exit, over the review list only; the main screens stay open.
        for (Activity activity : reviewActivities) {
            activity.finish();
        }
        reviewActivities.clear();
    }
}
