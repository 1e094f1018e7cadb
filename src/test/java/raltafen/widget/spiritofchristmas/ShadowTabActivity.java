package raltafen.widget.spiritofchristmas;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Replaces Robolectric's own shadow of TabActivity, whose getTabHost() hands out a new TabHost
 * instead of the layout's, so that TabActivity's real code runs.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
