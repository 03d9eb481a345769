package com.lannebex.ircddbremote;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the server, reconnect and screen settings in R.xml.preferences. MainActivity starts it for
 * a result and polls the servers again when it returns.
 */
public class UserSettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
