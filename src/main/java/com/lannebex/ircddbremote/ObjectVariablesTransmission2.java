/*
 * Holds the same repeater connection settings as ObjectVariablesTransmission, but every string
 * starts as "" instead of null. It also keeps two static values, a tab number and a counter, which
 * all instances share and which rememberTab updates together. Instance fields are public and have
 * get/set pairs; the password getter is named Password().
 */
package com.lannebex.ircddbremote;

public class ObjectVariablesTransmission2 {

	// Remembers the tab number and returns the incremented counter
	private static int rememberTab(int tab)  {
    	tabbie = tab;
    	counter++;
    	return counter;
    }

    /**
     * This field is static, so one value is shared by every instance; in this class only
     * rememberTab writes it.
     */
    static int tabbie;
    /**
     * This public static counter is shared by every instance. rememberTab increments it before
     * returning it, so starting from the default 0 the first call returns 1.
     */
    static public int counter;
    public String repeater;
   	public String linkedto;
   	public String ipaddress;
   	public String password;
  	public int port;
  	public int repeaternr;
  	public String linked;
  	public String module;
  	{
  		// This instance initializer runs before any constructor body, so the getters return ""
  		// rather than null on a fresh object. repeaternr is not listed and keeps its default of 0.
  		repeater = "";
       	linkedto = "";
       	ipaddress = "";
       	password = "";
       	port = 0;
       	linked = "";
       	module = "";     
  	}
  
    public void setModule(String module) {
		this.module = module;
	}
	 
	public String getModule() {
		return module;
	}

	public void setRepeater(String repeater) {
		this.repeater = repeater;
	}
	 
	public String getRepeater() {
		return repeater;
	}
	
	public void setLinkedto(String linkedto) {
		this.linkedto = linkedto;
	}
	 
	public String getLinkedto() {
		return linkedto;
	}
	
	public void setIpAddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
	 
	public String getIpAddress() {
		return ipaddress;
	}
	
	public String Password() {
		return password;
	}
	 
	public void setPassword(String password) {
		this.password = password;
	}
	
 	public int getPort() {
 		return port;
 	}
	 
	public void setPort(int port) {
		this.port = port;
	}
	
	public String getLinked() {
		return linked;
	}
	 
	public void setLinked(String linked) {
		this.linked = linked;
	}
	
	 public int getRepeaterNr() {
	    	return repeaternr;
	    }
	 
	 public void setRepeaterNr(int repeaternr) {
		 this.repeaternr = repeaternr;
	 }
   
}
