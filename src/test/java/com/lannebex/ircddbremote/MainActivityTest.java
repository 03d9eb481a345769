/*
 * Robolectric tests of MainActivity's startup and menu: the favorites screen with its default
 * spinners and list, a news dialog shown on the first launch only, night mode taken from
 * preferences, the about and help dialogs, and a settings screen offering every preference key the
 * activity reads. items is the helper the other test classes use to turn any adapter view into
 * comma-separated text.
 */
package com.lannebex.ircddbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Joins each adapter item's toString with commas and no leading comma. An empty view gives "".
	 */
	static String items(AdapterView<?> view) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < view.getCount(); i++) {
			text.append(i == 0 ? "" : ",").append(view.getItemAtPosition(i));
		}
		return text.toString();
	}

	@Test
	public void launchShowsFavoritesScreenAndNewsOnce() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// favorites_screen keeps its root view in a static field, which must be attached to the
		// activity's container.
		assertSame(activity.findViewById(R.id.container), favorites_screen.rootView.getParent());
		assertEquals("By XX0DEV version 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
		assertEquals("DCS,REF,XRF", items((Spinner) activity.findViewById(R.id.reflectorType)));
		// Position 4 of the DCS number list is 007, the number in the default DCS007 B favorite.
		assertEquals("007", ((Spinner) activity.findViewById(R.id.reflectorNumber)).getItemAtPosition(4));
		assertEquals("A", ((Spinner) activity.findViewById(R.id.reflectorModule)).getSelectedItem());
		assertEquals("DISCONNECT,DCS007 B,REF001 C", items((ListView) activity.findViewById(R.id.listview1)));
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New in this version", shadowOf(news).getTitle());

		Robolectric.setupActivity(MainActivity.class);
		// The second launch shows no new dialog: the latest one is still the first launch's news.
		assertSame(news, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launchAppliesNightMode() {
		// commit writes synchronously, so the value is set before setupActivity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("nightmode", true).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		WindowManager.LayoutParams window = activity.getWindow().getAttributes();
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Night mode both keeps the screen on and dims the window to brightness 0.1.
		assertEquals(0.1F, window.screenBrightness, 0.001F);
	}

	@Test
	public void aboutAndHelpShowTheirTexts() {
		ShadowActivity activity = shadowOf(Robolectric.setupActivity(MainActivity.class));
		activity.clickMenuItem(R.id.about_settings);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		assertEquals("about this app", shadowOf(about).getTitle());
		assertTrue(((TextView) about.findViewById(R.id.info_text)).getText().toString().startsWith("ircDDB Remote controls"));
		assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().contains("without any warranty"));

		activity.clickMenuItem(R.id.help_settings);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog);
		assertEquals("HELP", shadowOf(help).getTitle());
		assertTrue(((TextView) help.findViewById(R.id.help)).getText().toString().startsWith("Setup: open Settings"));
	}

	@Test
	public void settingsEditEveryKeyTheCodeReads() {
		ShadowActivity activity = shadowOf(Robolectric.setupActivity(MainActivity.class));
		activity.clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
		// The settings screen is started for a result with request code 1.
		assertEquals(1, started.requestCode);
		// Builds the settings activity from the intent MainActivity started, as the system would.
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, started.intent).setup().get();
		String[] keys = {"setting_ip", "setting_port", "setting_pass", "reconnectItem", "keepscreenon", "nightmode",
				"secondircddb", "thirdircddb", "fourthircddb", "fifthircddb", "sixthircddb"};
		for (String key : keys) {
			assertNotNull(key, settings.findPreference(key));
		}
		// Servers 2 to 6 use the same three keys with their number appended. The first server's
		// keys have no suffix.
		for (int server = 2; server <= 6; server++) {
			for (String key : new String[] {"setting_ip", "setting_port", "setting_pass"}) {
				assertNotNull(key + server, settings.findPreference(key + server));
			}
		}
	}
}
