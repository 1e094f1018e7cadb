/*
 * Drives the settings activity through the AppTestBase helpers and checks what each control leaves
 * behind. The checked results are stored preferences, dialogs, toasts, widget layouts and the
 * service Intent sent on pause. Results are read back from the default preferences, the
 * "PREFERENCE" file, or Robolectric's records of dialogs, toasts and started services.
 */
package raltafen.widget.spiritofchristmas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreenTest extends AppTestBase {

    /**
     * Builds the text the tapped widget is expected to toast, from whole days plus the hour and
     * minute parts. For example, 3 days, 4 hours and 5 minutes gives "3 days 4 hours and 5
     * minutes".
     */
    private static String left(Duration time) {
        return time.toDays() + " days " + time.toHoursPart() + " hours and " + time.toMinutesPart() + " minutes";
    }

    /**
     * Robolectric keeps the last dialog shown until ShadowAlertDialog.reset(), so null means no
     * dialog appeared since the last reset.
     */
    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void opensFromTheLauncherAndItsFirstRunNoticeStopsOnceConfirmed() {
        openScreen();
        assertEquals(app.getString(R.string.title_alert), shadowOf(latestDialog()).getTitle().toString());
        // The default of true passed to getBoolean makes the assertion fail unless the neutral
        // button actually wrote firstrun as false.
        tap(latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("firstrun", true));

        // Without this reset the first notice would still be the latest dialog, so the null check
        // would prove nothing about the second launch.
        ShadowAlertDialog.reset();
        openScreen();
        assertNull(latestDialog());
    }

    @Test
    public void ratingPromptComesAfterFiveLaunchesAndNoStopsIt() {
        // Marks the first-run notice as done, so the rating prompt is the only dialog these
        // launches can show.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
        // Launches 1 to 4 stay below the threshold; launch 5, after the loop, reaches it and
        // prompts.
        for (int launch = 1; launch < 5; launch++) {
            openScreen();
            assertNull(latestDialog());
        }
        openScreen();
        assertEquals(app.getString(R.string.title_rate), shadowOf(latestDialog()).getTitle().toString());
        tap(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        ShadowAlertDialog.reset();
        // Six more launches would each have prompted if No had not set the stop flag.
        for (int launch = 0; launch < 6; launch++) {
            openScreen();
        }
        assertNull(latestDialog());
    }

    @Test
    public void soundToggleIsStoredAndThenATapOnlyShowsTheTimeLeft() {
        openScreen().get().findViewById(R.id.toggleButton1).performClick();
        assertFalse(prefs().getBoolean("sound", true));
        int id = place(SpiritOfChristmasWidget.class);

        // Time left is read on both sides of the tap, because a minute may turn in between; the
        // toast must match one of the two readings.
        String before = left(toChristmas());
        tap(widget(id));
        String after = left(toChristmas());

        // With sound switched off, the tap must create no player at all.
        assertNull(BaseSpirit.mSoundPlayer);
        assertEquals(R.layout.app_widget_static, layoutOf(id));
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void alwaysAnimatingToggleIsStoredAndWidgetsAreDrawnAnimated() {
        openScreen().get().findViewById(R.id.toggleButton2).performClick();
        assertTrue(prefs().getBoolean("AnimAlways", false));
        assertEquals(R.layout.app_widget_anim, layoutOf(place(SpiritOfNewYearWidget.class)));
    }

    @Test
    public void aWishIsStoredWithItsTimeAndHidesTheProphecyButton() {
        wishMade("old wish", 2 * HOUR);
        SpiritofChristmasWidgetConfigure screen = openScreen().get();
        View prophecy = screen.findViewById(R.id.showProphecy);
        // The two-hour-old wish is what makes the prophecy button visible before a new wish is
        // made.
        assertEquals(View.VISIBLE, prophecy.getVisibility());

        screen.findViewById(R.id.makeWish).performClick();
        ((EditText) latestDialog().findViewById(R.id.inputWish)).setText("a white christmas");
        tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("a white christmas", prefs().getString("wish", null));
        // A stored time within five seconds of now shows the wish time was set on confirming, not
        // kept from the old wish.
        assertTrue(System.currentTimeMillis() - prefs().getLong("time", 0) < 5000);
        assertNotEquals(View.VISIBLE, prophecy.getVisibility());
    }

    @Test
    public void prophecyShowsAnHourAfterAWishAndOkClearsTheWish() {
        // Ten minutes is under the hour, so the button stays hidden; the two-hour wish below
        // passes it.
        wishMade("snow", 10 * 60 * 1000L);
        assertNotEquals(View.VISIBLE, openScreen().get().findViewById(R.id.showProphecy).getVisibility());

        wishMade("snow", 2 * HOUR);
        SpiritofChristmasWidgetConfigure screen = openScreen().get();
        screen.findViewById(R.id.showProphecy).performClick();
        assertEquals("snow", ((TextView) latestDialog().findViewById(R.id.textWish)).getText().toString());
        String answer = ((TextView) latestDialog().findViewById(R.id.textAnswer)).getText().toString();
        // Only membership in prophecy_array is checked, whichever entry the screen picked.
        assertTrue(answer, Arrays.asList(app.getResources().getStringArray(R.array.prophecy_array)).contains(answer));

        tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(prefs().getString("wish", null));
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.showProphecy).getVisibility());
    }

    @Test
    public void leavingTheScreenRefreshesTheWidgetsAndFinishes() {
        ActivityController<SpiritofChristmasWidgetConfigure> screen = openScreen();
        // Drops the services started during setup, so the next one read is the one sent by pause.
        shadowOf(app).clearStartedServices();
        screen.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.ACTION_UPDATE_ALL, started.getAction());
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }
}
