/*
 * Holds one chat message's data as a mutable bean: sender, direction, timestamp, text and type,
 * message ids, group owner, thumbnail, display type, file size, geolocation, icons and read
 * counters. FillBody sets most of these in one call. The rest (id, isgroup, msgfrom, sendnumber
 * and the two member counts) change only through their own setters. String and Bitmap fields start
 * null, id starts at -1 and the counters at 0, so callers must cope with values that were never
 * set.
 */
package com.BelviLor.utils;

import android.graphics.Bitmap;

public class Xmpp_MsgBody {

	/**
	 * Stays -1 until setId is called; FillBody never touches it.
	 */
	private int id = -1;
	private String sendername = null;
	private String inout = null;
	private String datetime = null;

	/**
	 * Text and type are kept exactly as given; nothing here checks or parses them.
	 */
	private String messagetext = null;
	private String messagetype = null;
	private String sendernamefromphonebook = null;

	private String updateindicator = null;
	private String msgid = null;
	private String msgrec = null;
	private String groupowner = null;
	
	private String thumbnailurl = null;
	/**
	 * Decoded thumbnail Bitmap, kept beside its source address in thumbnailurl; the two are set
	 * independently and are not checked against each other.
	 */
	private Bitmap thumbnailjpg = null;
	private String celldisplaytype = null;
	/**
	 * File size is kept as a String, so callers must parse it themselves before doing arithmetic
	 * with it.
	 */
	private String actualfilesize = null;
	private String geolocation = null;
	
	/**
	 * Sender icon Bitmap, set either through FillBody or through setUsericon.
	 */
	private Bitmap usericon = null;
	private String unreadmsgacc = null;
	private String isgroup = null;
	private String msgfrom = null;
	private String sendnumber = null;
	/**
	 * Both counts start at 0 and change only through setMemberreadnum and setmembernum; FillBody
	 * leaves them as they are.
	 */
	private int memberreadnum = 0;
	private int membernum = 0;

	/****************************************************************************
	 * 	getter and setter
	 */

	public int FillBody(String sendername, String inout, String datetime,
			String messagetext, String messagetype,
			String sendernamefromphonebook,
			String updateindicator, String msgid,String msgrec,String groupowner,String thumbnailurl,Bitmap thumbnailjpg,
			String celldisplaytype,String actualfilesize,String geolocation,Bitmap usericon ) {

		// Copies each argument into its field through the matching setter, in argument order; null
		// arguments are stored as null.
		setSendername(sendername);
		setInout(inout);
		setDatetime(datetime);
		setMessagetext(messagetext);
		setMessagetype(messagetype);
		setSendernamefromphonebook(sendernamefromphonebook);
		setUpdateindicator(updateindicator);
		setMsgid(msgid);
		setMsgrec(msgrec);
		setGroupowner(groupowner);
		setThumbnailurl(thumbnailurl);
		setThumbnailjpg(thumbnailjpg);
		setCelldisplaytype(celldisplaytype);
		setActualfilesize(actualfilesize);
		setGeolocation(geolocation);
		setUsericon(usericon);
		setUnreadmsgacc(unreadmsgacc);
		// The result is always 0, so it carries no success or failure information.
		return 0;
	}
	
	public void setMemberreadnum(int memberreadacc){
		memberreadnum = memberreadacc;
	}
	
	public int GetMemberreadnum(){
		return memberreadnum;
	}
	
	public void setmembernum(int membernumacc){
		membernum = membernumacc;
	}
	
	public int Getmembernum(){
		return membernum;
	}
	
	public void setSendnumber(String sendnumberacc){
		sendnumber = sendnumberacc;
	}
	
	public String getSendnumber(){
		return sendnumber;
	}

	/**
	 * isgroup and msgfrom are stored as plain Strings with no parsing, so any flag meaning is left
	 * to the caller.
	 */
	public void setIsgroup(String isgroupacc){
		isgroup = isgroupacc;
	}

	public void setMsgfrom(String msgfromacc){
		msgfrom = msgfromacc;
	}
	
	public String getIsgroup(){
		return isgroup;
	}

	public String getMsgfrom(){
		return msgfrom;
	}
	
	
	public String getUnreadmsgacc() {
		return unreadmsgacc;
	}

	public void setUnreadmsgacc(String unreadmsgacc) {
		this.unreadmsgacc = unreadmsgacc;
	}
	
	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getInout() {
		return inout;
	}

	public void setInout(String inout) {
		this.inout = inout;
	}

	public String getMessagetext() {
		return messagetext;
	}

	public void setMessagetext(String messagetext) {
		this.messagetext = messagetext;
	}

	public String getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}

	public String getUpdateindicator() {
		return updateindicator;
	}

	public void setUpdateindicator(String updateindicator) {
		this.updateindicator = updateindicator;
	}

	public String getSendernamefromphonebook() {
		return sendernamefromphonebook;
	}

	public void setSendernamefromphonebook(String sendernamefromphonebook) {
		this.sendernamefromphonebook = sendernamefromphonebook;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getGroupowner() {
		return groupowner;
	}

	/**
	 * Stores the given owner id in groupowner.
	 */
	public void setGroupowner(String groupwnerid) {
		this.groupowner = groupwnerid;
	}
	
	public String getCelldisplaytype() {
		return celldisplaytype;
	}

	public void setCelldisplaytype(String celldisplaytype) {
		this.celldisplaytype = celldisplaytype;
	}
	
	/**
	 * Geolocation is one String as given; it is not split into coordinates here.
	 */
	public String getGeolocation() {
		return geolocation;
	}

	public void setGeolocation(String geolocation) {
		this.geolocation = geolocation;
	}
	public Bitmap getThumbnailjpg() {
		return thumbnailjpg;
	}

	public void setThumbnailjpg(Bitmap thumbnailjpg) {
		this.thumbnailjpg = thumbnailjpg;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}
	public String getMsgrec() {
		return msgrec;
	}

	public void setMsgrec(String msgrec) {
		this.msgrec = msgrec;
	}
	
	public String getActualfilesize() {
		return actualfilesize;
	}

	public void setActualfilesize(String actualfilesize) {
		this.actualfilesize = actualfilesize;
	}
	
	public Bitmap getUsericon(){
		return usericon;
	}
	
	/**
	 * Stores the reference itself, so later changes to that Bitmap are visible through
	 * getUsericon.
	 */
	public void setUsericon(Bitmap usericon){
		 this.usericon = usericon;
	}
}
