package raltafen.widget.spiritofchristmas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Background service that updates the Christmas and New Year widgets on a
 * worker thread.
 * 
 * The service runs until it empties the current pool of requests, which are
 * stored in the static {@link #sAppWidgetIds}. That pool is filled by calling
 * {@link #requestUpdate(int[])}.
 * 
 * After each run it schedules itself again through the {@link AlarmManager}.
 */
public class UpdateService extends Service implements Runnable {

    private static final String TAG = "UpdateService";

    /**
     * Action used to request thread and enqueue update of all widgets. Callers
     * just need to startService with this intent to force an update.
     */
    public static final String ACTION_UPDATE_ALL = UpdateService.class.getPackage().toString() + ".UPDATE_ALL";

    /** Whether service thread already running. */
    private static boolean sThreadRunning = false;

    /** Lock used to protect access to static data shared between threads. */
    private static Object sLock = new Object();

    /** List of appWidgetIds that currently need updating. */
    private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();

    public UpdateService() {
    }

    /**
     * Simple helper for requesting widget updates.
     */
    public static void requestUpdate(int[] appWidgetIds) {
        synchronized (sLock) {
            for (int appWidgetId : appWidgetIds) {
                sAppWidgetIds.add(appWidgetId);
            }
        }
    }

    /**
     * Check if there are more widgets waiting for an update, also taking care
     * of updating the state of the sThreadRunning flag when there aren't any
     * left.
     */
    private static boolean hasMoreUpdates() {
        boolean hasMore = false;
        synchronized (sLock) {
            hasMore = !sAppWidgetIds.isEmpty();
            // Clearing the flag under the same lock as the empty check makes sure an id queued
            // right after is not missed: either the loop sees it, or onStart sees the flag cleared
            // and starts a new thread.
            if (!hasMore) {
                // clear flag while in synchronized block
                sThreadRunning = false;
            }
        }
        return hasMore;
    }

    /**
     * Poll the next widget needing an update from {@link #sAppWidgetIds},
     * returning 0 if none are pending.
     */
    private static int getNextUpdate() {
        synchronized (sLock) {
            // Returns 0 when the queue is empty; the loop only calls this after hasMoreUpdates saw
            // items, and only one worker drains the queue.
            return sAppWidgetIds.peek() == null ? 0 : sAppWidgetIds.poll();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // a restarted service may be handed a null intent
        final String action = intent != null ? intent.getAction() : null;

        if (action != null && ACTION_UPDATE_ALL.equals(action)) {
            // they are asking us to update all installed widgets, so silently
            // collect up all appWidgetIds.
            final AppWidgetManager man = AppWidgetManager.getInstance(this);
            requestUpdate(man
                    .getAppWidgetIds(new ComponentName(this,
                            SpiritOfChristmasWidget.class)));
            requestUpdate(man
                    .getAppWidgetIds(new ComponentName(this,
                            SpiritOfNewYearWidget.class)));
        }

        // Only one worker thread runs at a time; later starts just add ids, and the running loop
        // picks them up.
        synchronized (sLock) {
            // within synchronized block, if thread not running, start it
            if (!sThreadRunning) {
                sThreadRunning = true;
                new Thread(this).start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static boolean isAnimated = false; 

    public void run() {

        // presi l'appwidmmanager
        final AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(this);

        // per ogni widget che vuole un aggiornamento
        try {
            while (hasMoreUpdates()) {
                final int appWidgetId = getNextUpdate();
                final AppWidgetProviderInfo info = appWidgetManager
                        .getAppWidgetInfo(appWidgetId);
                // getAppWidgetInfo gives null for an id with no bound provider, which ends up in
                // the catch below and stops the rest of the queue for this run.
                final String providerName = info.provider.getClassName();
                RemoteViews updateViews = null;
                // While isAnimated is true no views are built, so queued ids are removed without
                // being updated.
                if(!isAnimated){
                // modifica i view in qualche modo e aggiornali
                if (providerName.equals(SpiritOfChristmasWidget.class.getName())) {
					updateViews = SpiritOfChristmasWidget.buildUpdate(this,
							false, appWidgetId, BaseSpirit.CountDowns.CHRISTMAS);
                } else if (providerName.equals(SpiritOfNewYearWidget.class.getName())) {
						updateViews = SpiritOfNewYearWidget.buildUpdate(this,
								false, appWidgetId, BaseSpirit.CountDowns.NEW_YEAR);
				}
                }
                
                if(updateViews != null){
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);}
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "mess: " + e.getMessage());
            Log.w(TAG,
                    "If the  appWidgetId has not been bound to a provider yet, or you don't have access to that appWidgetId");
            // the loop was left early, so let the next start run a new thread
            synchronized (sLock) {
                sThreadRunning = false;
            }
        }

        final Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
        updateIntent.setClass(this, UpdateService.class);
        // Request code 0 with the same intent reuses one PendingIntent, so each run replaces the
        // previous alarm instead of adding another.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                updateIntent, 0);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, so updates continue every 30 seconds while any widget
        // exists.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000,
                pendingIntent);

        // all done -- clean ourselves up
        stopSelf();
    }

}
