package com.ralsadex.applockpubliclibrary.library.module.lock.service.monitor;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppsDb;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper.WindowLockHelper;
import com.ralsadex.applockpubliclibrary.library.prefs.AppSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches which app is in front (UsageStatsManager events, polled on the main looper every
 * {@link #PERIOD_MS} ms). When a locked app comes to the front, with the lock on and a password
 * set, the unlock window is shown over it. {@link #unlock(String)} lets the app through until
 * the relock rule (the exit time) says otherwise:
 * -1 = until the screen goes off, 0 = until the app leaves the front, else until that many ms
 * after the app left the front.
 */
public class MonitorImpl {
    public static final long PERIOD_MS = 300L;
    /** How far back the first query looks for the app already in front. */
    private static final long FIRST_LOOK_BACK_MS = 60 * 1000L;
    /** Value in unlockedApps while the unlocked app is still in front. */
    private static final long STILL_IN_FRONT = -1L;

    private static MonitorImpl ins;

    private Context context;
    private Handler handler;
    private boolean running;
    private long queryFrom;
    private String foregroundPackage;
    /** Unlocked packages → elapsed-realtime when they left the front (or STILL_IN_FRONT). */
    private final Map<String, Long> unlockedApps = new HashMap<>();

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                checkForeground();
                handler.postDelayed(this, PERIOD_MS);
            }
        }
    };

    public static synchronized MonitorImpl getIns() {
        if (ins == null) {
            ins = new MonitorImpl();
        }
        return ins;
    }

    private MonitorImpl() {
    }

    /**
     * Starts polling (called by PrivacyService).
     */
    public void start(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            handler = new Handler(Looper.getMainLooper());
        }
        if (!running) {
            running = true;
            queryFrom = System.currentTimeMillis() - FIRST_LOOK_BACK_MS;
            handler.post(checkTask);
        }
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(checkTask);
        }
    }

    /**
     * Lets the app through (it is in front now) and takes the unlock window away.
     */
    public void unlock(String packageName) {
        if (packageName != null) {
            unlockedApps.put(packageName, STILL_IN_FRONT);
        }
        removeView();
    }

    public void removeView() {
        // Only the started monitor shows the window, so there is none to take away before.
        if (context != null) {
            WindowLockHelper.getInstance(context).remove();
        }
    }

    /**
     * The screen went off: the app in front has left it (its next resume is a return), and with
     * exit time -1 every unlocked app is locked again.
     */
    public void onScreenOff() {
        if (context == null) {
            return;
        }
        onAppLeft(foregroundPackage);
        foregroundPackage = null;
        if (AppSettings.getInstance(context).getExitTime() == -1) {
            unlockedApps.clear();
        }
    }

    private void checkForeground() {
        String latest = queryLatestForeground();
        if (latest == null || latest.equals(foregroundPackage)) {
            return;
        }
        String previous = foregroundPackage;
        foregroundPackage = latest;
        onAppLeft(previous);
        onAppInFront(latest);
    }

    private String queryLatestForeground() {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(queryFrom, now + 1);
        // The next query starts at this millisecond again, so an event stamped in it later is not
        // missed; seeing one event twice changes nothing.
        queryFrom = now;
        if (events == null) {
            return null;
        }
        String latest = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // MOVE_TO_FOREGROUND and ACTIVITY_RESUMED are the same event type.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                latest = event.getPackageName();
            }
        }
        return latest;
    }

    private void onAppLeft(String packageName) {
        if (packageName == null || !unlockedApps.containsKey(packageName)) {
            return;
        }
        if (AppSettings.getInstance(context).getExitTime() == 0) {
            unlockedApps.remove(packageName);
        } else {
            unlockedApps.put(packageName, SystemClock.elapsedRealtime());
        }
    }

    private void onAppInFront(String packageName) {
        // The app's own screens (its activities, the fingerprint activity under the window) lock
        // themselves; they neither show nor take away the window.
        if (packageName.equals(context.getPackageName())) {
            return;
        }
        if (!shouldLock(packageName)) {
            removeView();
            return;
        }
        if (isStillUnlocked(packageName)) {
            unlockedApps.put(packageName, STILL_IN_FRONT);
            removeView();
            return;
        }
        unlockedApps.remove(packageName);
        WindowLockHelper.getInstance(context).show(packageName, getAppName(packageName));
    }

    private boolean shouldLock(String packageName) {
        AppSettings settings = AppSettings.getInstance(context);
        return settings.isOpen() && PasswordManager.getInstance(context).havePwd()
                && LockedAppsDb.getInstance(context).isLocked(packageName);
    }

    private boolean isStillUnlocked(String packageName) {
        Long leftAt = unlockedApps.get(packageName);
        if (leftAt == null) {
            return false;
        }
        if (leftAt == STILL_IN_FRONT) {
            return true;
        }
        long exitTime = AppSettings.getInstance(context).getExitTime();
        if (exitTime == -1) {
            return true;
        }
        return SystemClock.elapsedRealtime() - leftAt < exitTime;
    }

    private String getAppName(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
