/*
 * A lazily created singleton that remembers only the most recently created Activity. It holds that
 * Activity through a WeakReference, so this record alone never stops the Activity from being
 * garbage collected.
 */
package com.velmelio.mimo.commom.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivitiesStack {

    private ActivitiesStack() {

    }

    private static final class SingletonHolder {
        private static final ActivitiesStack INSTANCE = new ActivitiesStack();
    }
    public static ActivitiesStack getInstance() {//单例方法
        return SingletonHolder.INSTANCE;
    }
    private WeakReference<Activity> lastCreateActivityRef;
    public void onCreateActivity(Activity activity) {
        if(lastCreateActivityRef!=null){
            lastCreateActivityRef.clear();
        }
        lastCreateActivityRef = new WeakReference<Activity>(activity);
    }
    /**
     * Returns null when nothing has been recorded yet, or when the recorded Activity has already
     * been collected.
     */
    public Activity getLastCreateActivity() {
        return lastCreateActivityRef!=null ? lastCreateActivityRef.get() : null;
    }
}
