/*
 * Runs a UDP exchange off the UI thread that logs in to a remote server, asks it to link a
 * repeater to a chosen target, then reads back what the repeater is linked to. doInBackground
 * takes five strings in a fixed order (target, host, port, password, repeater) and drives one
 * socket through LIN, SHA, GCS, GRP, LNK, two more GRP requests and LOG. Each send except the last
 * is followed by a receive that may wait up to four seconds. Results go into static fields, mainly
 * connto and state, which onPostExecute reads on the UI thread to set the favorites label and its
 * colour. A non-null return value is an error message shown as a toast; null means the exchange
 * finished without an exception and the password was accepted.
 */
package com.lannebex.ircddbremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;

public class UDPTransmission extends AsyncTask<String, Void, String> {

    TextView tv = null;
    String ipaddress = "localhost";
    /**
     * These static fields are shared by every instance, so each run overwrites the values the
     * previous run left, and other code can read them after the task ends.
     */
    static String port;
    static String password;
    static String dongelcall;
    static String connto;
    static String repeater1;
    static String selection;
    static String repeaterstr;
    static String repeatertab;
    static String ircddbport;
    static String ipaddress_status;
    static String state;
    static SharedPreferences preferences;


    @Override
    protected String doInBackground(String... sText) {

        // One 1024-byte buffer backs every receive packet, so each reply overwrites the start of
        // the previous one while bytes past the latest reply keep older content.
        final byte[] buffer = new byte[1024];
        byte[] repeater = new byte[8];



        selection = sText[0];
        String LINK_MESSAGE1 = "LIN";
        Log.i("STart UDP client", selection);
        String result = null;
        InetAddress serverAddr = null;
        DatagramSocket socket = null;
        DatagramPacket clPacket = new DatagramPacket(buffer, buffer.length);
        String lText;
        ipaddress = sText[1];
        // This parse sits outside the try block, so a non-numeric port, or fewer than five
        // arguments, is not caught by the handlers below.
        final int UDP_SERVER_PORT = Integer.parseInt(sText[2]);
        port = sText[2];
        password = sText[3];
        repeatertab = sText[4];

        Log.i("ip",ipaddress);

        Log.i("ip",ipaddress);
        Log.i("port", port);
        Log.i("selection", selection);
        Log.i("repeatertab", repeatertab);


        try {
            //Create UDP-socket
            socket = new DatagramSocket();
            socket.setSoTimeout(4000); //Wait at most 4 seconds for each reply
            serverAddr = InetAddress.getByName(ipaddress);


            //Prepare UDP packet
            ipaddress_status = ipaddress ;
            ircddbport =  Integer.toString(UDP_SERVER_PORT) ;
            DatagramPacket dp = new DatagramPacket(LINK_MESSAGE1.getBytes(), LINK_MESSAGE1.length(), serverAddr, UDP_SERVER_PORT);
            socket.send(dp);

            //Receive the login challenge
            socket.receive(clPacket);

            //Get the 4 challenge bytes starting at offset 3
            byte[] data_byte = new byte[4];
            // Copies bytes 3 through 6 of the challenge reply; for example, a 7-byte reply yields
            // its last four bytes.
            for (int i = 0; i <= 3; i++) {
                data_byte[i] = clPacket.getData()[i + 3];
            }

            //Hash the challenge bytes together with the password into SHA-256
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data_byte);
            // The digest covers the four challenge bytes followed by the password bytes, so the
            // server must hash them in that same order.
            md.update(password.getBytes(), 0, password.length());
            byte[] prefix = "SHA".getBytes();
            byte[] digestBytes = md.digest();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The response is the 3-byte ASCII tag followed by the 32-byte SHA-256 digest, 35
            // bytes in all.
            outputStream.write(prefix);
            outputStream.write(digestBytes);

            byte[] combined = outputStream.toByteArray();
            //Send SHA response back to the server
            dp = new DatagramPacket(combined,
                    combined.length, serverAddr, UDP_SERVER_PORT);
            socket.send(dp);

            //Receive respons from server: ACK if the password is correct
            socket.receive(clPacket);
            lText = new String(clPacket.getData(), 0, clPacket
                    .getLength());
            // Only an exact three-character ACK continues. Any other reply takes the
            // incorrect-password branch, which leaves state and connto as an earlier run set them.
            if (lText.equals("ACK")) {
                //Password accepted
                //Prepare UDO packet to get the callssign dongle from the server
                String GCS_MESSAGE = "GCS";
                dp = new DatagramPacket(GCS_MESSAGE.getBytes(), GCS_MESSAGE.length(), serverAddr, UDP_SERVER_PORT);
                socket.send(dp);

                // A new packet over the same buffer restores the full 1024-byte capacity, since a
                // receive sets the packet's length to that of the message just read.
                clPacket = new DatagramPacket(buffer, buffer.length);
                socket.receive(clPacket);
                // Get 8 bytes starting at offset 4 from the received message
                for (int i = 4; i <= 11; i++) {
                    // Bytes 4 to 11 of the GCS reply become the 8-character dongle callsign that
                    // is appended to the next GRP request.
                    repeater[i - 4] = clPacket.getData()[i];
                }

                repeater1 = new String(repeater);

                // prepare UDP packet to get the Callssigns into that dongle from the server
                String GRP_MESSAGE = "GRP" + repeater1;
                dp = new DatagramPacket(GRP_MESSAGE.getBytes(), GRP_MESSAGE.length(), serverAddr, UDP_SERVER_PORT);
                socket.send(dp);

                clPacket = new DatagramPacket(buffer, buffer.length);
                socket.receive(clPacket);

                connto = selection;
                // Reads the reconnect setting from MainActivity's preferences. A missing key gives
                // 0, and a non-numeric value throws into the general exception handler.
                int intValue = Integer.parseInt(MainActivity.preferences.getString("reconnectItem", "0"));

                // preapre the reconnection type
                final char c1 = (char) (intValue & 0xff);
                final char c2 = (char) 0;
                final char c3 = (char) 0;
                final char c4 = (char) 0;

                // The link request is LNK, the repeater, four type characters, then the target.
                // For example, repeater ABC, setting 5 and target XYZ give LNK, ABC, char 5, three
                // zero chars, then XYZ.
                String connectstring = "LNK" + repeatertab + c1 + c2 + c3 + c4 + selection;
                Log.i("connectstring", connectstring);

                DatagramPacket lnkPacket = new DatagramPacket(connectstring.getBytes(), connectstring.length(), serverAddr, UDP_SERVER_PORT);
                socket.send(lnkPacket);
                socket.receive(clPacket);
                String lnkrepsonse = new String(clPacket.getData(), 0, clPacket
                        .getLength());
                Log.d("LNK receive:", lnkrepsonse);

                // GRP with the repeater is sent twice, and only the reply to the second request,
                // sent after a one-second pause, is parsed for the link status.
                String finalgrp = "GRP" + repeatertab;
                DatagramPacket grpPacket = new DatagramPacket(finalgrp.getBytes(), finalgrp.length(), serverAddr, UDP_SERVER_PORT);
                socket.send(grpPacket);

                clPacket = new DatagramPacket(buffer, buffer.length);
                socket.receive(clPacket);

                byte[] connto_array = new byte[8];

                byte[] connto2_array = new byte[8];

                // wait 1 second
                try {
                    // An interrupt during the pause only prints a trace, and the exchange carries
                    // on.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // send UDP packet with GRP
                grpPacket = new DatagramPacket(finalgrp.getBytes(), finalgrp.length(), serverAddr, UDP_SERVER_PORT);
                socket.send(grpPacket);

                clPacket = new DatagramPacket(buffer, buffer.length);
                socket.receive(clPacket);

                lText = new String(clPacket.getData(), 0, clPacket
                        .getLength());
                Log.d("GRP receive loop:", lText);

                for (int i = 15; i <= 22; i++) {
                    connto2_array[i-15] = clPacket.getData()[i];
                }

                Log.i("lengte grp", Integer.toString(clPacket.getLength()));

                //  Only take data from the UDP packet if the length is bigger then 23
                // The reply counts as linked only when it holds at least 24 bytes. The linked
                // callsign is read from offset 23.
                if (clPacket.getLength() >= 24) {
                    for (int i = 23; i <= 30; i++) {
                        connto_array[i - 23] = clPacket.getData()[i];
                    }
                    Log.d("GRP receive if >= 24:", lText);
                    connto = new String(connto_array);
                    Log.d("connto variable:", connto);
                    // A linked state leaves connto holding the callsign, which onPostExecute shows
                    // in green.
                    state = "Linked";
                } else {
                    state = "Not linked";
                    // onPostExecute tests for exactly this text to colour the label red.
                    connto = "Not linked";
                    Log.d("connto variable:", connto);
                } // end if


                Log.i("FINAL", "Einde");
                // LOG is sent with no receive after it, so the exchange ends without waiting for a
                // reply and result stays null.
                String LOG_MESSAGE = "LOG";
                DatagramPacket logPacket = new DatagramPacket(LOG_MESSAGE.getBytes(), LOG_MESSAGE.length(), serverAddr, UDP_SERVER_PORT);
                socket.send(logPacket);
            }else {
                // failed results
                result = "Incorrect password";
            }
        }
        catch (SocketException e1) {
            e1.printStackTrace();
            if(socket!=null){
                socket.close();
            }
            // Every failure path marks the state and connto "Not linked" and returns a message, so
            // onPostExecute shows a toast and the label in red.
            state = "Not linked";
            connto = "Not linked";
            result = "Server " + ipaddress + " cannot be reached";
        }
        catch (UnknownHostException e1) {
            Log.d("LINK", "Host is not reachabel UNKN");
            e1.printStackTrace();
            if(socket!=null){ socket.close();}
            state = "Not linked";
            connto = "Not linked";
            result = "Server " + ipaddress + " cannot be reached";
        }
        catch (SocketTimeoutException e1) {
            // Every receive waits at most four seconds, so a server that stays silent at any step
            // ends here, with a message about the connection limit instead of reachability. This
            // handler has to precede the IOException handler, because SocketTimeoutException is a
            // subclass of IOException.
            Log.d("LINK", "Sockettimeout");
            e1.printStackTrace();
            if(socket!=null){ socket.close(); }
            state = "Not linked";
            connto = "Not linked";
            result = "Maximum connections reached on server " + ipaddress;
        }
        catch (IOException e1) {
            Log.d("LINK", "Host is not reachabel IO");
            e1.printStackTrace();
            if(socket!=null){
                socket.close();
            }
            state = "Not linked";
            connto = "Not linked";
            result = "Server " + ipaddress + " cannot be reached";
        }
        catch (Exception e1) {
            // Catches anything else, such as a missing SHA-256 algorithm or a bad reconnect
            // setting, with the same unreachable message.
            Log.d("LINK", "Host is not reachabel ex");
            e1.printStackTrace();
            if(socket!=null){
                socket.close();
            }
            state = "Not linked";
            connto = "Not linked";
            result = "Server " + ipaddress + " cannot be reached";
        }
        finally {
            // The finally block also closes the socket after success and after the
            // incorrect-password branch, neither of which passes through a handler.
            if (socket != null) {
                Log.i("FINAL", "close connection");
                socket.close();
            }
        }
        return result;

    }
    protected void onPreExecute() { }

    /**
     * Runs on the UI thread with doInBackground's return value. It reads the static connto rather
     * than the result, and it depends on favorites_screen.rootView having been set.
     */
    protected void onPostExecute(String result) {

        // While connto is still null or empty, the label is left untouched.
        if (connto != null && !connto.isEmpty() ) {
            Log.i("in onpostexecute",connto);
           TextView favoriteslinked = (TextView) com.lannebex.ircddbremote.favorites_screen.rootView.findViewById(R.id.favoritesconnto);
           favoriteslinked.setText(connto);

            if (connto.equals("Not linked")){
                // Red marks exactly "Not linked". Any other text, including a value left by an
                // earlier run, shows in green.
                favoriteslinked.setTextColor(Color.RED);
            }else{
                favoriteslinked.setTextColor(Color.GREEN);
            }
        }

        // Any non-null result is an error message from doInBackground, shown briefly as a toast in
        // the favorites screen's context.
        if (result != null) {

            Context context = favorites_screen.rootView.getContext();
            Toast toast = Toast.makeText(context, result, Toast.LENGTH_SHORT);
            toast.show();

    }
}
}
