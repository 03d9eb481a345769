/*
 * Robolectric tests of MainActivity's network jobs against RemoteControlServer instances on the
 * loopback address. They cover polling each enabled server's repeaters, refresh, polling again
 * after settings, showing a repeater's link, linking and unlinking, and the no-data guard. Before
 * each test, a server with password secret and two repeaters starts, and the first server slot in
 * preferences is pointed at it. After each test, background work settles before the socket closes.
 * The app's AsyncTasks run on real pool threads while the UI runs on Robolectric's paused main
 * looper, so waitUntil alternates real sleeps with looper idling.
 */
package com.lannebex.ircddbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.RemoteControlServer;

/** The jobs that talk to the server, run in the real activity against the stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	RemoteControlServer server;
	MainActivity activity;
	Spinner radioList;
	TextView label;

	static SharedPreferences.Editor preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/**
	 * Checks the condition every 20 ms of real time, each time idling the main looper by 20 ms of
	 * shadow time so posted results and timers run. It fails after 30 s of real time.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits until the app's AsyncTasks have all ended and the main looper has run what they posted. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A one-element array lets the lambda keep a count between calls.
		int[] quietRounds = {0};
		waitUntil(() -> {
			// The pool must be idle with an empty queue on six checks in a row (about 120 ms).
			// That way a task started by work the looper just ran is not missed between two
			// checks.
			quietRounds[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quietRounds[0] + 1 : 0;
			return quietRounds[0] > 5;
		});
	}

	static int freePort() throws Exception {
		// Binding a UDP socket to port 0 gets a free port from the system. Closing it leaves that
		// port number with no listener.
		try (DatagramSocket socket = new DatagramSocket()) {
			return socket.getLocalPort();
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 makes the server take a free port, read back with getPort.
		server = new RemoteControlServer(0, "secret", "PD0ABC B", "PD0ABC C");
		preferences().putString("setting_ip", "127.0.0.1").putString("setting_port", Integer.toString(server.getPort()))
				.putString("setting_pass", "secret").commit();
	}

	@After
	public void stopServer() throws Exception {
		// Settling first lets tasks still talking to the server end before its socket closes.
		settle();
		server.close();
	}

	void launch() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		radioList = activity.findViewById(R.id.radioList);
		label = activity.findViewById(R.id.favoritesconnto);
		settle();
	}

	@Test
	public void launchListsRepeatersOfEveryServerSwitchedOn() throws Exception {
		try (RemoteControlServer second = new RemoteControlServer(0, "other", "PD1XYZ A") {
			// This one ends its repeater list with a separator byte.
			@Override
			protected byte[] answer(SocketAddress client, byte[] request) throws NoSuchAlgorithmException {
				byte[] reply = super.answer(client, request);
				// Only replies to GCS, the repeater list request, get one extra trailing byte. The
				// app must still list exactly the three repeaters.
				return reply != null && new String(request, 0, 3).equals("GCS") ? Arrays.copyOf(reply, reply.length + 1) : reply;
			}
		}) {
			preferences().putBoolean("secondircddb", true).putString("setting_ip2", "127.0.0.1")
					.putString("setting_port2", Integer.toString(second.getPort())).putString("setting_pass2", "other").commit();
			launch();
			assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof favorites_screen);
			assertEquals("PD0ABC B,PD0ABC C,PD1XYZ A", MainActivityTest.items(radioList));
		}
	}

	@Test
	public void pollToastsEachFailingServer() throws Exception {
		// Three slots fail in different ways. The first has the wrong password, the third a port
		// with no listener, and the fourth a port number that does not fit in an int.
		preferences().putString("setting_pass", "wrong").putBoolean("thirdircddb", true).putString("setting_ip3", "127.0.0.1")
				.putString("setting_port3", Integer.toString(freePort())).putBoolean("fourthircddb", true)
				.putString("setting_ip4", "127.0.0.1").putString("setting_port4", "99999999999").commit();
		launch();
		// No server logs in, so no repeater is listed.
		assertEquals(0, radioList.getCount());
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Incorrect password"));
		assertTrue(ShadowToast.showedToast("Server 127.0.0.1 cannot be reached"));
	}

	@Test
	public void refreshShowsProgressWhilePolling() throws Exception {
		launch();
		// received counts every packet, so a larger count later shows the app polled again.
		int before = server.received();
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		// While the poll runs, the refresh item shows a ProgressBar. It is cleared when polling
		// ends, which the next line waits for.
		assertTrue(MainActivity.menuItem.getActionView() instanceof ProgressBar);
		waitUntil(() -> MainActivity.menuItem.getActionView() == null);
		settle();
		assertTrue(server.received() > before);
		assertEquals("PD0ABC B,PD0ABC C", MainActivityTest.items(radioList));
	}

	@Test
	public void returnFromSettingsPollsAndAppliesScreenSettings() throws Exception {
		launch();
		ShadowActivity shadow = shadowOf(activity);
		int before = server.received();
		preferences().putBoolean("nightmode", true).commit();
		shadow.clickMenuItem(R.id.action_settings);
		// Returning RESULT_OK from settings makes the activity apply the screen settings at once
		// and poll the servers again.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		WindowManager.LayoutParams window = activity.getWindow().getAttributes();
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(0.1F, window.screenBrightness, 0.001F);
		settle();
		assertTrue(server.received() > before);
		assertEquals(2, radioList.getCount());

		preferences().putBoolean("nightmode", false).putBoolean("keepscreenon", true).commit();
		shadow.clickMenuItem(R.id.action_settings);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		window = activity.getWindow().getAttributes();
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// -1 is WindowManager's "no override" brightness, so with night mode off the screen stays
		// on at normal brightness.
		assertEquals(-1F, window.screenBrightness, 0.001F);

		preferences().putBoolean("keepscreenon", false).commit();
		shadow.clickMenuItem(R.id.action_settings);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		// With both switches off, the keep-screen-on flag is cleared.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void choosingRepeaterShowsItsLinkState() throws Exception {
		launch();
		assertEquals("Not linked", label.getText().toString());
		// A repeater with no link shows "Not linked" in red.
		assertEquals(Color.RED, label.getCurrentTextColor());
		// The default choices link the first repeater, PD0ABC B, to DCS001 A. The wait ends once
		// the server has stored that link.
		activity.findViewById(R.id.connectspinner).performClick();
		waitUntil(() -> server.linkOf("PD0ABC B") != null);
		// Selecting the second repeater asks the server for its state, which has no link.
		radioList.setSelection(1);
		settle();
		assertEquals("Not linked", label.getText().toString());
		radioList.setSelection(0);
		settle();
		assertEquals("DCS001 A", label.getText().toString());
		// Back on the first repeater, the state reply carries the linked reflector, shown in
		// green.
		assertEquals(Color.GREEN, label.getCurrentTextColor());
	}

	@Test
	public void connectButtonLinksChosenReflectorWithReconnectByte() throws Exception {
		// The reconnect preference is sent as the first of the 4 reconnect bytes in the LNK
		// request, which the server stores.
		preferences().putString("reconnectItem", "3").commit();
		launch();
		((Spinner) activity.findViewById(R.id.reflectorType)).setSelection(1);
		settle();
		((Spinner) activity.findViewById(R.id.reflectorModule)).setSelection(2);
		activity.findViewById(R.id.connectspinner).performClick();
		settle();
		// Type 1 with module 2 gives REF001 C, as in the favorites tests.
		assertEquals("REF001 C", server.linkOf("PD0ABC B"));
		assertEquals(3, server.reconnectOf("PD0ABC B"));
		assertEquals("REF001 C", label.getText().toString());
	}

	@Test
	public void linkWithoutReplyShowsNotLinked() throws Exception {
		// This server never answers LNK, so the app's link request gets no reply.
		try (RemoteControlServer busy = new RemoteControlServer(0, "secret", "PD0ABC B") {
			@Override
			protected byte[] answer(SocketAddress client, byte[] request) throws NoSuchAlgorithmException {
				return new String(request, 0, 3).equals("LNK") ? null : super.answer(client, request);
			}
		}) {
			preferences().putString("setting_port", Integer.toString(busy.getPort())).commit();
			launch();
			activity.findViewById(R.id.connectspinner).performClick();
			settle();
			// A link with no reply is reported as the server having no free connection.
			assertEquals("Maximum connections reached on server 127.0.0.1", ShadowToast.getTextOfLatestToast());
			assertEquals("Not linked", label.getText().toString());
			assertEquals(Color.RED, label.getCurrentTextColor());
		}
	}

	@Test
	public void typedCallsignIsPaddedAndLinkedButNotTheOwnRepeater() throws Exception {
		launch();
		EditText input = activity.findViewById(R.id.inputManual);
		Spinner suffix = activity.findViewById(R.id.spinnercall);
		// PD0ABC with suffix position 2 (B) spells the selected repeater itself, PD0ABC B.
		input.setText("PD0ABC");
		suffix.setSelection(2);
		int before = server.received();
		activity.findViewById(R.id.connectedittext).performClick();
		settle();
		assertEquals("Input is same as your own repeater!! \nPlease correct!!", ShadowToast.getTextOfLatestToast());
		// The refused link sends no packet at all.
		assertEquals(before, server.received());

		input.setText("PD1XY");
		suffix.setSelection(5);
		activity.findViewById(R.id.connectedittext).performClick();
		settle();
		// PD1XY is padded to 7 characters and suffix position 5 adds G, giving PD1XY  G.
		assertEquals("PD1XY  G", server.linkOf("PD0ABC B"));
		assertEquals("PD1XY  G", label.getText().toString());
	}

	@Test
	public void tappingFavoriteLinksAndDisconnectUnlinks() throws Exception {
		launch();
		ListView favorites = activity.findViewById(R.id.listview1);
		// Position 2 of the default list is REF001 C.
		favorites.performItemClick(null, 2, 2);
		settle();
		assertEquals("REF001 C", server.linkOf("PD0ABC B"));
		assertEquals("REF001 C", label.getText().toString());
		// Position 0, DISCONNECT, sends a link to 8 spaces, which the server treats as unlinked.
		favorites.performItemClick(null, 0, 0);
		settle();
		assertNull(server.linkOf("PD0ABC B"));
		assertEquals("Not linked", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
	}

	@Test
	public void withoutDataConnectionEachActionToastsAndSendsNothing() throws Exception {
		launch();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports the mobile network as disconnected, which the app takes as no data connection.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		int before = server.received();
		ShadowToast.reset();
		// Each of the four actions is refused with a toast: the repeater change, the connect
		// button, the typed callsign and the favorite tap.
		radioList.setSelection(1);
		settle();
		activity.findViewById(R.id.connectspinner).performClick();
		((EditText) activity.findViewById(R.id.inputManual)).setText("PD1XY");
		activity.findViewById(R.id.connectedittext).performClick();
		((ListView) activity.findViewById(R.id.listview1)).performItemClick(null, 1, 1);
		settle();
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.nodataconnection), ShadowToast.getTextOfLatestToast());
		// No packet reaches the server while there is no data connection.
		assertEquals(before, server.received());

		// A device without a mobile radio has no mobile network at all.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		activity.findViewById(R.id.connectspinner).performClick();
		// A missing mobile network also counts as no data connection: one more toast, and still
		// nothing sent.
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals(before, server.received());
	}
}
