package com.lannebex.ircddbremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

public class MainActivity extends Activity {

	static SharedPreferences preferences;
	private static final int RESULT_SETTINGS = 1;
	public static MenuItem menuItem;
	public static String selected_ip;
	public static String selected_port;
	public static String selected_password;
	public static boolean menunietladen;
	public static String app_ver;
	public static int totalrepeaters = 0;
	public static boolean totalrepeatersdone = false;
	/**
	 * Capacity 24 covers six servers with up to four reported entries each.
	 */
	public static ObjectVariablesTransmission2[] repobj2 = new ObjectVariablesTransmission2[24];
	public static int slechtzeg = 0;
	public static String connto_global = "not connected";
	public static Boolean callfromfavoritesglobal = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);



		// Must be set before any poll starts, because CheckUDPTransmission reads every server
		// setting through this field.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Boolean no_screen_off = preferences.getBoolean("keepscreenon", false);
		if (no_screen_off == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		Boolean night_modus = preferences.getBoolean("nightmode", false);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Night mode keeps the screen on and sets window brightness to 0.1 of full, whatever the
		// keepscreenon choice is.
		if (night_modus == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			layout.screenBrightness = 0.1F;
			getWindow().setAttributes(layout);
		}

		if (savedInstanceState != null) {
			Log.i("restore", "restore state");
			totalrepeaters = savedInstanceState.getInt("totalrepeaters");

		}

		// The counter restarts at 0 so the poll below fills repobj2 from its first slot.
		totalrepeaters = 0;
		String ip = preferences.getString("setting_ip", "123.123.123.123");
		if ( !ip.equals("123.123.123.123") ) {
			// true makes the poll's onPostExecute leave menuItem alone, since no refresh has set
			// it at startup.
			menunietladen = true;
			totalrepeaters = 0;
			new CheckUDPTransmission().execute("nlanla", "", "", "");
			menunietladen = true;
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		favorites_screen fragment1 = new favorites_screen();
		fragmentTransaction.replace(R.id.container, fragment1);
		fragmentTransaction.commit();

		// Without a server the setup screen covers the favorites screen, which must exist: the
		// setup check toasts through its rootView and the poll after it fills its radioList.
		if (ip.equals("123.123.123.123")) {
			fragmentManager.beginTransaction().add(R.id.container, new initialSetup.initialSetup_screen())
					.addToBackStack(null).commit();
		}


		try {
			app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Log.i("Version Number : ", app_ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String app_ver_preference = preferences.getString("version", "0");
		// The dialog appears only when the stored version name differs from the installed one;
		// storing the new name afterwards keeps it from showing again.
		if (!app_ver_preference.equals(app_ver)) {


			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			// Setting Dialog Title
			alertDialog.setTitle("New in this version");

			// Setting Dialog Message
			alertDialog.setMessage("- Updated reflector list\n- Found bug in Tablets Thanks Alex N0CALL !\n- Small Bugfixes");

			// Setting OK Button
			alertDialog.setNeutralButton("OK", null);

			// Showing Alert Message
			AlertDialog alert11 = alertDialog.create();
			alert11.show();

			SharedPreferences.Editor prefEditor = preferences.edit();
			prefEditor.putString("version", app_ver);
			prefEditor.commit();

		}
	}







	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("restore", "restore");
	}

	@Override
	public void onSaveInstanceState(Bundle savepackedInstanceState) {
		Log.i("savestate", "savestate");

		// Saves the repeater count so it can be read back in onCreate.
		savepackedInstanceState.putInt("totalrepeaters", totalrepeaters);

		super.onSaveInstanceState(savepackedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the settings screen starts a new poll, whatever resultCode is, so
		// changed server settings take effect at once.
		switch (requestCode) {
			case RESULT_SETTINGS:
				Log.i("Komt ", "MainActivity");
				totalrepeaters = 0;
				menunietladen = true;
				new CheckUDPTransmission().execute("", "", "", "");

				Boolean no_screen_off = preferences.getBoolean("keepscreenon", false);

				// The keep-screen flag is applied before night mode, so night mode's addFlags wins
				// when keepscreenon is off.
				if (no_screen_off == true) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				Boolean night_modus = preferences.getBoolean("nightmode", false);
				WindowManager.LayoutParams layout = getWindow().getAttributes();
				if (night_modus == true) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					layout.screenBrightness = 0.1F;
					Log.i("Komt ", "dimm");

				} else {
					Log.i("Komt ", "NIET dimm");
					// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
					layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}
				getWindow().setAttributes(layout);

				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_refresh:
				menuItem = item;

				String ip = preferences.getString("setting_ip", "123.123.123.123");
				// false tells onPostExecute to collapse the progress view set just below, using
				// the menuItem stored above.
				menunietladen = false;
				if (!ip.equals("123.123.123.123") ) {
					menuItem.setActionView(R.layout.progressbar);
					menuItem.expandActionView();
					totalrepeaters = 0;
					new CheckUDPTransmission().execute("nlanla", "", "", "");
				}
				return true;
			case R.id.action_settings:
				Intent i = new Intent(this, UserSettingActivity.class);
				startActivityForResult(i, RESULT_SETTINGS);
				break;
			case R.id.about_settings:
				AboutDialog about1 = new AboutDialog(this);
				about1.setTitle("about this app");
				about1.show();
				break;
			case R.id.help_settings:
				HelpDialog help1 = new HelpDialog(this);
				help1.setTitle("HELP");
				help1.show();
				break;
		}

		return true;
	}
}
