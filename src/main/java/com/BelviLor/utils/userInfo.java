/*
 * Holds one contact's name, phone number, contact id, photo id and photo stream. All of them are
 * set once in the constructor and exposed only through getters. The Long ids may be null.
 */
package com.BelviLor.utils;

import java.io.InputStream;

public class userInfo {

	
	private String username = null;
	private String phonenumber = null;
	private Long contactid = null;
	private Long photoid = null;
	private InputStream photoinput = null;
	public userInfo(String username,String phonenumber,Long contactid,Long photoid,InputStream photoinput){
		this.username = username;
		this.phonenumber = phonenumber;
		this.contactid = contactid;
		this.photoid = photoid;
		this.photoinput = photoinput;
	}
	public String GetuserName(){
		return this.username;
	}
	public String Getusernumber(){
		return this.phonenumber;
	}
	
	public Long Getusercontactid(){
		return this.contactid;
	}
	
	/**
	 * Returns the same stream object it was given; this class never reads or closes it.
	 */
	public InputStream Getuserphotoinput(){
		return this.photoinput;
	}
	public Long Getuserphotoid(){
		return this.photoid;
	}
}
