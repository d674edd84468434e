/*
 * Holds one contact's name, phone number, id, photo bitmap and photo input stream as a plain
 * mutable record that the caller fills through the constructor and reads back through getters.
 */
package com.BelviLor.utils;

import android.graphics.Bitmap;

import java.io.InputStream;

public class ContactsInfo {

	private String username=null;
	private String phonenumber=null;
	private Long	 contactid=null;
	private Bitmap	 photo=null; 
	private InputStream photoinput=null;
	/**
	 * Each argument is stored as given, with no copying or null checks; afterwards only the name,
	 * phone number and photo stream can be replaced.
	 */
	public ContactsInfo(String name, String numb,Long id,Bitmap photobit,InputStream phinput)
	{
		 setUsername(name);
		 phonenumber=numb;
		 contactid=id;
		 photo=photobit;
		 setPhotoinput(phinput);
	}
	public void Setphonenumber(String strphonenum)
	{
		phonenumber=strphonenum;
	}
	public String Getphonenumber()
	{
		return phonenumber;
	}
	public Long Getcontactid()
	{
		return contactid;
	}
	public Bitmap Getphoto()
	{
		return photo;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public InputStream getPhotoinput() {
		return photoinput;
	}
	public void setPhotoinput(InputStream photoinput) {
		this.photoinput = photoinput;
	}
}
