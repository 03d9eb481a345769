/*
 * Runs a short UDP session with a remote server off the UI thread and shows the selected
 * repeater's link state. doInBackground sends LIN and takes a four-byte challenge from the reply.
 * It then sends "SHA" followed by the SHA-256 of the challenge and the password, and continues
 * only if the answer is exactly "ACK". It then asks GCS for up to four 8-byte repeater callsigns,
 * asks GRP plus the selection for the link target, and sends LOG. Results go into static fields,
 * and onPostExecute shows connto in the favorites view, coloured red or green, and toasts any
 * error string the background step returned.
 */
package com.lannebex.ircddbremote;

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
import java.net.UnknownHostException;
import java.security.MessageDigest;

public class TabCheckUDPTransmission extends AsyncTask<String, Void, String> {
	  	
	TextView tv = null;
	/**
	 * These static fields are shared by every instance of the task and are overwritten by each
	 * run; other code can read them after the task finishes.
	 */
	static String repeaterstr;
	byte[] repeater = new byte[8];
	static String repeater1;
	/**
	 * These arrays hold callsigns 2 to 4 from the GCS reply, and each is filled only when the
	 * reply is long enough to carry its slot.
	 */
	byte[] repeater2 = new byte[8];
	byte[] repeater3 = new byte[8];
	byte[] repeater4 = new byte[8];
	static String ipaddress_status;
	static String ircddbport;
	static String repeatertab;
	static String state;
	static String connto;
	static String dongelcall;
    
    @Override
    protected String doInBackground(String... params) {
    	
    	  byte[] lMsg = new byte[1024];
    	  byte[] lMsg2 = new byte[1024];
    	  byte[] repeater = new byte[8];
    	  
    	  String selection = params[0];
          String udpMsg1 = "LIN";
          DatagramSocket ds = null;
          DatagramPacket dp;
          DatagramPacket read = new DatagramPacket(lMsg, lMsg.length); 
          String ipaddress = params[1];
  		  final int UDP_SERVER_PORT = Integer.parseInt(params[2]);
          String password = params[3];
          
           try {
        	   ds = new DatagramSocket();
               
                 // If no reply arrives within 4 seconds, each receive throws
                 // SocketTimeoutException, which the IOException handler turns into the "cannot be
                 // reached" message.
                 ds.setSoTimeout(4000);
                  InetAddress serverAddr = InetAddress.getByName(ipaddress);		
		               
		          // These statics are set before any traffic is sent, so they hold the last
		          // attempted server even if a later step fails.
		          ipaddress_status = ipaddress;
		          ircddbport = Integer.toString(UDP_SERVER_PORT);
		              
		               // SEND LIN COMMAND
		               dp = new DatagramPacket(udpMsg1.getBytes(), udpMsg1.length(), serverAddr, UDP_SERVER_PORT);   
		               ds.send(dp);
		              	               
		               ds.receive(read);
		               
		     		   // The challenge is the four bytes at offsets 3 to 6 of the LIN reply, taken
		     		   // after its first three bytes.
		     		   byte [] buf = new byte[4];
		     		   for (int x = 0; x <= 3; x++) {	     			   
		     		     buf[x] = read.getData()[x + 3];
		     		  }
		     		   
		     		   MessageDigest digest = MessageDigest.getInstance("SHA-256");
		               digest.update(buf);
		               digest.update( password.getBytes(), 0, password.length() );	              
		               // The answer is "SHA" followed by the 32 digest bytes, 35 bytes in total.
		               byte[] prefix = "SHA".getBytes();
		               byte[] digestBytes = digest.digest();
		               ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
		               outputStream.write(prefix); 
		               outputStream.write(digestBytes);
		               byte byteOutputArray[] = outputStream.toByteArray( );
		               
		               DatagramPacket dpp = new DatagramPacket(byteOutputArray, byteOutputArray.length, serverAddr, UDP_SERVER_PORT);
		               ds.send(dpp);
		               ds.receive(read);
		                                
		               String lText2 = new String(read.getData(), 0, read.getLength());
		              
		              // Any reply other than exactly "ACK" ends the session with the password
		              // message.
		              if (!lText2.equals("ACK"))
		              {
		            	
		            	  return "Incorrect password";
		              } else {
		            	  
		            	//Repeater data    
		                String gcs = "GCS";
		               DatagramPacket dppp = new DatagramPacket(gcs.getBytes(), gcs.length(), serverAddr, UDP_SERVER_PORT);
		               ds.send(dppp);		               
		               DatagramPacket read2 = new DatagramPacket(lMsg2, lMsg2.length);		              
		               ds.receive(read2);		               
		               String gcsrepsonse = new String(read2.getData(), 0, read2.getLength());
		               byte[] gcsdata = read2.getData();	
		               
		               Log.d("GCS Tab receive:", gcsrepsonse);
		               Log.d("GCS Tab length", Integer.toString(gcsrepsonse.length() ));
		              
		               Log.d("GCS Tab IP", ipaddress);
		     		   
		     		  // The length of the decoded string decides how many callsign slots are read.
		     		  int lengtegcs = gcsrepsonse.length();
		     		   
		     		  // Slots are 8 bytes long and each starts one byte after the previous one
		     		  // ends, at 4, 13, 22 and 31. Slot n therefore needs a reply of at least 12 +
		     		  // 9(n−1) bytes: 21 for the second slot and 39 for the fourth. The first slot
		     		  // is copied whatever the length, and any bytes past the reply are the new
		     		  // buffer's zeros.
		     		  for (int x = 4; x <= 11; x++) {	     			   
		     			repeater[x-4] = gcsdata[x];
		     		  }
		     		   // This local declaration hides the static repeaterstr, so only repeater1
		     		   // receives the first callsign here.
		     		   String repeaterstr = new String(repeater);
		     		   Log.d("rpt1 : ", repeaterstr);
		     		  
		     		   repeater1 = repeaterstr;
		     		  
		     		   if (lengtegcs >= 21)
		     		   {
		     		   for (int x = 13; x <= 20; x++) {	     			   
			     		  repeater2[x - 13] = gcsdata[x];
			     		 }
		     		   Log.i("rpt2 TabCheck", new String(repeater2));
		     		 
		     		   }
		     		   
		     		if (lengtegcs >= 30)
		     		   {
			     		for (int x = 22; x <= 29; x++) {	     			   
				     		repeater3[x - 22] = gcsdata[x];
				     	  }
		     		   
			     		Log.i("rpt3", new String(repeater3));
		     		   }
			     		
			     	if (lengtegcs >= 39)
		     	       {
			     		for (int x = 31; x <= 38; x++) {	     			   
				     	repeater4[x - 31] = gcsdata[x];
				     	  }
		     		   
				     	Log.i("rpt4", new String(repeater4));
		     		   }
				     	repeatertab = selection;
		     		  
		     		  // Request the link state of the selected repeater
		            	  String grp = "GRP" + selection;
		            	  DatagramPacket grpp = new DatagramPacket(grp.getBytes(), grp.length(), serverAddr, UDP_SERVER_PORT);
		            	  ds.send(grpp);
		            	  Log.d("GRP send:", new String(grpp.getData(), 0, grpp.getLength()));
		            	  
		            	  DatagramPacket read3 = new DatagramPacket(lMsg, lMsg.length);
		            	  ds.receive(read3);
		            	  String grpresponse = new String(read3.getData(), 0, read3.getLength()); 
		            	  Log.d("GRP receive:", grpresponse);
		            	  
		     		   byte[] connto_array = new byte[8];
		     		   byte[] connto2_array = new byte[8];
		     		   for (int x = 15; x <= 22; x++) {	     			   
		     			  	connto2_array[x-15] = read3.getData()[x];
		     		  }
		     		   
		     		  // A GRP reply of 24 bytes or more counts as linked, and the eight bytes from
		     		  // offset 23 name the target; a shorter reply counts as not linked.
		     		  if(read3.getLength() >= 24 )
		     		  {
		     			 for (int x = 23; x <= 30; x++) {	     			   
			     			connto_array[x-23] = read3.getData()[x];    			
			     		  }
		     			 connto = new String(connto_array);
		     			 Log.d("connto2", connto);
		     			 state = "Linked";
		     		  } else 
		     		  {
		     			 state = "Not linked";
		     			 // onPostExecute compares connto with this exact text to choose red.
		     			 connto = "Not linked";
		     			 Log.d("connto variable:", connto);
		     		  }
		     		   
		     		    // LOG is sent only on the success path, and no reply to it is awaited.
		     		    String logoutText = "LOG";
		               	dpp = new DatagramPacket(logoutText.getBytes(), logoutText.length(), serverAddr, UDP_SERVER_PORT);
		               	ds.send(dpp);
		               	
		              }
		              
		        } catch (SocketException e) {
		          
		            e.printStackTrace();
		            
		            if (ds != null)	ds.close();
		            state = "Not linked";
		            return "Server " + ipaddress +" cannot be reached";
		        
		        } catch (UnknownHostException e) {
		           
		           e.printStackTrace();
		            
		            if (ds != null)	ds.close();
		            state = "Not linked";
		            return "Server " + ipaddress +" cannot be reached";
		          
		        } catch (IOException e) {
		            
		            e.printStackTrace();
		           
		            if (ds != null)	ds.close();
		            state = "Not linked";
		            return  "Server "+ ipaddress +" cannot be reached";
		            
		        } catch (Exception e) {
		           
		            e.printStackTrace();
		            
		            if (ds != null)	ds.close();
		            state = "Not linked";
		            return "Server " + ipaddress +" cannot be reached";
		           
		        } finally {
		       
		        	// The finally block runs after each return above as well, so the socket is
		        	// closed on every path.
		        	if (ds != null)
		        	{
		        		Log.i("Disconnect", "Disconnect");
		        		ds.close();
		        	}
		                 
		        } 
    	
        return null;
   }

    @Override
    protected void onPreExecute()
    {
    		// This runs on the UI thread before doInBackground and clears the previous run's
    		// target, so stale text is not shown.
    		connto = "";	
    }
    
    @Override
    protected void onPostExecute(String result)
    {   	
    	// This relies on favorites_screen.rootView already pointing at an inflated view that
    	// contains favoritesconnto.
    	TextView favoriteslinked = (TextView) favorites_screen.rootView.findViewById(R.id.favoritesconnto);
    	favoriteslinked.setText(connto);
    	if (connto.equals("Not linked")) {
    		favoriteslinked.setTextColor(Color.RED);
	    } else {
	    	favoriteslinked.setTextColor(Color.GREEN);
	    }	    	 
    	 // These globals let other screens see the latest target and clear the favorites-origin
    	 // flag once the check has finished.
    	 MainActivity.callfromfavoritesglobal = false;
    	 MainActivity.connto_global = connto;
 
	  	// A null result means success, so a toast appears only for error messages.
	  	if (result != null)
	  	{
	  		Toast toast = Toast.makeText(favorites_screen.rootView.getContext(), result, Toast.LENGTH_SHORT);
    		toast.show();
	  	}

    }
   
}
