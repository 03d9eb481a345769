/*
 * Shows the connection setup form and tests the entered settings. onCreateView inflates the
 * layout, fills the address, port and password fields from MainActivity.preferences, and wires the
 * Test button to checkConnection, which passes the typed values to an
 * initialSetupCheckUDPTransmission task. The widgets are kept in static fields because that task's
 * onPostExecute reads them back to save the settings, so the view must exist before a check
 * finishes.
 */
package com.lannebex.ircddbremote;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class initialSetup {
	public static class initialSetup_screen extends Fragment {
		/**
		 * Static references to the widgets of the most recently created view;
		 * initialSetupCheckUDPTransmission.onPostExecute reads their text when saving.
		 */
		public static EditText edittext_ipaddress;
		public static EditText edittext_port;
		public static EditText edittext_password;
		public static Button testButton;
		@SuppressWarnings("unused")
		public static Button okButton;	
		public static Boolean checkConnection(String host_name, String port_str,
				String pass_str) {
			// Host, port and password go in parameters 1 to 3. The flag is read right after the
			// task is queued, while doInBackground clears and sets it later on its own thread.
			new initialSetupCheckUDPTransmission().execute("geenidee", host_name,
					port_str, pass_str);
			return initialSetupCheckUDPTransmission.allesgoed;

		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// creating view
			View wv = inflater.inflate(R.layout.initialsetupwizard, container,
					false);
			edittext_ipaddress = (EditText) wv.findViewById(R.id.editipaddress);
			edittext_port = (EditText) wv.findViewById(R.id.editport);
			edittext_password = (EditText) wv.findViewById(R.id.editpassword);
			testButton = (Button) wv.findViewById(R.id.buttontest);
			// These defaults apply until a successful check stores values under the same keys.
			String ipaddress = MainActivity.preferences.getString("setting_ip",
					"123.123.123.123");
			String port = MainActivity.preferences.getString("setting_port",
					"10022");
			String password = MainActivity.preferences.getString("setting_pass",
					"password");
			edittext_ipaddress.setText(ipaddress);
			edittext_port.setText(port);
			edittext_password.setText(password);
			testButton.setText("Test");
			testButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("ipadres", edittext_ipaddress.getText().toString());
					Log.i("port", edittext_port.getText().toString());
					checkConnection(edittext_ipaddress.getText().toString(),
							edittext_port.getText().toString(), edittext_password.getText().toString());
				}
			});

			return wv;
		}



	}

}
