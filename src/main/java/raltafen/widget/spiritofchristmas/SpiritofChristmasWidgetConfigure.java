/*
 * Runs the widget settings screen: a tab host with a global page and two skin lists, sound and
 * animation toggles, a wish dialog, a prophecy dialog and an ad banner keyed by the stored wish.
 * onCreate builds all of this from the shared Settings instance, and the dialogs and
 * ToggleListener write changes back to it. onPause queues every placed Christmas and New Year
 * widget for UpdateService, starts the service and closes the screen.
 */
package raltafen.widget.spiritofchristmas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SpiritofChristmasWidgetConfigure extends TabActivity {

	/**
	 * Tag put on the animation toggle; ToggleListener compares button tags with it to tell the two
	 * toggles apart.
	 */
	private static final String ANIM = "anim";
	private static final String TAG = "PREFERENCES ACTIVITY";
	private Settings set;
	private static final String TAB1 = "Global";
	private static final String TAB2 = "Christmas";
	private static final String TAB3 = "New Year";
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they only need to differ from
	 * each other.
	 */
	private static final int DIALOG_TEXT_ENTRY = 0;

	private static final int DIALOG_SHOW_RESULT = 1;

	protected String currentWish;

	private AdView adView;

	protected View buttonShProph;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences preferences = getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE);
		// Defaults to true, so the intro dialog appears on each launch until its OK button stores
		// false; closing it any other way leaves the flag unchanged.
		boolean firstrun = preferences.getBoolean("firstrun", true);
		setContentView(R.layout.preferences);

		TextView txt = findViewById(R.id.textView2);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

		TextView txt1 = findViewById(R.id.textView3);
		TextView txt2 = findViewById(R.id.makeWish);
		TextView txt3 = findViewById(R.id.showProphecy);

		// The three tab indicators are inflated against the tab widget without being attached, so
		// tabHost.addTab can place them itself.
		View tab1 = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				getTabWidget(), false);

		View tab2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator2,
				getTabWidget(), false);

		View tab3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator3,
				getTabWidget(), false);

		adView = this.findViewById(R.id.adView);

		txt.setTypeface(font);
		txt1.setTypeface(font);
		txt2.setTypeface(font);
		txt3.setTypeface(font);

		AppRater.app_launched(this);

		if (firstrun) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_alert)
					.setMessage(R.string.alert_text)

					.setNeutralButton(R.string.Ok_alert,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									SharedPreferences preferences = getSharedPreferences(
											"PREFERENCE",
											Context.MODE_PRIVATE);
									preferences
											.edit()
											.putBoolean("firstrun", false)
											.commit();
									dialog.cancel();
								}
							}).show();
		}

		final TabHost tabHost = getTabHost();

		tabHost.setup();

		tabHost.addTab(tabHost.newTabSpec(TAB1).setIndicator(tab1)
				.setContent(R.id.tab1));
		// Both seasonal tabs host the same SkinsList activity; the TYPE extra, CHRISTMAS or
		// NEW_YEAR, tells it which skins to list.
		tabHost.addTab(tabHost
				.newTabSpec(TAB2)
				.setIndicator(tab2)
				.setContent(
						new Intent(this, SkinsList.class).putExtra("TYPE",
								"CHRISTMAS")));
		tabHost.addTab(tabHost
				.newTabSpec(TAB3)
				.setIndicator(tab3)
				.setContent(
						new Intent(this, SkinsList.class).putExtra("TYPE",
								"NEW_YEAR")));

		set = Settings.getInstance(getApplicationContext());
		
		buttonShProph = findViewById(R.id.showProphecy);
		buttonShProph.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showProphecy();

			}
		});
		
		// A stored wish supplies the ad keywords and, once Settings reports it is time, makes the
		// prophecy button visible; with no wish the ads use fixed seasonal keywords.
		String wish = set.getLastKnownWish();
		if (wish != null) {
			setKeyWords(wish, adView, set);
			if (set.isTimeToShowProphecy()) {
				buttonShProph.setVisibility(View.VISIBLE);
			}

		} else {
			setKeyWords("christmas new year", adView, set);

		}

		ToggleButton alwaysAnim = findViewById(R.id.toggleButton2);
		alwaysAnim.setChecked(set.isAnimatedAlwaysOn());
		alwaysAnim.setTag(ANIM);

		ToggleButton playSoundOnTap = findViewById(R.id.toggleButton1);
		playSoundOnTap.setChecked(set.isSoundOn());
		playSoundOnTap.setTag("sound");

		
		Button buttonWish = findViewById(R.id.makeWish);
		buttonWish.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				 showDialog(DIALOG_TEXT_ENTRY);
			}
		});

		// Listeners are attached after setChecked, so restoring the saved states does not write
		// them back to Settings.
		ToggleListener toggleListener = new ToggleListener();
		alwaysAnim.setOnCheckedChangeListener(toggleListener);
		playSoundOnTap.setOnCheckedChangeListener(toggleListener);

	}

	

	private void showProphecy() {
		showDialog(DIALOG_SHOW_RESULT);
		

	}

	/**
	 * Splits the wish on single spaces and puts the words in a set, so duplicates collapse: "snow
	 * snow gift" gives {snow, gift}. A double space or an empty wish adds an empty string as a
	 * keyword.
	 */
	private void setKeyWords(String wish, AdView adView, Settings set) {
		AdRequest ads = new AdRequest();

		String[] array = wish.split(" ");
		Set<String> mySet = new HashSet<String>();
		Collections.addAll(mySet, array);

		ads.setKeywords(mySet);

		adView.loadAd(ads);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Queues the ids of both widget kinds, then starts UpdateService; the UPDATE_ALL action
		// makes the service collect the same ids again, so the queue can hold each id twice and
		// each entry is redrawn in turn.
		AppWidgetManager man = AppWidgetManager.getInstance(this);

		UpdateService.requestUpdate(man.getAppWidgetIds(new ComponentName(
				this, SpiritOfChristmasWidget.class)));
		UpdateService.requestUpdate(man.getAppWidgetIds(new ComponentName(
				this, SpiritOfNewYearWidget.class)));

		this.getApplicationContext().startService(
				new Intent(this.getApplicationContext(),
						UpdateService.class).setAction(
						UpdateService.ACTION_UPDATE_ALL));

		// Closing on every pause means the screen is rebuilt from Settings the next time it opens.
		finish();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Managed dialogs are built here once per id and then reused, so the wish and prophecy
		// placed in the result dialog are those read when it was first created.
		switch (id) {
		case DIALOG_TEXT_ENTRY:
			
			final View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.dialog_wishing, null);
			final EditText textToWish = textEntryView.findViewById(R.id.inputWish);
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.type_your_wish))
					.setView(textEntryView)
					.setPositiveButton(getResources().getString(R.string.wish),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									currentWish = textToWish.getText().toString();
									// Stores the wish with the current time in milliseconds; the
									// prophecy button is hidden here, and only a later onCreate
									// can make it visible again.
									set.setLastKnownWish(currentWish);
									set.setInputTime(System.currentTimeMillis());
									setKeyWords(currentWish, adView, set);
									buttonShProph.setVisibility(View.INVISIBLE);
									dialog.cancel();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
									buttonShProph.setVisibility(View.INVISIBLE);
								}
							}).create();
			break;
		case DIALOG_SHOW_RESULT:
			
			final View textRespView = LayoutInflater.from(this).inflate(
					R.layout.dialog_response, null);

			
			final TextView textWish = textRespView.findViewById(R.id.textWish);
			textWish.setText(set.getLastKnownWish());
			
			final TextView textToResp = textRespView.findViewById(R.id.textAnswer);
			textToResp.setText(getProphecyResponse());
			
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.the_prophecy_is_))
					.setView(textRespView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									buttonShProph.setVisibility(View.INVISIBLE);
									// Clearing the wish means the next onCreate falls back to the
									// default keywords and does not make the prophecy button
									// visible.
									set.setLastKnownWish(null);
								}
							}).create();
			break;
		}
		return dialog;
	}

	private String getProphecyResponse() {
		
		 String[] array = 
	                getResources().getStringArray(
	                        R.array.prophecy_array);
		 // Seeded with the current time; nextInt returns an index from 0 to length minus one, for
		 // example 0 to 4 for five entries, and an empty array makes nextInt throw.
		 Random rand = new Random(System.currentTimeMillis());
		 int index = rand.nextInt(array.length);
		return array[index];
	}



	private final class ToggleListener implements OnCheckedChangeListener {

		public void onCheckedChanged(CompoundButton button, boolean on) {

			// The tag is compared ignoring case; any tag other than anim, such as sound, goes to
			// the sound setting.
			if (((String) button.getTag()).equalsIgnoreCase(ANIM)) {
				set.setAnimatedAlwaysOn(on);
			} else {// its sound
				set.setSoundOn(on);
			}
		}
	}

}
