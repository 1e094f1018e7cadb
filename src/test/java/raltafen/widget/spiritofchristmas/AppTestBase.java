package raltafen.widget.spiritofchristmas;

import android.app.Application;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Queue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: a fresh app state, the settings screen, placed widgets and what they show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    static final long HOUR = 3600 * 1000L;

    Application app;

    @Before
    public void freshProcess() throws Exception {
        // The app keeps its state in statics, which live on between tests as they would in one process.
        app = RuntimeEnvironment.getApplication();
        // Fields are found by name as strings, so renaming one of them makes every test fail here
        // with NoSuchFieldException.
        setStatic(Settings.class, "_instance", null);
        setStatic(BaseSpirit.class, "set", null);
        BaseSpirit.mSoundPlayer = null;
        UpdateService.isAnimated = false;
        setStatic(UpdateService.class, "sThreadRunning", false);
        ((Queue<?>) field(UpdateService.class, "sAppWidgetIds").get(null)).clear();
    }

    /**
     * getDeclaredField sees only fields declared on owner itself, not inherited ones;
     * setAccessible lets private fields be read and written.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // The instance argument is null because these fields are static.
        field(owner, name).set(null, value);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Stores a wish made the given time ago, as the wish dialog does. */
    void wishMade(String wish, long ago) {
        Settings.getInstance(app).setLastKnownWish(wish);
        // The time is stored as now minus ago, so 2 * HOUR places the wish two hours back.
        Settings.getInstance(app).setInputTime(System.currentTimeMillis() - ago);
    }

    ActivityController<SpiritofChristmasWidgetConfigure> openScreen() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, as a launch from the home
        // screen does.
        return Robolectric.buildActivity(SpiritofChristmasWidgetConfigure.class, launcher).setup();
    }

    ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Places a widget as a home screen does: its provider's onUpdate draws it. */
    int place(Class<? extends BaseSpirit> provider) {
        return widgets().createWidget(provider, R.layout.app_widget_static);
    }

    /** Binds placed widgets to their providers; the host then draws them anew on their next update. */
    void bind(int... ids) {
        for (int id : ids) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            // The provider is the class of the instance the shadow created for this id.
            info.provider = new ComponentName(app, widgets().getAppWidgetProviderFor(id).getClass());
            widgets().putWidgetInfo(id, info);
        }
    }

    View widget(int id) {
        return widgets().getViewFor(id);
    }

    void tap(View view) {
        view.performClick();
        // Runs the work the click posted to the main looper, so its effects are visible when tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int layoutOf(int id) {
        // The tag holds the layout id the widget was inflated from, which tells app_widget_anim
        // from app_widget_static.
        return (Integer) widget(id).getTag(Resources.getSystem().getIdentifier("widget_frame", "id", "android"));
    }

    int drawable(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    int shownImage(View widget, int viewId) {
        return shadowOf(((ImageView) widget.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Time from now to midnight of the date, a year later once it has passed. */
    static Duration timeTo(int yearsAhead, int month, int day) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime target = LocalDate.of(now.getYear() + yearsAhead, month, day).atStartOfDay();
        // The times are local time. toNewYear asks for January 1 of next year, so it is always
        // ahead; on December 26, toChristmas gives next year's Christmas.
        return Duration.between(now, target.isBefore(now) ? target.plusYears(1) : target);
    }

    static Duration toChristmas() {
        return timeTo(0, 12, 25);
    }

    static Duration toNewYear() {
        return timeTo(1, 1, 1);
    }

    /** Checks the day count shown as the skin's digit images, and the "days to" image. */
    void assertShowsDays(int id, String digitPrefix, Duration left, String daysTo) {
        // Digits are right-aligned in the three views. For example, a count of 45 checks day_dig_0
        // and day_dig_1 and leaves day_dig_00 unchecked.
        String digits = String.valueOf(left.toDays());
        int[] views = {R.id.day_dig_00, R.id.day_dig_0, R.id.day_dig_1};
        for (int i = 0; i < digits.length(); i++) {
            assertEquals(drawable(digitPrefix + digits.charAt(i)),
                    shownImage(widget(id), views[views.length - digits.length() + i]));
        }
        assertEquals(drawable(daysTo), shownImage(widget(id), R.id.days_to));
    }

    /** Runs UpdateService with the Intent it was started with, and waits for its worker to arm the next run. */
    ShadowAlarmManager.ScheduledAlarm runUpdateService(Intent started) throws InterruptedException {
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The worker thread arms the alarm. This waits up to 500 × 10 ms = 5 s for it; get, unlike
        // peek, removes the alarm, so the next call waits for a fresh one. The result is null if
        // none came.
        for (int i = 0; i < 500 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
        }
        return alarms.getNextScheduledAlarm();
    }
}
