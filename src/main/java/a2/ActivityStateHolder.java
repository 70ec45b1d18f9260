/*
 * Answers whether an activity is the top one of its own task, by finding that task among the app's
 * tasks and comparing the task's top component with the activity's; one shared instance is handed
 * out.
 */
package a2;

import android.app.Activity;
import android.app.ActivityManager;

/**
 * Tells whether an activity is on top of its task.
 */
public class ActivityStateHolder {
    private static final ActivityStateHolder INSTANCE = new ActivityStateHolder();

    public static ActivityStateHolder getInstance() {
        return INSTANCE;
    }

    public boolean isTopActivity(Activity activity) {
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info.taskId == activity.getTaskId()) {
                return activity.getComponentName().equals(info.topActivity);
            }
        }
        // Reached when none of the app's tasks has the activity's task id.
        return false;
    }
}
