/*
 * Robolectric tests that drive MainActivity's favorites screen. Long presses on the two connect
 * buttons append entries, a long press on a row asks before deleting, and dragging by a row's icon
 * reorders. Each check compares the ListView with favorites2.txt as favorites_screen reads it
 * back. Calling launch again starts a new activity, so anything seen after it must have been
 * persisted. Gestures are raw MotionEvents sent to the decor view, and frames moves the shadow
 * clock and runs the main looper so long-press timeouts and list animations fire.
 */
package com.lannebex.ircddbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.DataOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Editing the favorites list, its file, and the reflector spinners' memory, in the real activity. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	MainActivity activity;
	ListView favorites;

	/** Starts the app with no server set and goes back from its setup screen, as Back does. */
	void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// With no server saved, the activity opens the first-run setup fragment. Popping it leaves
		// the favorites fragment in the container.
		activity.getFragmentManager().popBackStackImmediate();
		favorites = activity.findViewById(R.id.listview1);
	}

	/** Runs the main looper while the clock moves on, so the list's self-posting animations end. */
	static void frames(int count) {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// Each frame advances the clock 4 ms and runs at most 20 ready tasks. A view that reposts
		// itself every frame therefore can't keep the loop spinning. For example, 250 frames cover
		// 1 second.
		for (int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(4));
			for (int task = 0; task < 20 && !looper.isIdle(); task++) {
				looper.runOneTask();
			}
		}
	}

	/** The list now and as favorites2.txt holds it. */
	void assertSaved(String expected) {
		// Idling 100 ms lets work the last action posted run before the list and file are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(expected, MainActivityTest.items(favorites));
		// Fills the static temparrayread from the file, which is then joined with commas to match
		// items' format.
		favorites_screen.readFileFromInternalStorage(activity);
		assertEquals(expected, String.join(",", favorites_screen.temparrayread));
	}

	void select(int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void longPressOnConnectButtonSavesChosenReflector() {
		launch();
		// Type 1 is REF and module 2 is C. The number keeps its first entry, 001, so the saved
		// name is REF001 C. It is appended even though the default list already holds it.
		select(R.id.reflectorType, 1);
		select(R.id.reflectorModule, 2);
		activity.findViewById(R.id.connectspinner).performLongClick();
		assertSaved("DISCONNECT,DCS007 B,REF001 C,REF001 C");
	}

	@Test
	public void longPressOnTypedCallsignSavesItPadded() {
		launch();
		EditText input = activity.findViewById(R.id.inputManual);
		View save = activity.findViewById(R.id.connectedittext);
		input.setText("AB1CD");
		// With the suffix spinner at its first position, the callsign is padded with spaces to 8
		// characters: "AB1CD   ".
		save.performLongClick();
		select(R.id.spinnercall, 2);
		save.performLongClick();
		// An empty callsign is not saved, as the expected list ends with the two entries above.
		input.setText("");
		save.performLongClick();
		assertSaved("DISCONNECT,DCS007 B,REF001 C,AB1CD   ,AB1CD  B");
	}

	/** Where the view's centre is in the window, as x and y. */
	float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// getLocationInWindow gives the top-left corner in the same window coordinates the decor
		// view dispatches touches in.
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	void touch(int action, long down, float x, float y) {
		// Every event of one gesture carries the same down time. The event time is the shadow
		// clock, which frames advances.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void longPress(int position) {
		// Pressing the row layout rather than the icon makes this a long press instead of a drag.
		float[] at = centre(favorites.getChildAt(position).findViewById(R.id.favorites_rowlayout));
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, at[0], at[1]);
		// 250 frames of 4 ms hold the finger down for 1 second, well past the long-press timeout,
		// before the up event.
		frames(250);
		touch(MotionEvent.ACTION_UP, down, at[0], at[1]);
	}

	@Test
	public void longPressOnFavoriteAsksBeforeDeleting() {
		launch();
		longPress(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling leaves the list and the file unchanged.
		assertSaved("DISCONNECT,DCS007 B,REF001 C");

		longPress(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming removes position 1, DCS007 B.
		assertSaved("DISCONNECT,REF001 C");

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Position 0, DISCONNECT, opens no dialog, so the latest dialog is still the earlier one.
		longPress(0);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertSaved("DISCONNECT,REF001 C");
	}

	@Test
	public void draggingByTheIconMovesTheEntry() {
		launch();
		// Lets the list lay out and its first animations end, so the rows have positions and
		// heights.
		frames(10);
		float[] at = centre(favorites.getChildAt(0).findViewById(R.id.icon));
		// The target is two row heights plus 20 pixels below the first icon. The dragged
		// DISCONNECT passes both other rows and lands last.
		float to = at[1] + 2 * favorites.getChildAt(0).getHeight() + 20;
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, at[0], at[1]);
		// Twenty moves with 4 frames between each give the list a gradual drag it can follow.
		for (int step = 1; step <= 20; step++) {
			frames(4);
			touch(MotionEvent.ACTION_MOVE, down, at[0], at[1] + (to - at[1]) * step / 20);
		}
		touch(MotionEvent.ACTION_UP, down, at[0], to);
		// 200 frames (800 ms) let the drop animation end and the new order be saved.
		frames(200);
		assertSaved("DCS007 B,REF001 C,DISCONNECT");
	}

	@Test
	public void listSurvivesRestartAndAnEmptyFileGivesDefaults() throws Exception {
		launch();
		// With the default choices (DCS, 001, A), this saves DCS001 A. The relaunch shows it was
		// written to the file.
		activity.findViewById(R.id.connectspinner).performLongClick();
		launch();
		assertEquals("DISCONNECT,DCS007 B,REF001 C,DCS001 A", MainActivityTest.items(favorites));

		// A file holding just the int 0 makes the next launch show the three default entries.
		try (DataOutputStream out = new DataOutputStream(activity.openFileOutput("favorites2.txt", Context.MODE_PRIVATE))) {
			out.writeInt(0);
		}
		launch();
		assertEquals("DISCONNECT,DCS007 B,REF001 C", MainActivityTest.items(favorites));
	}

	@Test
	public void reflectorTypeLoadsItsListsAndChoicesComeBack() {
		launch();
		Spinner number = activity.findViewById(R.id.reflectorNumber);
		Spinner module = activity.findViewById(R.id.reflectorModule);
		// The default type offers 26 modules, while REF narrows numbers and modules to five each.
		assertEquals(26, module.getCount());
		select(R.id.reflectorType, 1);
		assertEquals("001,002,004,012,030", MainActivityTest.items(number));
		assertEquals("A,B,C,D,E", MainActivityTest.items(module));
		select(R.id.reflectorType, 2);
		assertEquals("000,002,005,012,038", MainActivityTest.items(number));
		select(R.id.reflectorNumber, 3);
		select(R.id.reflectorModule, 4);

		// After a relaunch the spinners come back to XRF, position 3 (012) and position 4 (E), so
		// the choices are persisted.
		launch();
		assertEquals("XRF", ((Spinner) activity.findViewById(R.id.reflectorType)).getSelectedItem());
		assertEquals("012", ((Spinner) activity.findViewById(R.id.reflectorNumber)).getSelectedItem());
		assertEquals("E", ((Spinner) activity.findViewById(R.id.reflectorModule)).getSelectedItem());
	}
}
