/*
 * Holds an outgoing Smack message for resending, with the Unix time in seconds of its last send
 * and the upload state and paths of any attached file and its thumbnail. Each constructor stamps
 * the current time, and the setters change that time or attach the user and file details.
 */
package com.BelviLor.utils;

import java.util.Calendar;

import org.jivesoftware.smack.packet.Message;

public class ResendMsg {
	
	public boolean fileuploadsucc = false;
	public boolean thumbfileuploadsucc = false;
	
	public Message sendmsg = null;
    /**
     * Seconds since the epoch, taken as milliseconds divided by 1000.
     */
    public long sendtime=0;
    public String filepath = "";
    public String filethumbpath = "";
    public String usernumberadd = "";
    public String usernameadd = "";
	ResendMsg(Message sendmsg)
	{
		this.sendmsg=sendmsg;	
		Calendar call = Calendar.getInstance();
	    sendtime= call.getTimeInMillis()/1000L;
	}
	ResendMsg(Message sendmsg,boolean fileuploadsucc)
	{
		this.sendmsg=sendmsg;	
		Calendar call = Calendar.getInstance();
	    sendtime= call.getTimeInMillis()/1000L;
	    this.fileuploadsucc = fileuploadsucc;
	}
	ResendMsg(Message sendmsg,boolean fileuploadsucc,boolean thumbfileuploadsucc)
	{
		this.sendmsg=sendmsg;	
		Calendar call = Calendar.getInstance();
	    sendtime= call.getTimeInMillis()/1000L;
	    this.fileuploadsucc = fileuploadsucc;
	    this.thumbfileuploadsucc = thumbfileuploadsucc;
	}

	
	public void SetLastSendTime() 
	{
		Calendar call = Calendar.getInstance();
		sendtime = call.getTimeInMillis()/1000L ;
	}
	
	public void SetLastSendTimeLater() 
	{
		Calendar call = Calendar.getInstance();
		// Stamps the time 60 s ahead of now instead of the current time.
		sendtime = call.getTimeInMillis()/1000L + 60;
	}
	
	public void SetLastSendTimeEarlier() 
	{
		Calendar call = Calendar.getInstance();
		// Stamps the time 40 s before now instead of the current time.
		sendtime = call.getTimeInMillis()/1000L - 40;
	}
	
	public void SetFilePath(String filepath) 
	{
		this.filepath = filepath;
	}
	
	public String GetFilePath() 
	{
		return this.filepath;
	}
	
	public void Setusernumberadd(String usernumberadd) 
	{
		this.usernumberadd = usernumberadd;
	}
	
	public String Getusernumberadd() 
	{
		return this.usernumberadd;
	}
	
	public void Setusernameadd(String usernameadd) 
	{
		this.usernameadd = usernameadd;
	}
	
	public String Getusernameadd() 
	{
		return this.usernameadd;
	}
	
	public void SetFilethumbpath(String filethumbpath) 
	{
		this.filethumbpath = filethumbpath;
	}
	
	public String GetFilethumbpath() 
	{
		return this.filethumbpath;
	}
}
