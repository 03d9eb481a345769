/*
 * Polls each configured ircDDB gateway over UDP in the background and lists the repeaters it
 * reports in the favorites spinner. doInBackground always queries the first server from
 * MainActivity.preferences, and servers two to six only when their enable flag is set, calling
 * receiveInformation once per server. receiveInformation runs a login, repeater-list, link-status
 * and logout exchange, appends every repeater found to MainActivity.repobj2 through fillin2, and
 * records link state in static fields. onPostExecute then runs on the UI thread, rebuilds the
 * spinner from the collected entries and toasts any per-server error. MainActivity must reset
 * totalrepeaters to 0 before each execute, because fillin2 appends from that index.
 */
package com.lannebex.ircddbremote;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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
import java.util.ArrayList;

public class CheckUDPTransmission extends AsyncTask<String,Void,String> {

    TextView tv = null;
    byte[] repeater = new byte[8];
    /**
     * repeater2 to repeater4 each hold one 8-byte entry (entries two, three and four) from a GCS
     * reply; as instance fields they are reused for every server this task polls.
     */
    byte[] repeater2 = new byte[8];
    byte[] repeater3 = new byte[8];
    byte[] repeater4 = new byte[8];
    /**
     * errorcode carries the first server's failure text to onPostExecute, and errorcode2 to
     * errorcode6 carry servers two to six; null means there is nothing to show, and onPostExecute
     * clears each one after toasting it.
     */
    public static String errorcode = null;
    public static String errorcode2;
    public static String errorcode3;
    public static String errorcode4;
    public static String errorcode5;
    public static String errorcode6 = null;
    static String dongelcall;
    static String repeater1;
    static String repeaterstr;
    static String repeatertab;
    static SharedPreferences preferences;
    /**
     * ipaddress_status, ircddbport, state and connto are overwritten by every receiveInformation
     * call, so after a multi-server poll they hold whatever the latest call to reach them wrote.
     */
    static String ipaddress_status;
    static String ircddbport;
    static String state;
    static String connto;


    @Override
    protected void onPreExecute() {
    }



    /**
     * Reads all six server settings itself and ignores the execute arguments; servers are queried
     * one after another on this worker thread, so each server that never answers adds about four
     * seconds before its error is recorded.
     */
    @Override
    protected String  doInBackground(String... waarde) {
        String ipaddress = MainActivity.preferences.getString("setting_ip", "123.123.123.123");
        String ircddbport = MainActivity.preferences.getString("setting_port", "10022");
        String pass = MainActivity.preferences.getString("setting_pass", "password");
        String ipaddress2 = MainActivity.preferences.getString("setting_ip2", "192.168.0.19");
        String ircddbport2 = MainActivity.preferences.getString("setting_port2", "10022");
        String pass2 = MainActivity.preferences.getString("setting_pass2", "password");
        Boolean setircddb2 = MainActivity.preferences.getBoolean("secondircddb", false);

        String ipaddress3 = MainActivity.preferences.getString("setting_ip3", "192.168.0.19");
        String ircddbport3 = MainActivity.preferences.getString("setting_port3", "10022");
        String pass3 = MainActivity.preferences.getString("setting_pass3", "password");
        Boolean setircddb3 = MainActivity.preferences.getBoolean("thirdircddb", false);

        String ipaddress4 = MainActivity.preferences.getString("setting_ip4", "192.168.0.19");
        String ircddbport4 = MainActivity.preferences.getString("setting_port4", "10022");
        String pass4 = MainActivity.preferences.getString("setting_pass4", "password");
        Boolean setircddb4 = MainActivity.preferences.getBoolean("fourthircddb", false);

        String ipaddress5 = MainActivity.preferences.getString("setting_ip5", "192.168.0.19");
        String ircddbport5 = MainActivity.preferences.getString("setting_port5", "10022");
        String pass5 = MainActivity.preferences.getString("setting_pass5", "password");
        Boolean setircddb5 = MainActivity.preferences.getBoolean("fifthircddb", false);

        String ipaddress6 = MainActivity.preferences.getString("setting_ip6", "192.168.0.19");
        String ircddbport6 = MainActivity.preferences.getString("setting_port6", "10022");
        String pass6 = MainActivity.preferences.getString("setting_pass6", "password");
        Boolean setircddb6 = MainActivity.preferences.getBoolean("sixthircddb", false);

        // The leading "niets" only fills index 0, which receiveInformation never reads; host, port
        // text and password go in indexes 1 to 3.
        errorcode = receiveInformation("niets",ipaddress, ircddbport, pass);


        if ( setircddb2 == true) {
            errorcode2 = receiveInformation("niets", ipaddress2, ircddbport2, pass2);
        }

        if ( setircddb3 == true) {
            errorcode3 = receiveInformation("niets", ipaddress3, ircddbport3, pass3);
        }

        if ( setircddb4 == true) {
            errorcode4 = receiveInformation("niets", ipaddress4, ircddbport4, pass4);
        }

        if ( setircddb5 == true) {
            errorcode5 = receiveInformation("niets", ipaddress5, ircddbport5, pass5);
        }

        if ( setircddb6 == true) {
            errorcode6 = receiveInformation("niets", ipaddress6, ircddbport6, pass6);
        }


        // Results travel through the static fields, so onPostExecute always receives null here.
        return null;
    }



    /**
     * Returns null when the whole exchange succeeds, "Incorrect password" when the login reply is
     * not ACK, or a "cannot be reached" message when any step throws. The order is fixed: LIN gets
     * a challenge, a SHA reply must be acknowledged before GCS lists the repeaters, GRP with the
     * first entry asks for link status, and LOG ends the session.
     */
    public String receiveInformation(String... waarde) {
        DatagramSocket ds = null;
        int UDP_SERVER_PORT;
        byte[] lMsg = new byte[1024];

        byte[] repeater = new byte[8];
        byte[] prefix;
        byte[] digestBytes;
        String gcs = "GCS";

        String udpMsgGRP = "GRP";
        String udpMsg1 = "LIN";

            DatagramPacket dp = new DatagramPacket(lMsg, lMsg.length);
            String ipaddress = waarde[1];
            String password = waarde[3];
            String errorcode = null;



        try {
            // An empty port keeps 10023; anything else is parsed as a decimal number, and one that
            // does not fit an int ends in the generic catch.
            UDP_SERVER_PORT=10023;
        if (waarde[2].isEmpty()) {
            waarde[2]="10023";
        }
            else {
            UDP_SERVER_PORT = Integer.parseInt(waarde[2]);
            }

            ds = new DatagramSocket();
            // Each receive below waits at most 4000 ms; a timeout throws SocketTimeoutException,
            // which is an IOException, so a silent server ends in the IOException handler.
            ds.setSoTimeout(4000);
            InetAddress serverAddr = InetAddress.getByName(ipaddress);

            ipaddress_status=ipaddress;
            ircddbport = Integer.toString(UDP_SERVER_PORT);


            DatagramPacket dp2;

            dp2 = new DatagramPacket(udpMsg1.getBytes(), udpMsg1.length(), serverAddr, UDP_SERVER_PORT);
            ds.send(dp2);
            // dp wraps lMsg, so this reply and the later ones all land in the same 1024-byte
            // buffer.
            ds.receive(dp);
            byte[] buf = new byte[4];



            // the 4 challenge bytes follow the 3-byte reply header
            for (int i = 0; i <= 3; i++) {
                buf[i] = dp.getData()[i + 3];
            }

            String rndterug =new String(dp.getData(), 0, dp.getLength());
            Log.i("RND:",rndterug);
            Log.i("rnd len", Integer.toString(rndterug.length()) );


            // The login answer is SHA-256 over the four challenge bytes followed by the password
            // bytes; swapping the two updates would give a different digest.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(buf);
            digest.update(password.getBytes(), 0, password.length());

            prefix = "SHA".getBytes();
            digestBytes = digest.digest();

            // je stuurt dus voor 3 char en dan 32 char van de hash

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write( prefix );
            outputStream.write( digestBytes );

            byte c[] = outputStream.toByteArray( );

            DatagramPacket dpp = new DatagramPacket(c, c.length, serverAddr, UDP_SERVER_PORT);
            ds.send(dpp);

            ds.receive(dp);
            String lrn = new String(dp.getData(), 0, dp.getLength());
            // Only a reply whose text is exactly "ACK" continues; any other answer, including a
            // longer one, is reported as an incorrect password.
            if (lrn.equals("ACK")) {

                dpp = new DatagramPacket(gcs.getBytes(), gcs.length(), serverAddr, UDP_SERVER_PORT);
                ds.send(dpp);

                // A fresh packet is needed because receive shrinks a packet's length to the
                // datagram it got, so reusing dp would cap the next reply at the earlier size.
                dp = new DatagramPacket(lMsg, lMsg.length);
                ds.receive(dp);

                String repeaterstr;

                String gcsrepsonse = new String(dp.getData(), 0, dp.getLength());
                byte[] gcsdata;


                gcsdata = dp.getData();
                Log.d("GCS Check receive:", gcsrepsonse);
                Log.d("GCS length",  Integer.toString(gcsrepsonse.length()));
                Log.d("GCS Check IP",  ipaddress);
                int lengtegcs = gcsrepsonse.length();


                // The first entry sits at bytes 4 to 11 and its eighth character is the module
                // letter; entry k (1 to 4) starts at byte 4 + 9·(k−1), giving 13, 22 and 31 below.
                for (int teller = 4; teller <= 11; teller++) {
                    repeater[teller-4]=gcsdata[teller];
                }

                String tt = new String(repeater);
                String module = String.valueOf(tt.charAt(7));
                repeaterstr = new String(repeater);
                Log.d("Repeaters : ", repeaterstr);
                // The first entry is kept in repeater1 because the GRP request below asks about
                // it.
                CheckUDPTransmission.repeater1 = repeaterstr;


                // The last argument is the entry's position, 1 to 4, within this server's list.
                fillin2(module, repeaterstr,waarde[1],UDP_SERVER_PORT,waarde[3],1);


                    // Entries 2 to 4 are added only when the reply holds their last byte.
                    if ( lengtegcs >= 21 ) {

                        for (int teller = 13; teller <= 20; teller++) {
                            repeater2[teller - 13] = gcsdata[teller];
                        }

                        String rpt2 = new String(repeater2);
                        Log.i("rpt2 module", String.valueOf(rpt2.charAt(7)));
                        fillin2(String.valueOf(rpt2.charAt(7)), rpt2, waarde[1], UDP_SERVER_PORT, waarde[3], 2);
                    }

                    // For example, a 30-character reply passes this test because byte 29 ends
                    // entry three, but it fails the test for entry four, which needs 39.
                    if ( lengtegcs >= 30 ) {
                    for (int teller = 22; teller <= 29; teller++) {
                        repeater3[teller - 22] = gcsdata[teller];
                    }

                    String rpt3 = new String(repeater3);
                    Log.i("rpt3 module", String.valueOf(rpt3.charAt(7)));
                    fillin2(String.valueOf(rpt3.charAt(7)), rpt3, waarde[1], UDP_SERVER_PORT, waarde[3], 3);
                }
                    if ( lengtegcs >= 39 ) {

                    for (int teller = 31; teller <= 38; teller++) {
                        repeater4[teller - 31] = gcsdata[teller];
                    }

                    String rpt4 = new String(repeater4);
                    Log.i("rpt4 module", String.valueOf(rpt4.charAt(7)));
                    fillin2(String.valueOf(rpt4.charAt(7)), rpt4, waarde[1], UDP_SERVER_PORT, waarde[3], 4);
                }


                // "GRP" plus the 8-byte first entry makes an 11-byte link-status request.
                String gpr = udpMsgGRP + repeater1;
                dpp = new DatagramPacket(gpr.getBytes(), gpr.length(), serverAddr, UDP_SERVER_PORT);
                ds.send(dpp);
                Log.d("GRP send:", new String(dpp.getData(), 0, dpp.getLength()));

                dp = new DatagramPacket(lMsg, lMsg.length);
                 ds.receive(dp);

                String grpresponse = new String(dp.getData(), 0, dp.getLength());

                Log.d("GRP receive:", grpresponse);

                byte[] connto_array = new byte[8];
                byte[] connto2_array = new byte[8];

                for (int teller = 15; teller <= 22; teller++) {
                        connto2_array[teller - 15] = dp.getData()[teller];
                 }

                Log.i("lengte grp",Integer.toString(dp.getLength()));

                // A reply of at least 24 bytes counts as linked, and bytes 23 to 30 name the link
                // target; shorter replies mark the repeater as not linked with an empty connto.
                if (dp.getLength()>=24){

                    for (int teller = 23; teller <= 30; teller++) {
                        connto_array[teller - 23] = dp.getData()[teller];
                    }
                    connto = new String(connto_array);
                    Log.d("connto variable:",connto);
                    state = "Linked";
                }
                else {
                    state="Not linked";
                    connto = "";
                    Log.d("connto variable:",connto);
                }


                // No reply is awaited after LOG; the socket closes in finally right after sending.
                final String logout = "LOG";
                dpp = new DatagramPacket(logout.getBytes(), logout.length(), serverAddr, UDP_SERVER_PORT);
                ds.send(dpp);


            } else {
                errorcode = "Incorrect password";
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            if (ds != null) {
                ds.close();
            }
            state="Not linked";
            errorcode = "Server " + ipaddress + " cannot be reached ( host unknown )";

        } catch (UnknownHostException ex) {
            Log.d("LINK", "Host is not reachabel UNKN");
            ex.printStackTrace();
            if (ds != null) {
                ds.close();
            }
            state="Not linked";
            errorcode = "Server " + ipaddress + " cannot be reached ( IO )";


        } catch (IOException ex) {
            Log.d("LINK", "Host is not reachabel IO");
            ex.printStackTrace();
            if (ds != null) {
                ds.close();
            }
            state="Not linked";
            errorcode = "Server " + ipaddress + " cannot be reached";

        } catch (Exception ex) {
            Log.d("LINK", "Host is not reachabel ex");
            ex.printStackTrace();
            if (ds != null) {
                ds.close();
            }
            state="Not linked";
            errorcode = "Server " + ipaddress + " cannot be reached";

        } finally {
            if (ds != null) {
                ds.close();
            }

        }

        return errorcode;
    }



    /**
     * Stores the entry at index MainActivity.totalrepeaters and then advances that index, so
     * entries from all servers follow one another in polling order; six servers with at most four
     * entries each fill at most 24 slots, the size of repobj2.
     */
    public void fillin2(String module, String call, String ip, int port, String password, int number) {

        MainActivity.repobj2[MainActivity.totalrepeaters] = new ObjectVariablesTransmission2();

        MainActivity.repobj2[MainActivity.totalrepeaters].setRepeater(call);
        MainActivity.repobj2[MainActivity.totalrepeaters].setIpAddress(ip);
        MainActivity.repobj2[MainActivity.totalrepeaters].setPort(port);
        MainActivity.repobj2[MainActivity.totalrepeaters].setPassword(password);
        MainActivity.repobj2[MainActivity.totalrepeaters].setRepeaterNr(number);


        MainActivity.totalrepeaters ++;

        MainActivity.totalrepeatersdone = true;


        Log.i("samobject", Integer.toString(MainActivity.totalrepeaters));


    }

    /**
     * Runs on the UI thread after doInBackground. Builds the spinner list from slots 0 to
     * totalrepeaters−1 in order and replaces the adapter on favorites_screen.rootView, so that
     * fragment's view must already exist when the poll finishes.
     */
    @Override
    protected void onPostExecute( String result ) {
        int teller =0;
        ArrayList<String> repeaterlist = new ArrayList<String>();
        repeaterlist.clear();

        if (!MainActivity.repobj2.equals(null) && MainActivity.totalrepeaters > 0) {

            // The do-while runs at least once, which the totalrepeaters > 0 check above makes
            // valid.
            do {
                repeaterlist.add(MainActivity.repobj2[teller].repeater);
                teller++;
            } while (teller < MainActivity.totalrepeaters);
        }



        Spinner radio = (Spinner) favorites_screen.rootView.findViewById(R.id.radioList);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(favorites_screen.rootView.getContext(),R.layout.spinnerrowlayoutfavorites,repeaterlist);


        // Wipe over the values
        radio.setAdapter(dataAdapter);



        // Clearing each message after it is shown stops a later poll from toasting it again when
        // that server is not queried.
        if ( errorcode != null ) {
            Toast.makeText(favorites_screen.rootView.getContext(), errorcode, Toast.LENGTH_SHORT).show();
            errorcode=null;
        }

        if ( errorcode2 != null ) {
            Toast.makeText(favorites_screen.rootView.getContext(), errorcode2, Toast.LENGTH_SHORT).show();
            errorcode2 = null;
        }
        if ( errorcode3 != null ) {
            Toast.makeText(favorites_screen.rootView.getContext(), errorcode3, Toast.LENGTH_SHORT).show();
            errorcode3 = null;
        }
        if ( errorcode4 != null ) {
            Toast.makeText(favorites_screen.rootView.getContext(), errorcode4, Toast.LENGTH_SHORT).show();
            errorcode4 = null;
        }
        if ( errorcode5 != null ) {
            Toast.makeText(favorites_screen.rootView.getContext(), errorcode5, Toast.LENGTH_SHORT).show();
            errorcode5 = null;
        }
        if ( errorcode6 != null ) {
            Toast.makeText(favorites_screen.rootView.getContext(), errorcode6, Toast.LENGTH_SHORT).show();
            errorcode6 = null;
        }


        // menunietladen is false only for a refresh started from the menu, the one path that sets
        // menuItem and its progress view; startup and settings polls leave the menu alone.
        if (  MainActivity.menunietladen == false) {
            MainActivity.menuItem.collapseActionView();
            MainActivity.menuItem.setActionView(null);
        }

    }

}
