/*
 * Drives a favorites screen for linking a chosen repeater to reflectors or other targets. The
 * favorites list is held in the static temparrayread. readFileFromInternalStorage loads it before
 * the list adapter wraps it, and every add, delete or reorder is written back by schrijven.
 * onCreateView restores the saved spinner positions from MainActivity.preferences and saves each
 * new choice there. Every connect action looks up the selected repeater's address, port and
 * password in MainActivity.repobj2 and passes them to UDPTransmission, but only after
 * CheckInternet reports a live connection.
 */
package com.lannebex.ircddbremote;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class favorites_screen extends Fragment  {
	// Declare Variables
	public static ArrayAdapter<String> adapter;
	/*
	 * Array to read from favorites2.txt is saved here
	 */
	public static ArrayList<String> temparrayread = new ArrayList<>();

	/**
	 * Kept static so the click listeners created in onCreateView can look up their views again
	 * through it instead of capturing locals.
	 */
	static View rootView;
	static String selectedspinner = ""; //Value zonder poort en password
	/**
	 * Both this and selectedspinner are set by the repeater spinner's listener each time a
	 * repeater is picked.
	 */
	static int selectedspinnernumber = 0; //Index spinner


	/**
	 * Stores the list as one int count followed by one writeUTF string per entry, the layout
	 * readFileFromInternalStorage expects. MODE_PRIVATE replaces the whole file each time. An
	 * IOException is only printed, so the file may be left partly written.
	 */
	public static void schrijven(Context c) {
		try {
			FileOutputStream fos = c.openFileOutput("favorites2.txt", Context.MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(fos);
			//Data wègschrijven
			dout.writeInt(temparrayread.size());    // Save line count
			for (String line : temparrayread)       // Save lines
				dout.writeUTF(line);

			dout.flush(); // Flush stream
			dout.close(); // Close stream
			Log.i("Write","write");
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Clears the list first so repeated calls never duplicate entries. The list is then filled in
	 * file order. If the file is missing or stores a count of zero, three default entries are
	 * loaded instead, so the list is never left empty by those two paths.
	 */
	public static void readFileFromInternalStorage(Context c){
		try {
			temparrayread.clear();
			FileInputStream fin = c.openFileInput("favorites2.txt");
			DataInputStream din = new DataInputStream(fin);
			int sz = din.readInt(); // Read line count
			for (int i=0;i<sz;i++) { // Read lines

				String line = din.readUTF();
				temparrayread.add(line);
				Log.i("READ",line);
			}
			// A file written after the user deleted everything still has a zero count, so this
			// brings the defaults back on the next load.
			if (sz==0) { //File was empty - load default entries
				temparrayread.add("DISCONNECT");
				temparrayread.add("DCS007 B");
				temparrayread.add("REF001 C");

			}

			din.close();
		// Close stream
		} catch (FileNotFoundException e) {
			temparrayread.add("DISCONNECT");
			temparrayread.add("DCS007 B");
			temparrayread.add("REF001 C");
			e.printStackTrace();
		}
 catch (IOException e) {
		e.printStackTrace();
	}

	}

	/*
	 * DragListener functions
	 */
	private DragSortListView.DropListener onDrop = //Volgorde wordt gewisseld
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop onto the same position changes nothing, so nothing is written to the
                    // file.
                    if (from != to) {
                        String item = temparrayread.get(from);
                        temparrayread.remove(from);
                        temparrayread.add(to, item);
						adapter.notifyDataSetChanged();
						schrijven(getActivity());
					}
				}

			};

	/**
	 * Returns true when any one of Wi-Fi, mobile or Ethernet reports itself connected.
	 * getNetworkInfo can return null for a type the device lacks, which is why each value is
	 * checked before use.
	 */
	public boolean CheckInternet ()
	{

		ConnectivityManager connec =
				(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		android.net.NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		android.net.NetworkInfo ethernet = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		android.net.NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if ( (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()) || (ethernet != null && ethernet.isConnected())){

			return true;
		} else {

			return false;
		}
	}

	// Create the view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("onCreateView","onCreateView");

		// Every other view lookup in this method and in its listeners depends on this static
		// rootView being set first.
		rootView = inflater.inflate(R.layout.favorites_screen_v1, container, false);
		Log.i("favlog","AUDIO NOW");

		String txt1 = "";
		ArrayList<String> repeaters = new  ArrayList<String>();
		repeaters.clear();

		// Holds the saved repeater spinner position. It is applied further down only if it is
		// still inside the repeater list.
		int subreflectors = MainActivity.preferences.getInt("favoriterepeaterselect",0);
		TextView favoriteslinked = (TextView) rootView.findViewById(R.id.favoritesconnto);
		favoriteslinked.setText(MainActivity.connto_global);

		//Read saved spinner positions
		int reflectorTypeNr = MainActivity.preferences.getInt("type",0);
		int reflectorNumberNr = MainActivity.preferences.getInt("reflectors", 0);
		int reflectorModuleNr = MainActivity.preferences.getInt("subreflectors", 0);
		final Spinner reflectorType;
		final Spinner reflectorNumber;
		final Spinner reflectorModule;
		final Spinner spinnerCall;
		// Locate the spinners
		reflectorType = (Spinner)rootView.findViewById(R.id.reflectorType);
		reflectorNumber = (Spinner)rootView.findViewById(R.id.reflectorNumber);
		reflectorModule = (Spinner)rootView.findViewById(R.id.reflectorModule);
		spinnerCall = (Spinner)rootView.findViewById(R.id.spinnercall);
		// Create an ArrayAdapter using the string array

		ArrayAdapter<CharSequence> spinnercalladapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.spinnercalls, R.layout.rowlayout);
		// Apply the adapter to the spinner
		spinnerCall.setAdapter(spinnercalladapter);
		ArrayAdapter<CharSequence> typeadapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.reflectortype, R.layout.rowlayout);
		// Apply the adapter to the spinner
		reflectorType.setAdapter(typeadapter);
		// Type 0 uses the DCS number list with the subreflectors modules. Types 1 and 2 use their
		// own number lists and share the XRF module list.
		reflectorType.setSelection(reflectorTypeNr, true);
		//Load the reflector part


		if (reflectorTypeNr==0) {

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
					R.array.DCSreflectors, R.layout.rowlayout);
			// Apply the adapter to the spinner
			reflectorNumber.setAdapter(adapter);
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
					R.array.subreflectors, R.layout.rowlayout);
			// Apply the adapter to the spinner
			reflectorModule.setAdapter(adapter2);
		}
		if (reflectorTypeNr==1){
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
					R.array.REFreflectors, R.layout.rowlayout);
			// Apply the adapter to the spinner
			reflectorNumber.setAdapter(adapter);
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
					R.array.XRFsubreflectors, R.layout.rowlayout);
			// Apply the adapter to the spinner
			reflectorModule.setAdapter(adapter2);
		}
		if (reflectorTypeNr==2){
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
					R.array.XRFreflectors, R.layout.rowlayout);
			// Apply the adapter to the spinner
			reflectorNumber.setAdapter(adapter);
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
					R.array.XRFsubreflectors, R.layout.rowlayout);
			// Apply the adapter to the spinner
			reflectorModule.setAdapter(adapter2);
		}
		// If the saved type has no matching branch above, these spinners have no adapter at this
		// point.
		reflectorNumber.setSelection(reflectorNumberNr, true);
		reflectorModule.setSelection(reflectorModuleNr,true);
		TextView version = (TextView) rootView.findViewById(R.id.version);
		version.setText("By XX0DEV version " + MainActivity.app_ver);
		int counter1;
		// Fills the repeater spinner from the first MainActivity.slechtzeg entries of repobj2, in
		// array order. This order lets a spinner position be used directly as a repobj2 index
		// later on. Once the loop ends, counter1 equals slechtzeg.
		for (counter1 =0;counter1 < MainActivity.slechtzeg;counter1++) {
			txt1 = MainActivity.repobj2[counter1].repeater;
			repeaters.add(txt1);
		}
		// Must run before the favorites adapter is built below, so that adapter wraps a list that
		// is already filled.
		readFileFromInternalStorage(getActivity());

		final Spinner radioList = (Spinner) rootView.findViewById(R.id.radioList);
		// Setting list adapter for the spinner
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                (getActivity(), R.layout.spinnerrowlayoutfavorites, repeaters);
		radioList.setAdapter(spinnerArrayAdapter);
		// Each selection saves its position, records the name and index in the static fields, sets
		// MainActivity.callfromfavoritesglobal, and starts a TabCheckUDPTransmission test link for
		// that repeater. This listener is attached before setSelection further down, so restoring
		// the saved repeater also goes through it.
		radioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null && view instanceof TextView) {
					((TextView) view).setTextColor(Color.WHITE);
				}
				SharedPreferences.Editor edit = MainActivity.preferences.edit();
				edit.putInt("favoriterepeaterselect", position);
				edit.apply();
				selectedspinner = parent.getSelectedItem().toString();
				selectedspinnernumber = parent.getSelectedItemPosition();

				// Indexes repobj2 by spinner position. This matches because the spinner list was
				// built from repobj2 in the same order, starting at zero.
				String selected_ip2 = MainActivity.repobj2[parent.getSelectedItemPosition()].ipaddress;
				int port2 = MainActivity.repobj2[parent.getSelectedItemPosition()].port;
				String selected_password2 = MainActivity.repobj2[parent.getSelectedItemPosition()].password;

				MainActivity.callfromfavoritesglobal = true;
				//Do test link
				if (CheckInternet()) {
                    new TabCheckUDPTransmission().execute(selectedspinner, selected_ip2, Integer.toString(port2), selected_password2);
                }
				else {
                    Toast.makeText(rootView.getContext(), R.string.nodataconnection,
                            Toast.LENGTH_SHORT).show();

                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// Uses the saved position only if it is less than the number of repeaters. Example: with 3
		// repeaters, a saved 2 selects index 2, while a saved 3 falls back to index 0.
		if (counter1>subreflectors) {
			radioList.setSelection(subreflectors, true);
		} else {
			radioList.setSelection(0,true);
		}

		// Adapter for the favorites list
		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.favorites_rowlayout,
				R.id.favorites_rowlayout, temparrayread);

		//Spinner handler
		ImageButton connectspinner = (ImageButton) rootView.findViewById(R.id.connectspinner);
		// A long press saves the current spinner combination as a new favorite without connecting.
		// The entry is type text, then number text, then a space, then module text, and it is
		// appended at the end and written to the file.
		connectspinner.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				Spinner reflectorType = (Spinner)rootView.findViewById(R.id.reflectorType);
				Spinner reflectorNumber = (Spinner)rootView.findViewById(R.id.reflectorNumber);
				Spinner reflectorModule = (Spinner)rootView.findViewById(R.id.reflectorModule);
				String selectie = "";

				selectie = reflectorType.getSelectedItem().toString() + reflectorNumber.getSelectedItem().toString() + " " + reflectorModule.getSelectedItem().toString();

				temparrayread.add(selectie);
				adapter.notifyDataSetChanged();
				schrijven(getActivity());
				return true;
			}
		});


		// A short press builds the same type+number+module string and links the selected repeater
		// to it. The repeater details come from a scan of all MainActivity.totalrepeaters entries,
		// and when several names match, the last one wins. If none match, empty strings are sent.
		connectspinner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Spinner reflectorType = (Spinner)rootView.findViewById(R.id.reflectorType);
				Spinner reflectorNumber = (Spinner)rootView.findViewById(R.id.reflectorNumber);
				Spinner reflectorModule = (Spinner)rootView.findViewById(R.id.reflectorModule);
				String selectie = "";
				String selected_ip = "";
				String selected_password = "";
				String tabchoice="";
				String selected_port = "";
				int count;

				selectie = reflectorType.getSelectedItem().toString() + reflectorNumber.getSelectedItem().toString() + " " + reflectorModule.getSelectedItem().toString();

				Log.i("Found",Integer.toString(MainActivity.totalrepeaters));
				for (count =0;count < MainActivity.totalrepeaters;count++) {
					if (MainActivity.repobj2[count].repeater.equals(radioList.getSelectedItem().toString())) {
						selected_ip = MainActivity.repobj2[count].ipaddress;
						selected_port = Integer.toString(MainActivity.repobj2[count].port);
						selected_password = MainActivity.repobj2[count].password;
						tabchoice = MainActivity.repobj2[count].repeater;
						Log.i("Found", selected_ip);
					}
					Log.i("Found", Integer.toString(count + 1));
				}
				Log.i("Found", selected_ip);

				// With no repeaters known, nothing is sent and no message is shown.
				if (MainActivity.totalrepeaters > 0) {
					if (CheckInternet()) {
                        new UDPTransmission().execute(selectie, selected_ip, selected_port, selected_password, tabchoice);
                    }
					else {
                        Toast.makeText(rootView.getContext(), R.string.nodataconnection,
                                Toast.LENGTH_SHORT).show();

                    }
				}
			}
		});

		ImageButton connectedittext = (ImageButton) rootView.findViewById(R.id.connectedittext);
		// Builds a favorite from the manual text field. Inputs of up to 8 characters are padded
		// with spaces to at least 6. Then, if the call spinner is at position 0, two spaces are
		// added; otherwise a space and the chosen item. Example: a 3-character input becomes 6
		// characters, plus two spaces, for 8 in total. Longer inputs are stored as typed, and an
		// empty field adds nothing.
		connectedittext.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String selectie = "";
				int len = 0;
				EditText inputManual = (EditText)rootView.findViewById(R.id.inputManual);
				Spinner spinnerCall = (Spinner)rootView.findViewById(R.id.spinnercall);
				selectie = inputManual.getText().toString();
				len = selectie.length();
				int dav;
				if (len <= 8) {
					for (dav = len; dav < 6; dav++) {
						selectie = selectie + " ";
					}
					if (spinnerCall.getSelectedItemPosition()==0) {
						selectie = selectie + "  ";
					} else {
						selectie = selectie + " " + spinnerCall.getSelectedItem().toString();
					}
				}
				if (len != 0) {
					temparrayread.add(selectie);
					adapter.notifyDataSetChanged();
					schrijven(getActivity());
				}
				return false;
			}

		});


		// Builds the target string the same way as the long press. It refuses to send when the
		// result equals the name of the repeater being controlled. Otherwise it looks up that
		// repeater and sends.
		connectedittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectie = "";
				int len = 0;
				EditText inputManual = (EditText)rootView.findViewById(R.id.inputManual);
				Spinner spinnerCall = (Spinner)rootView.findViewById(R.id.spinnercall);
				Spinner radioList = (Spinner) rootView.findViewById(R.id.radioList);
				selectie = inputManual.getText().toString();
				len = selectie.length();
				int dav;
				if (len <= 8) {
					for (dav = len; dav < 6; dav++) {
						selectie = selectie + " ";
					}
					if (spinnerCall.getSelectedItemPosition()==0) {
						selectie = selectie + "  ";
					} else {
						selectie = selectie + " " + spinnerCall.getSelectedItem().toString();
					}
				}
				if (selectie.equals(String.valueOf(radioList.getSelectedItem()))) {
					Log.i("gelijk", "gelijk");
                    Toast.makeText(rootView.getContext(), "Input is same as your own repeater!! \nPlease correct!!",
                            Toast.LENGTH_SHORT).show();
				} else {
					Log.i("niet gelijk", "niet gelijk");
					String selected_ip = "";
					String selected_password = "";
					String tabchoice="";
					int count;
					// This default port is only used when no repobj2 entry matches the selected
					// repeater name. In that case the address and password stay empty as well.
					int port = 10022;

					Log.i("Found",Integer.toString(MainActivity.slechtzeg));
					for (count =0;count < MainActivity.totalrepeaters;count++) {
						if (MainActivity.repobj2[count].repeater.equals(radioList.getSelectedItem().toString())) {
							selected_ip = MainActivity.repobj2[count].ipaddress;
							port = MainActivity.repobj2[count].port;
							selected_password = MainActivity.repobj2[count].password;
							tabchoice = MainActivity.repobj2[count].repeater;
							Log.i("Found", selected_ip);
						}
						Log.i("Repeatercount", Integer.toString(count + 1));
					}
					String selected_port = Integer.toString(port);
					Log.i("IP to use", selected_ip);
					Log.i("Selectie",selectie);
					Log.i("tabchoice", tabchoice);
					if (CheckInternet()) {
                        new UDPTransmission().execute(selectie, selected_ip, selected_port, selected_password, tabchoice);
                    }
					else {
                        Toast.makeText(rootView.getContext(), R.string.nodataconnection,
                                Toast.LENGTH_SHORT).show();

                    }


				}
			}
		});

		// Turns the displayed text of the spinner white. getChildAt(0) is the view the spinner is
		// currently showing.
		TextView reflectorTypeText = (TextView) reflectorType.getChildAt(0);
		reflectorTypeText.setTextColor(Color.WHITE);
		// A type change saves the position and swaps the number and module adapters to the arrays
		// for that type. Those two spinners then show the new lists instead of their restored
		// selections.
		reflectorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null && view instanceof TextView) {
					((TextView) view).setTextColor(Color.WHITE);
				}
				SharedPreferences.Editor edit = MainActivity.preferences.edit();
				edit.putInt("type", position);
				edit.apply();
				if (position==0){
					ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
							R.array.DCSreflectors, R.layout.rowlayout);
					reflectorNumber.setAdapter(adapter1);
					ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
							R.array.subreflectors, R.layout.rowlayout);
					reflectorModule.setAdapter(adapter2);
				}
				if (position==1){
					ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
							R.array.REFreflectors, R.layout.rowlayout);
					reflectorNumber.setAdapter(adapter1);
					ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
							R.array.XRFsubreflectors, R.layout.rowlayout);
					reflectorModule.setAdapter(adapter2);
				}
				if (position==2){
					ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
							R.array.XRFreflectors, R.layout.rowlayout);
					reflectorNumber.setAdapter(adapter1);
					ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
							R.array.XRFsubreflectors, R.layout.rowlayout);
					reflectorModule.setAdapter(adapter2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});


		TextView reflectorModuleText = (TextView) reflectorModule.getChildAt(0);
		reflectorModuleText.setTextColor(Color.WHITE);
		// Only saves the module position, so it can be restored the next time the view is created.
		reflectorModule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null && view instanceof TextView) {
					((TextView) view).setTextColor(Color.WHITE);
				}
				SharedPreferences.Editor edit = MainActivity.preferences.edit();
				edit.putInt("subreflectors", position);
				edit.apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});


		// Only turns the call spinner's displayed text white. Its position is not saved, so it is
		// not restored when the view is created again.
		spinnerCall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) spinnerCall.getChildAt(0)).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		TextView reflectorNumberText = (TextView) reflectorNumber.getChildAt(0);
		reflectorNumberText.setTextColor(Color.WHITE);
		// Saves the number position under "reflectors". This is the key read at startup for the
		// number spinner.
		reflectorNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null && view instanceof TextView) {
					((TextView) view).setTextColor(Color.WHITE);
				}
				SharedPreferences.Editor edit = MainActivity.preferences.edit();
				edit.putInt("reflectors", position);
				edit.apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Locate the favorites list
		DragSortListView favoritesList = (DragSortListView) rootView.findViewById(R.id.listview1);
		// A long press asks for confirmation before deleting an entry. Entries equal to
		// "DISCONNECT" cannot be deleted this way. The removal and the save to file happen in the
		// YES handler.
		favoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			protected void removeItemFromList(int position) {
				// Copied into a final variable so the dialog callback can use it once the user
				// answers.
				final int deletePosition = position;

				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

				alert.setTitle("Delete");
				alert.setMessage("Do you want delete this item?");
				alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// main code on after clicking yes
						temparrayread.remove(deletePosition);
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
						schrijven(getActivity());
					}
				});
				alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
			}


			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


				if(!(temparrayread.get(position).equals("DISCONNECT"))) {
					removeItemFromList(position);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
					schrijven(getActivity());
				}

				return true;
			}
		});

		// A tap links the selected repeater to the tapped favorite, using the last repobj2 entry
		// whose name matches the repeater spinner. The "DISCONNECT" entry sends eight spaces as
		// the target instead of its own text.
		favoritesList.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = parent.getAdapter().getItem(position);

                    int count = 0;

                    String selected_ip = "";
                    int port = 10022;
                    String selected_password = "";

                    String tabchoice = "";
                    String selectie = item.toString();
                    Log.i("slechzeg", Integer.toString(MainActivity.slechtzeg));

                    Log.i("totalrepeaters", Integer.toString(MainActivity.totalrepeaters));
                    for (count = 0; count < MainActivity.totalrepeaters; count++) {
                        if (MainActivity.repobj2[count].repeater.equals(radioList.getSelectedItem().toString())) {
                            selected_ip = MainActivity.repobj2[count].ipaddress;
                            port = MainActivity.repobj2[count].port;
                            selected_password = MainActivity.repobj2[count].password;
                            tabchoice = MainActivity.repobj2[count].repeater;
                            Log.i("Found IP", selected_ip);
                            Log.i("connect3 - counter", Integer.toString(count));
                            Log.i("connect3 - ip", selected_ip);
                            Log.i("connect3 - port", Integer.toString(port));
                            Log.i("connect3 - selection", selectie);
                            Log.i("connect3 - repeatertab", tabchoice);
                            Log.i("connect3", radioList.getSelectedItem().toString());
                        }
                    }
                    Log.i("connect final - ip", selected_ip);
                    Log.i("connect final - port", Integer.toString(port));
                    Log.i("connect", selectie);
                    Log.i("connect", tabchoice);

                    String selected_port = Integer.toString(port);

                    if (selectie.equals("DISCONNECT")) {
                        if (CheckInternet()) {
                            new UDPTransmission().execute("        ", selected_ip, selected_port, selected_password, tabchoice);
                        } else {
                            Toast.makeText(rootView.getContext(), R.string.nodataconnection,
                                    Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Log.i("Found", selected_ip);
                        if (CheckInternet()) {
                            new UDPTransmission().execute(selectie, selected_ip, selected_port, selected_password, tabchoice);
                        } else {
                            Toast.makeText(rootView.getContext(), R.string.nodataconnection,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }
		);



		// Binds the Adapter to the ListView
		favoritesList.setAdapter(adapter);


		// DragListener options, set for drag and not swipe
		favoritesList.setDropListener(onDrop);
		// Sets up the list for drag-to-reorder only. Dragging starts from the row view with id
		// icon, swipe removal is turned off, and the controller acts as both float view manager
		// and touch listener.
		DragSortController controller = new DragSortController(favoritesList);
		controller.setDragHandleId(R.id.icon);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DRAG);
		favoritesList.setFloatViewManager(controller);
		favoritesList.setOnTouchListener(controller);
		favoritesList.setDragEnabled(true);

		return rootView;
	}

}
