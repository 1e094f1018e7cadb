/*
 * Places widgets with the AppTestBase helpers and checks what they draw. The checks cover day
 * digits and images per skin, digit visibility around Christmas, the tap animation with its bell,
 * the wish icon, and UpdateService's redraw and next alarm. Tests that depend on time move
 * Joda-Time's clock through DateTimeUtils and restore the system clock in finally, so later tests
 * see real time.
 */
package raltafen.widget.spiritofchristmas;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTestBase {

    @Test
    public void placedWidgetsShowTheDaysToTheirDate() {
        int christmas = place(SpiritOfChristmasWidget.class);
        int newYear = place(SpiritOfNewYearWidget.class);

        assertShowsDays(christmas, "w", toChristmas(), "daysto_christmas");
        assertShowsDays(newYear, "w", toNewYear(), "daysto_newyear");
    }

    @Test
    public void digitsHiddenForAOneDigitCountShowAgainWhenTheCountGrows() throws Exception {
        DateTime christmas = BaseSpirit.CountDowns.CHRISTMAS.time;
        try {
            // Twelve hours before Christmas the count has one digit, so day_dig_0 must be hidden.
            DateTimeUtils.setCurrentMillisFixed(christmas.minusHours(12).getMillis());
            int id = place(SpiritOfChristmasWidget.class);
            bind(id);
            // The Intent that placing the widget started is kept and replayed, so both runs take
            // the same start path.
            Intent started = shadowOf(app).getNextStartedService();
            runUpdateService(started);
            assertEquals(View.GONE, widget(id).findViewById(R.id.day_dig_0).getVisibility());

            // One hour past Christmas the count has more digits, so both hidden digit views must
            // show again.
            DateTimeUtils.setCurrentMillisFixed(christmas.plusHours(1).getMillis());
            runUpdateService(started);
            assertEquals(View.VISIBLE, widget(id).findViewById(R.id.day_dig_00).getVisibility());
            assertEquals(View.VISIBLE, widget(id).findViewById(R.id.day_dig_0).getVisibility());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void tapWithSoundOnAnimatesPlaysABellAndReturnsToStaticWhenItEnds() {
        // Every media source reports a length of 500 ms, so the bell ends within the one-second
        // idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        int id = place(SpiritOfNewYearWidget.class);

        tap(widget(id).findViewById(R.id.snow_layer));

        assertEquals(R.layout.app_widget_anim, layoutOf(id));
        assertTrue(UpdateService.isAnimated);
        assertTrue(shadowOf(BaseSpirit.mSoundPlayer).isReallyPlaying());
        // Running the main looper a second past the 500 ms end lets completion return the widget
        // to the static layout and clear isAnimated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.layout.app_widget_static, layoutOf(id));
        assertFalse(UpdateService.isAnimated);

        // Keeps the finished player, since the next tap must release it, leaving it in the END
        // state.
        MediaPlayer finished = BaseSpirit.mSoundPlayer;
        tap(widget(id).findViewById(R.id.snow_layer));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
    }

    @Test
    public void wishIconShowsAnHourAfterAWishAndItsTapOpensTheSettingsScreen() {
        int noWish = place(SpiritOfChristmasWidget.class);
        assertEquals(View.GONE, widget(noWish).findViewById(R.id.wishImage).getVisibility());

        wishMade("snow", 2 * HOUR);
        // The widget is placed after the wish is stored, so its first drawing reads that wish.
        View icon = widget(place(SpiritOfChristmasWidget.class)).findViewById(R.id.wishImage);
        assertEquals(View.VISIBLE, icon.getVisibility());
        tap(icon);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SpiritofChristmasWidgetConfigure.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void updateServiceRedrawsBothKindsAndArmsItsNextRunEvenAfterAnUnboundId() throws Exception {
        int christmas = place(SpiritOfChristmasWidget.class);
        int newYear = place(SpiritOfNewYearWidget.class);
        bind(christmas, newYear);
        Intent started = shadowOf(app).getNextStartedService();
        // Index 2 is the tree skin and index 4 the snowman, matching the "t" and "sm" digit
        // prefixes checked below.
        Settings.getInstance(app).setChristmasSet(2);
        Settings.getInstance(app).setNewYearSet(4);

        ShadowAlarmManager.ScheduledAlarm next = runUpdateService(started);

        assertShowsDays(christmas, "t", toChristmas(), "tree_ch");
        assertShowsDays(newYear, "sm", toNewYear(), "newyear_snowman");
        assertNotNull(next);
        long in = next.triggerAtTime - System.currentTimeMillis();
        // The next run is armed 30 seconds ahead; the lower bound allows for time spent between
        // arming and this read.
        assertTrue(in > 25000 && in <= 30000);
        assertEquals(UpdateService.ACTION_UPDATE_ALL, shadowOf(next.operation).getSavedIntent().getAction());

        // The sum plus 100 matches no placed id, so the service meets an unbound id and must still
        // arm its next run.
        UpdateService.requestUpdate(new int[]{christmas + newYear + 100});
        assertNotNull(runUpdateService(started));
    }
}
