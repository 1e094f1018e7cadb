/*
 * Keeps a launch counter and a stop flag in a private preferences file of its own. Each call to
 * app_launched raises the counter and, once it reaches the threshold, shows a three-button dialog.
 * The Rate and No listeners set the stop flag, and the middle listener zeroes the counter, so the
 * next call's checks follow from what the user pressed.
 */
package raltafen.widget.spiritofchristmas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of the settings screen and, from LAUNCHES_UNTIL_PROMPT on, asks the user to
 * rate the app until they rate it or decline.
 */
public class AppRater {

    /**
     * File name passed to getSharedPreferences, so these keys live apart from the app's default
     * preferences.
     */
    private static final String PREFS = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    /**
     * The counter is raised before the check, so calls 1 to 4 store 1 to 4 and return, and call 5
     * stores 5 and prompts. A dialog dismissed with no button leaves the count at 5 or more, so
     * every later call prompts again.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // After Rate or No the method returns here before the counter is read or written, so
        // counting stops for good.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
            return;

        int launchCount = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        // The raised count is written before the threshold check, so it is kept whether or not the
        // dialog appears.
        prefs.edit().putInt(LAUNCH_COUNT, launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT)
            return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.title_rate)
                .setMessage(R.string.text_rate)
                .setPositiveButton(R.string.Rate_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page opened is the one for the running package, taken from the
                        // Context rather than written in.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                // Later starts the count again, so the prompt comes back after as many launches.
                .setNeutralButton(R.string.Late_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(LAUNCH_COUNT, 0).commit();
                    }
                })
                .setNegativeButton(R.string.No_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flag as Rate, so rating and declining both end the prompts; the
                        // counter keeps its last value but is never read again.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
