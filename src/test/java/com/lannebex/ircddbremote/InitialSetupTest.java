/*
 * Robolectric test of the first-run setup fragment, which the activity opens when no server is
 * saved. Its Test button probes a RemoteControlServer on the loopback address and reports the
 * outcome by toast. Each probe fills the three fields, clicks, then waits in ServerJobsTest.settle
 * for the background tasks and the UI work they post. A successful probe saves the address, port
 * and password to default shared preferences and fills the repeater spinner.
 */
package com.lannebex.ircddbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.RemoteControlServer;

/** The first-run setup screen, run in the real activity against the stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class InitialSetupTest {
	MainActivity activity;

	/**
	 * The port is an Object so a test can pass either a number or an empty string, both shown
	 * through String.valueOf.
	 */
	void test(String ip, Object port, String password) throws Exception {
		((EditText) activity.findViewById(R.id.editipaddress)).setText(ip);
		((EditText) activity.findViewById(R.id.editport)).setText(String.valueOf(port));
		((EditText) activity.findViewById(R.id.editpassword)).setText(password);
		activity.findViewById(R.id.buttontest).performClick();
		ServerJobsTest.settle();
	}

	@Test
	public void setupScreenTestsAndSavesTheServer() throws Exception {
		try (RemoteControlServer server = new RemoteControlServer(0, "secret", "PD0ABC B", "PD0ABC C")) {
			activity = Robolectric.setupActivity(MainActivity.class);
			assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof initialSetup.initialSetup_screen);

			test("127.0.0.1", server.getPort(), "wrong");
			assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
			// An empty port is reported the same way as an unreachable host.
			test("127.0.0.1", "", "secret");
			assertEquals("Host is not reachable", ShadowToast.getTextOfLatestToast());
			// freePort returns a port that had no listener, so nothing answers there.
			test("127.0.0.1", ServerJobsTest.freePort(), "secret");
			assertEquals("Host is not reachable", ShadowToast.getTextOfLatestToast());

			test("127.0.0.1", server.getPort(), "secret");
			// Only this probe matches the server's address, port and password, so only this one
			// saves the settings checked below.
			assertEquals("ircDDB server found", ShadowToast.getTextOfLatestToast());
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			assertEquals("127.0.0.1", preferences.getString("setting_ip", null));
			assertEquals(Integer.toString(server.getPort()), preferences.getString("setting_port", null));
			assertEquals("secret", preferences.getString("setting_pass", null));
			assertEquals("PD0ABC B,PD0ABC C", MainActivityTest.items(activity.findViewById(R.id.radioList)));
			// A second successful Test polls again from the first slot: each repeater is listed once.
			test("127.0.0.1", server.getPort(), "secret");
			assertEquals("PD0ABC B,PD0ABC C", MainActivityTest.items(activity.findViewById(R.id.radioList)));

			// Robolectric's shadow turns onBackPressed into finish(); this is what Back does here.
			assertTrue(activity.getFragmentManager().popBackStackImmediate());
			// Going back from setup shows the favorites fragment in the container.
			assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof favorites_screen);
		}
	}
}
