/*
 * Tests a login to an ircDDB server over UDP on a background thread: it sends "LIN", answers the
 * server's challenge with "SHA" plus a SHA-256 digest, and expects exactly "ACK". Host, port and
 * password arrive as execute parameters 1 to 3. Success sets the static flag allesgoed rather than
 * the returned string. onPostExecute then saves the form's fields to MainActivity.preferences,
 * starts CheckUDPTransmission with them, and shows a toast in every case.
 */
package com.lannebex.ircddbremote;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;

public class initialSetupCheckUDPTransmission extends
		AsyncTask<String, Void, String> {
	TextView tv= null;
	static String ipaddress_status;
	static String ircddbport;
    static String connto;
	static String  state;
	static String  repeaterstr;
	static String repeatertab;
	static String repeater1;
	byte[] repeater = new byte[8];
	byte[] repeater2 = new byte[8];
	byte[] repeater3 = new byte[8];
	byte[] repeater4 = new byte[8];
	static String dongelcall;
    /**
     * Shared with initialSetup_screen.checkConnection; it is cleared at the start of each run and
     * set true only after an exact "ACK" reply.
     */
    static  Boolean allesgoed= false;
   
	
	@Override
	protected String doInBackground(String... params) {
		allesgoed= false;
		
		byte[] buf = new byte[1024];
		DatagramSocket socket = null;
		DatagramPacket inPacket = new DatagramPacket(buf, buf.length);
		
		String ipaddress = params[1];
		String password = params[3];
		try {
			// An empty or non-numeric port ends in the generic catch, "Host is not reachable".
			int port = Integer.parseInt(params[2]);
			socket = new DatagramSocket();
			// A silent server makes receive throw SocketTimeoutException after 2000 ms. That is an
			// IOException, so the attempt ends as "Host is not reachable".
			socket.setSoTimeout(2000);
			InetAddress serverAddr;
		
				// An unresolvable name throws UnknownHostException here. The two status strings
				// are set before any packet is sent, so they keep this attempt's host and port
				// even if the login later fails.
				serverAddr = InetAddress.getByName(ipaddress);
				// interface ip/domain
				ipaddress_status = ipaddress;
				ircddbport = Integer.toString(port);
				String msgconnect = "LIN";
				DatagramPacket outPacket = new DatagramPacket(
						msgconnect.getBytes(), msgconnect.length(), serverAddr,
						port);

			
			socket.send(outPacket);
			socket.receive(inPacket);

				// answer the server's challenge (bytes 3..6) with "SHA" + SHA-256(challenge + password)
				byte[] challenge = new byte[4];
				// getData returns the whole 1024-byte buffer, so a reply shorter than seven bytes
				// leaves these indices reading old buffer contents rather than throwing.
				challenge[0] = inPacket.getData()[3];
				challenge[1] = inPacket.getData()[4];
				challenge[2] = inPacket.getData()[5];
				challenge[3] = inPacket.getData()[6];

				MessageDigest md = MessageDigest.getInstance("SHA-256");
				md.update(challenge);
				// Hashes the first password.length() bytes of the default-charset encoding, which
				// is the whole password when each character encodes to one byte.
				md.update(password.getBytes(), 0, password.length());
				byte[] prefix = "SHA".getBytes();
				byte[] digestBytes = md.digest();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				outputStream.write(prefix);
				outputStream.write(digestBytes);

				// The result is 35 bytes: three for "SHA" plus 32 for the SHA-256 digest.
				byte[] hash = outputStream.toByteArray();

				outPacket = new DatagramPacket(hash, hash.length, serverAddr,
						port);

				socket.send(outPacket);
				socket.receive(inPacket);
				// Only the received bytes form the string, so any reply other than exactly "ACK",
				// even one with trailing bytes, yields "Incorrect password".
				String message2 = new String(inPacket.getData(), 0,
						inPacket.getLength());
				if (!message2.equals("ACK")) {
					if (socket != null) {
						socket.close();
					}
					return "Incorrect password";
				}else {
					allesgoed= true;
				}

		} catch (SocketException e) {
			e.printStackTrace();
			if (socket != null) {
				socket.close();
			}
			state = "Not linked";
			return "Host is not reachable";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if (socket != null) {
				socket.close();
			}
			return "Host is not reachable";
		} catch (IOException e) {
			// interface not found
			e.printStackTrace();
			if (socket != null) {
				socket.close();
			}
			return "Host is not reachable";

		} catch (Exception e) {
			e.printStackTrace();
			if (socket != null) {
				socket.close();
			}
			return "Host is not reachable";
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return null;

	}

	@Override
	protected void onPreExecute() {
	
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPostExecute(String result) {
		String welkomstring =result;
		if (allesgoed){
			welkomstring="ircDDB server found";
			// Stores what the form fields hold now, which equals the tested values unless they
			// were edited while the task ran.
			SharedPreferences.Editor editor = MainActivity.preferences.edit();
			editor.putString("setting_ip", initialSetup.initialSetup_screen.edittext_ipaddress.getText().toString());
			editor.putString("setting_port", initialSetup.initialSetup_screen.edittext_port.getText().toString());
			editor.putString("setting_pass", initialSetup.initialSetup_screen.edittext_password.getText().toString());
			// apply writes to disk asynchronously but updates the in-memory preferences at once,
			// so the reads below see the new values either way.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
			editor.apply();
			}
			else {
				editor.commit();
			}
			String ipaddress = MainActivity.preferences.getString("setting_ip","123.123.123.123");
			String port = MainActivity.preferences.getString("setting_port","10022");
			String password = MainActivity.preferences.getString("setting_pass","password");
			Log.i("ipadres",ipaddress);
			Log.i("port",port);
			MainActivity.menunietladen=true;
			MainActivity.totalrepeaters = 0;
			new CheckUDPTransmission().execute("nlanla",ipaddress,port,password);
			MainActivity.menunietladen=true;
		}
		// On failure the toast shows doInBackground's message.
		Toast.makeText(favorites_screen.rootView.getContext(), welkomstring,Toast.LENGTH_SHORT).show();		
		
	}
}
