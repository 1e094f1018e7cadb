/*
 * Opens the skin list with the Intent of the settings screen's Christmas tab and checks the third
 * skin. It then follows that choice through the stored preference and an UpdateService run to the
 * drawn widgets. The New Year widget must keep the first skin's images throughout.
 */
package raltafen.widget.spiritofchristmas;

import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SkinsListTest extends AppTestBase {

    private RadioButton radio(ListView rows, int row) {
        return (RadioButton) rows.getChildAt(row).findViewById(R.id.radioButtonRow1);
    }

    @Test
    public void skinCheckedInTheChristmasTabRedrawsOnlyChristmasWidgets() throws Exception {
        int christmas = place(SpiritOfChristmasWidget.class);
        int newYear = place(SpiritOfNewYearWidget.class);
        bind(christmas, newYear);
        ActivityController<SpiritofChristmasWidgetConfigure> screen = openScreen();
        TabHost tabs = ((TabActivity) screen.get()).getTabHost();
        // The list is started with the tab's own Intent, so it edits the same setting the tab
        // does.
        Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("Christmas")).getContentAsIntent();

        ActivityController<SkinsList> list = Robolectric.buildActivity(SkinsList.class, tab).setup();
        ListView rows = list.get().getListView();
        assertEquals(SkinsSets.mSkinsLabel.length, rows.getCount());
        assertTrue(radio(rows, 0).isChecked());
        // Row 2 is the tree skin, so its index, 2, must be stored under "Christmas" once the
        // screens pause.
        radio(rows, 2).performClick();
        list.pause();
        // Cleared after the list pauses, so the service read below is the one sent by the settings
        // screen's pause.
        shadowOf(app).clearStartedServices();
        screen.pause();

        assertEquals(2, prefs().getInt("Christmas", 0));
        runUpdateService(shadowOf(app).getNextStartedService());
        assertShowsDays(christmas, "t", toChristmas(), "tree_ch");
        // The "w" digits and daysto_newyear come from row 0, which shows the New Year skin was
        // left unchanged.
        assertShowsDays(newYear, "w", toNewYear(), "daysto_newyear");
    }
}
