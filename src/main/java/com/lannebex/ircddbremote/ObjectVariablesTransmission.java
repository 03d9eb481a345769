/*
 * Plain holder for one repeater's connection settings: module, repeater, linked-to target, server
 * address, password, port, repeater number and link state. Every field is public and also has an
 * accessor pair, so callers may use either; the password getter is named Password().
 */
package com.lannebex.ircddbremote;

public class ObjectVariablesTransmission {

	/**
	 * There are no initializers, so the strings stay null and the ints stay 0 until a setter or a
	 * direct assignment fills them.
	 */
	public String module;
	public String repeater;
	public String linkedto;
	public String ipaddress;
	public String password;
	public int port;
	public int repeaternr;
	public String linked;
	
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
