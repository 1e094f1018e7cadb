/*
 * Draws a home-screen widget that counts the days to Christmas or New Year with skin images, and
 * handles its taps. buildUpdate builds the RemoteViews: getSpecifiedWreathId picks the skin,
 * layout, caption and wreath frame, and getDigitsToDisplayExt turns the day count into one image
 * per digit. Taps come back to onReceive as broadcasts built by setOnClickListener and
 * setOnClickProphecyListener. A tap plays a random bell in the animated layout and shows a toast
 * with the time left; a prophecy tap opens the configure activity. The static Settings `set`, the
 * shared MediaPlayer and UpdateService.isAnimated are shared by all widget instances in the
 * process.
 */
package raltafen.widget.spiritofchristmas;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.Period;

abstract public class BaseSpirit extends AppWidgetProvider {

    protected static String TAG = "Spirit of Widget";

    private static final String PNAME = BaseSpirit.class.getPackage().toString();

    /**
     * These action and extra names share the PNAME prefix and must match what onReceive compares
     * against.
     */
    public static final String ACTION_CLICK = PNAME + ".ACTION_CLICK";
    public static final String PROPHECY_CLICK = PNAME + ".PROPHECY_CLICK";
    public static final String EXTRA_CLICK_APPWIDGET_ID = PNAME + ".CLICK_APPWIDGET_ID";
    public static final String EXTRA_CLICK_VIEW_ID = PNAME + ".CLICK_VIEW_ID";

    private static final String STOP_ANIMATE = "STOP ANIMATE";

    /**
     * Countdown used to draw, animate and build the toast. buildUpdate and getFullMessageTimeLeft
     * dereference it, so setCurrentCountdown must be called before drawing or handling a tap.
     */
    private CountDowns mCurrentCount;
    /**
     * Cached Settings, filled lazily in playSoundAndAnimate and reassigned in onUpdate and
     * getSpecifiedWreathId.
     */
    private static Settings set;

    /**
     * Static, so every widget and receiver instance in the process uses this one player; a second
     * tap while a bell plays reuses the playing player.
     */
    protected static MediaPlayer mSoundPlayer;

    /**
     * Hour bounds in ascending order WR1 < WR2 < WR3 < WR4; the chained range checks in
     * getSpecifiedWreathId depend on this order.
     */
    private static final int WR4 = 20;
    private static final int WR1 = 4;
    private static final int WR2 = 10;
    private static final int WR3 = 16;

    /**
     * Fourteen bell sounds; playSoandAnimate picks one at random per tap.
     */
    private static int[] soundsResId = new int[]{
            R.raw.bell1, R.raw.bell2, R.raw.bell3, R.raw.bell4, R.raw.bell5,
            R.raw.bell6, R.raw.bell7, R.raw.bell8, R.raw.bell9, R.raw.bell10,
            R.raw.bell11, R.raw.bell12, R.raw.bell13, R.raw.bell14
    };

    /**
     * Each custom action reads the widget id and view id extras, using -1 when they are missing.
     * Any other action, such as the standard widget update, goes to AppWidgetProvider, which
     * dispatches to onUpdate and the other callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION_CLICK.equals(action)) {
            // Get the widget to update, the AppWidget can be in the request
            final int appWidgetId = intent.getIntExtra(EXTRA_CLICK_APPWIDGET_ID, -1);
            final int viewId = intent.getIntExtra(EXTRA_CLICK_VIEW_ID, -1);
            playSoundAndAnimate(context, appWidgetId, viewId);
        } else if (STOP_ANIMATE.equals(action)) {
            // Get the widget to update, the AppWidget can be in the request
            final int appWidgetId = intent.getIntExtra(EXTRA_CLICK_APPWIDGET_ID, -1);
            final int viewId = intent.getIntExtra(EXTRA_CLICK_VIEW_ID, -1);
            stopAnimate(context, appWidgetId, viewId);
        } else if (PROPHECY_CLICK.equals(action)) {
            // Get the widget to update, the AppWidget can be in the request
            final int appWidgetId = intent.getIntExtra(EXTRA_CLICK_APPWIDGET_ID, -1);
            final int viewId = intent.getIntExtra(EXTRA_CLICK_VIEW_ID, -1);
            openMainActivity(context, appWidgetId, viewId);
        } else
            super.onReceive(context, intent);
    }

    private void openMainActivity(Context context, int appWidgetId, int viewId) {
        Intent activity = new Intent(context, SpiritofChristmasWidgetConfigure.class);
        // NEW_TASK is required because a broadcast receiver's context is not an activity.
        // CLEAR_TOP reuses an existing instance of the activity instead of stacking a new one.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activity);
    }

    private void stopAnimate(Context context, int appWidgetId, int viewId) {
    }

    /**
     * With sound on, the widget is redrawn in its animated layout, the shared flag is set and a
     * bell starts. The completion listener redraws the static layout and clears the flag. The
     * toast is shown whether sound is on or off.
     */
    private void playSoundAndAnimate(Context context, int appWidgetId, int viewId) {
        if (set == null)
            set = Settings.getInstance(context);
        if (set.isSoundOn()) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appWidgetId, buildUpdate(context, true, appWidgetId, mCurrentCount));
            UpdateService.isAnimated = true;

            // Math.random() is below 1, so the index is 0 to 13; for example 0.999 * 14 = 13.98
            // truncates to 13.
            int rand = (int) (Math.random() * soundsResId.length);

            // A new player is created when none exists, or when the old one is idle, after
            // releasing it. A player that is still playing is kept, and start is called on it
            // again.
            if (mSoundPlayer == null) {
                mSoundPlayer = MediaPlayer.create(context, soundsResId[rand]);
            } else if (mSoundPlayer != null && !mSoundPlayer.isPlaying()) {
                mSoundPlayer.release();
                mSoundPlayer = MediaPlayer.create(context, soundsResId[rand]);
            }
            // MediaPlayer.create returns null when it fails; start then throws, and the catch logs
            // it instead of crashing the receiver.
            try {
                mSoundPlayer.start();
                mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        appWidgetManager.updateAppWidget(appWidgetId, buildUpdate(context, false, appWidgetId, mCurrentCount));
                        UpdateService.isAnimated = false;
                    }
                });
            } catch (NullPointerException ex) {
                Log.w(TAG, "mess " + ex.getMessage());
                Log.w(TAG, "Sound not ready yet");
            }
        }

        Toast.makeText(context, getFullMessageTimeLeft(mCurrentCount), Toast.LENGTH_SHORT).show();
    }

    /**
     * The whole-day count comes from Days.daysBetween, and hours and minutes from a Period over
     * the same interval. The Period's standard fields hold days separately, so its hours and
     * minutes are the part below one day. For example, Dec 23 18:30 to Dec 25 00:00 gives "1 days
     * 5 hours and 30 minutes".
     */
    private String getFullMessageTimeLeft(CountDowns countdown) {

        //Joda time
        DateTime now = new DateTime();
        DateTime target = countdown.time;

        // A target already passed is moved to next year, so the Interval does not end before it
        // starts, which Joda-Time rejects with an exception.
        if (target.isBefore(now))
            target = target.plusYears(1);

        Interval interval = new Interval(now, target);
        Period period = interval.toPeriod();

        Days days = Days.daysBetween(now, target);

        return String.format("%1$d days %2$d hours and %3$d minutes", days.getDays(), period.getHours(), period.getMinutes());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * Settings are refreshed, then each listed widget is drawn in the static layout. The ids are
     * then handed to UpdateService and the service is started to update them all. With an empty id
     * array nothing is drawn, but the service still starts.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        set = Settings.getInstance(context);
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            final int appWidgetId = appWidgetIds[i];
            appWidgetManager.updateAppWidget(appWidgetId, buildUpdate(context, false, appWidgetId, mCurrentCount));
        }

        UpdateService.requestUpdate(appWidgetIds);
        context.startService(new Intent(context, UpdateService.class).setAction(UpdateService.ACTION_UPDATE_ALL));
    }

    void setCurrentCountdown(CountDowns currentCountdown) {
        mCurrentCount = currentCountdown;
    }

    static RemoteViews buildUpdate(Context context, boolean animateAll, int appWidgetId, CountDowns countdown) {

        Settings settings = Settings.getInstance(context);

        // Same as isAnimatedAlwaysOn() || animateAll: the always-on setting overrides a caller
        // asking for the static layout.
        boolean shouldAnimate = settings.isAnimatedAlwaysOn() ? true : animateAll;

        Time current = new Time();
        current.setToNow();
        // The array is ordered {wreath, caption, layout, skin index}; buildUpdate uses indexes 0
        // to 2 and getDigitsToDisplayExt uses index 3.
        int[] statsIds = getSpecifiedWreathId(current, countdown, shouldAnimate);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), statsIds[2]);
        // A tap on the snow layer is broadcast to the countdown's own provider class, so it
        // reaches that subclass's onReceive.
        setOnClickListener(context, appWidgetId, updateViews, R.id.snow_layer, countdown.className);

        if (settings.isTimeToShowProphecy()) {
            updateViews.setViewVisibility(R.id.wishImage, View.VISIBLE);
            setOnClickProphecyListener(context, appWidgetId, updateViews, R.id.wishImage, countdown.className);
        } else
            updateViews.setViewVisibility(R.id.wishImage, View.GONE);

        // The array holds one image per decimal digit of the day count, most significant first.
        int[] digitIds = getDigitsToDisplayExt(countdown, statsIds);

        // The three branches follow the digit count from getDigitsToDisplayExt; leading digit
        // views are hidden instead of showing zeros. Both are shown first, as a host reapplies an update
        // to the views of the same layout, where an earlier update may have hidden them.
        updateViews.setViewVisibility(R.id.day_dig_00, View.VISIBLE);
        updateViews.setViewVisibility(R.id.day_dig_0, View.VISIBLE);
        if (digitIds.length == 3) {
            updateViews.setImageViewResource(R.id.day_dig_00, digitIds[0]);
            updateViews.setImageViewResource(R.id.day_dig_0, digitIds[1]);
            updateViews.setImageViewResource(R.id.day_dig_1, digitIds[2]);
        } else if (digitIds.length == 2) {
            updateViews.setViewVisibility(R.id.day_dig_00, View.GONE);
            updateViews.setImageViewResource(R.id.day_dig_0, digitIds[0]);
            updateViews.setImageViewResource(R.id.day_dig_1, digitIds[1]);
        } else {
            updateViews.setViewVisibility(R.id.day_dig_00, View.GONE);
            updateViews.setViewVisibility(R.id.day_dig_0, View.GONE);
            updateViews.setImageViewResource(R.id.day_dig_1, digitIds[0]);
        }
        updateViews.setImageViewResource(R.id.wreath, statsIds[0]);
        updateViews.setImageViewResource(R.id.days_to, statsIds[1]);
        return updateViews;
    }

    /**
     * The target is rolled forward the same way as in getFullMessageTimeLeft, so the digits match
     * the toast. Each character of the decimal day count becomes a digit that indexes the skin's
     * row in SkinsSets.mDigits. For example, 42 days gives "42", which gives {mDigits[s][4],
     * mDigits[s][2]}.
     */
    private static int[] getDigitsToDisplayExt(CountDowns countdowns, int[] _statsIds) {
        int[] result;

        int whichSkin = _statsIds[3];

        //Joda time
        DateTime now = new DateTime();
        DateTime target = countdowns.time;

        if (target.isBefore(now))
            target = target.plusYears(1);

        Days days = Days.daysBetween(now, target);

        char[] digitsChars = String.valueOf(days.getDays()).toCharArray();

        // Only lengths 1 to 3 are filled; for any other length the array stays all zeros.
        result = new int[digitsChars.length];
        if (digitsChars.length == 3) {
            result[0] = SkinsSets.mDigits[whichSkin][Integer.parseInt(String.valueOf(digitsChars[0]))];
            result[1] = SkinsSets.mDigits[whichSkin][Integer.parseInt(String.valueOf(digitsChars[1]))];
            result[2] = SkinsSets.mDigits[whichSkin][Integer.parseInt(String.valueOf(digitsChars[2]))];
        } else if (digitsChars.length == 2) {
            result[0] = SkinsSets.mDigits[whichSkin][Integer.parseInt(String.valueOf(digitsChars[0]))];
            result[1] = SkinsSets.mDigits[whichSkin][Integer.parseInt(String.valueOf(digitsChars[1]))];
        } else if (digitsChars.length == 1) {
            result[0] = SkinsSets.mDigits[whichSkin][Integer.parseInt(String.valueOf(digitsChars[0]))];
        }

        return result;
    }

    private static int[] getSpecifiedWreathId(Time time, CountDowns countdown, boolean isAnimated) {

        int hour = time.hour;

        // This reassigns the shared static `set` each time a widget is drawn.
        set = Settings.getInstanceInBlind();
        int whichSkin;
        // Christmas uses the Christmas skin setting; every other countdown uses the New Year skin
        // setting.
        if (countdown == CountDowns.CHRISTMAS)
            whichSkin = set.getChristmasSet();
        else
            whichSkin = set.getNewYearSet();

        int resWreathId;

        int animateIndex;
        // Column 6 of a skin row holds the animated layout and column 7 the static one.
        if (isAnimated)
            animateIndex = 6;
        else
            animateIndex = 7;

        int layoutId = SkinsSets.mSkinsResId[whichSkin][animateIndex];
        // countdown.resTxt is the caption column: 4 for Christmas and 5 for New Year.
        int resTxtId = SkinsSets.mSkinsResId[whichSkin][countdown.resTxt];
        // Hour of day picks the wreath frame: 4-9 gives column 0, 10-15 column 1, 16-19 column 2,
        // and 20-3 column 3.
        if (hour >= WR1 && hour < WR2) {
            resWreathId = SkinsSets.mSkinsResId[whichSkin][0];
        } else if (hour >= WR2 && hour < WR3) {
            resWreathId = SkinsSets.mSkinsResId[whichSkin][1];
        } else if (hour >= WR3 && hour < WR4) {
            resWreathId = SkinsSets.mSkinsResId[whichSkin][2];
        } else {
            resWreathId = SkinsSets.mSkinsResId[whichSkin][3];
        }

        return new int[]{resWreathId, resTxtId, layoutId, whichSkin};
    }

    /**
     * This counts calendar days from start to end: first whole years while more than 12
     * months remain, then whole months, then single days until the start is no longer before the
     * end. The input start is cloned and left unchanged.
     */
    public static long daysBetween(Calendar start, Calendar end) {
        // The clone is the cursor that the three loops move forward; the caller's Calendar is not
        // changed.
        Calendar startDate = (Calendar) start.clone();
        long daysBetween = 0;
        int y1 = startDate.get(Calendar.YEAR);
        int y2 = end.get(Calendar.YEAR);
        int m1 = startDate.get(Calendar.MONTH);
        int m2 = end.get(Calendar.MONTH);
        // add difference in months
        while (((y2 - y1) * 12 + (m2 - m1)) > 12) {
            // if in first month
            if (startDate.get(Calendar.MONTH) == 0
                    && startDate.get(Calendar.DAY_OF_MONTH) == startDate
                    .getActualMinimum(Calendar.DAY_OF_MONTH)) {
                // add all days of the current year
                daysBetween += startDate.getActualMaximum(Calendar.DAY_OF_YEAR);
                // add one year
                startDate.add(Calendar.YEAR, 1);
            } else {
                // Days from the current date to January 1 of the next year. For example, Dec 30 in
                // a 365-day year is day 364, so 365 + 1 - 364 = 2.
                int diff = startDate.getActualMaximum(Calendar.DAY_OF_YEAR) + 1
                        - startDate.get(Calendar.DAY_OF_YEAR);
                startDate.add(Calendar.DAY_OF_YEAR, diff);
                daysBetween += diff;
            }
            y1 = startDate.get(Calendar.YEAR);
        }
        // The month loop stops once one month or less of difference remains, and the day loop
        // counts the rest. For example, Jan 10 to Mar 5 of a common year adds 31 and moves to Feb
        // 10. Then (2 - 1) % 12 = 1 ends the loop, and the day loop adds 23, for 54 in total.
        while (((m2 - m1) % 12) > 1) {
            int day = startDate.get(Calendar.DAY_OF_MONTH);
            daysBetween += startDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            startDate.add(Calendar.MONTH, 1);
            // a day that the next month lacks is cut to its last day: count only the days moved
            daysBetween -= day - startDate.get(Calendar.DAY_OF_MONTH);
            m1 = startDate.get(Calendar.MONTH);
        }
        // Full instants are compared, including time of day, so a leftover part of a day counts as
        // one step. For example, Mar 4 12:00 to Mar 5 08:00 gives 1.
        while (startDate.before(end)) {
            startDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }

        return daysBetween;
    }

    /**
     * The explicit target class routes the tap to that provider's onReceive. The "id:view" data
     * URI makes each intent distinct, because PendingIntent matching ignores extras. Without it,
     * every widget would share request code 0 and one PendingIntent, and FLAG_CANCEL_CURRENT would
     * cancel another widget's tap target.
     */
    static void setOnClickListener(Context context, int appWidgetId, RemoteViews views, int viewId, Class<?> classTarget) {
        final Intent onClickIntent = new Intent(context.getApplicationContext(), classTarget);
        onClickIntent.setAction(ACTION_CLICK);
        onClickIntent.putExtra(EXTRA_CLICK_APPWIDGET_ID, appWidgetId);
        onClickIntent.putExtra(EXTRA_CLICK_VIEW_ID, viewId);
        onClickIntent.setData(Uri.parse(appWidgetId + ":" + viewId));
        final PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(viewId, onClickPendingIntent);
    }

    static void setOnClickProphecyListener(Context context, int appWidgetId, RemoteViews views, int viewId, Class<?> classTarget) {
        final Intent onClickIntent = new Intent(context.getApplicationContext(), classTarget);
        // PROPHECY_CLICK sends this tap to openMainActivity rather than to the sound and animation
        // path.
        onClickIntent.setAction(PROPHECY_CLICK);
        onClickIntent.putExtra(EXTRA_CLICK_APPWIDGET_ID, appWidgetId);
        onClickIntent.putExtra(EXTRA_CLICK_VIEW_ID, viewId);
        onClickIntent.setData(Uri.parse(appWidgetId + ":" + viewId));
        final PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(viewId, onClickPendingIntent);
    }

    /**
     * Each constant fixes its target date once, when the enum class is initialized: midnight local
     * time on Dec 25 of the current year, or on Jan 1 of the next year. Callers roll a passed
     * target forward one year. resTxt is the caption column in SkinsSets.mSkinsResId, and
     * className is the provider that receives taps.
     */
    public static enum CountDowns {
        CHRISTMAS(25), NEW_YEAR(1);

        public DateTime time;
        public int resTxt;
        public Class<? extends BaseSpirit> className;

        CountDowns(int day) {
            // The two constants pass only 25 and 1, so both branches set all three fields.
            switch (day) {
                case 25:
                    time = new DateTime(new DateTime().getYear(), 12, 25, 0, 0, 0, 0);
                    resTxt = 4;
                    className = SpiritOfChristmasWidget.class;
                    break;
                case 1:
                    time = new DateTime(new DateTime().getYear() + 1, 1, 1, 0, 0, 0, 0);
                    resTxt = 5;
                    className = SpiritOfNewYearWidget.class;
                    break;
            }
        }
    }
}
