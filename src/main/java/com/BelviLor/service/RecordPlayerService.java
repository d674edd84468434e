/*
 * Records voice clips, plays audio files and moves chat attachments to and from an HTTP server,
 * all driven by broadcasts whose int extra "cmd" picks the operation. CommandReceiver handles each
 * command. Playing and recording go through the single RecorderPlayerVoice_Service held in
 * recorderplayer_file, while uploads and downloads run as Runnables on new threads. Results and
 * progress return as ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS broadcasts limited to this package,
 * with the command code as a string in "cmd" and other values copied out of a HashMap by
 * rebackchat_session. onCreate registers the receiver and fixes the date folder used in URLs.
 * file_proxyaddress is filled only by onStartCommand, and each broadcast resets the storage folder
 * that recording and downloads write into.
 */
package com.BelviLor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.BelviLor.R;
import com.BelviLor.ui.chat_session;
import com.BelviLor.utils.HttpDownLoad;
import com.BelviLor.utils.Http_upload;
import com.BelviLor.utils.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Hex;

public class  RecordPlayerService extends Service {
	private static final String THIS_FILE = "RecordPlayerService";
	
	/**
	 * Command codes arrive as the int extra "cmd" and are echoed back as String.valueOf(code) in
	 * status broadcasts. The receiver acts on CMD_PLAY, CMD_STOP, CMD_RECORD_START,
	 * CMD_RECORD_STOP, CMD_HTTP_UPLOAD_START, CMD_HTTP_DOWNLOAD_START,
	 * CMD_HTTP_UPLOAD_LOCATION_START and CMD_HTTP_UPLOAD_PHOTO_START; any other value, including
	 * the -1 default, matches no case and does nothing.
	 */
	public static final int CMD_PLAY = 0;  
    public static final int CMD_PAUSE = 1; 
    public static final int CMD_STOP = 2; 
    public static final int CMD_RECORD_START = 3; 
    public static final int CMD_RECORD_STOP = 4;
    public static final int CMD_HTTP_UPLOAD_START = 5;
    public static final int CMD_HTTP_UPLOAD_FINISH = 6; 
    public static final int CMD_HTTP_DOWNLOAD_START = 7;
    public static final int CMD_HTTP_DOWNLOAD_FINISH = 8; 
    /**
     * Sent once a second by updateUi while a file plays; CMD_GET_RECORD_SIZE below is the matching
     * tick sent while recording.
     */
    public static final int CMD_PLAYER_PROGRESS = 9;    
    public static final int CMD_GET_RECORD_SIZE = 10;    
    public static final int CMD_HTTP_UPLOAD_PHOTO_START = 11;  
    public static final int CMD_HTTP_UPLOADPHOTO_FINISH = 12;
	public static final int CMD_HTTP_UPLOAD_LOCATION_START = 13;
	public static final int CMD_HTTP_UPLOAD_LOCATION_FINISH = 14;
	/**
	 * Heartbeat status sent by the image upload classes, before the upload starts and from their
	 * timer tasks.
	 */
	public static final int CMD_HTTP_UPLOAD_HEART = 15;
	
	/**
	 * Year and month folder fragment in the "/yyyy/MM/" pattern, computed once in onCreate and
	 * never refreshed, so it is put between file_proxyaddress and the file name in every URL built
	 * here.
	 */
	String date_str = null;
	/**
	 * Time pattern for generated file names; it is joined with epoch milliseconds and then hashed
	 * by gethashstring, so two names made in the same second still differ.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so commands are handled only while the
	 * service exists.
	 */
	CommandReceiver doCommand = null; 
	/**
	 * Listener shared by every player; startPlaying sets it after prepare, replacing the listener
	 * it set first.
	 */
	MediaPlayer.OnCompletionListener completed = null;
	/**
	 * Empty until the first broadcast; onReceive resets it each time to the external storage root
	 * plus "/voicefile/". Record mode and downloads write into this folder.
	 */
	String xmpp_chat_filepath = "";
	private DateFormat formatdate = new SimpleDateFormat("/yyyy/MM/");
	/**
	 * Prefix of the fileurl and thumbnailurl values; loaded from resources in onStartCommand and
	 * empty before that.
	 */
	String file_proxyaddress = "";
	/**
	 * At most one recorder or player exists at a time; CMD_PLAY and CMD_RECORD_START stop and drop
	 * the previous one before creating its replacement.
	 */
	RecorderPlayerVoice_Service recorderplayer_file = null;
	/**
	 * Registers the command receiver, fixes the date fragment and builds the completion listener;
	 * no audio object exists yet.
	 */
	@Override
	public void onCreate() {
	    super.onCreate();
		doCommand = new CommandReceiver();
		 long times = System.currentTimeMillis();
		
		 String date_format = formatdate.format(new Date(times));
		 date_str = String.valueOf(date_format);
		
		 
		 IntentFilter xmppchatStatus_Filter = new IntentFilter();
		 xmppchatStatus_Filter.addAction("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
	     registerAppReceiver(doCommand, xmppchatStatus_Filter);

 
					// On completion, Playend is set to 1 and updateUi sends one last progress
					// broadcast while mPlayer is still set. stopPlaying then sends CMD_STOP,
					// releases the player and resets Playend to 0. Calling stopPlaying first would
					// suppress the final progress broadcast, because updateUi sends nothing once
					// mPlayer is null.
					completed = new MediaPlayer.OnCompletionListener() { 
	        			  
					        public void onCompletion(MediaPlayer player) { 
								 // Acts on whatever object recorderplayer_file holds when playback
								 // ends, not on the player passed in.
								 if(	RecordPlayerService.this.recorderplayer_file!= null)
							      {
							    	  RecordPlayerService.this.recorderplayer_file.Playend = 1;
							    	  RecordPlayerService.this.recorderplayer_file.updateUi();
							    	  RecordPlayerService.this.recorderplayer_file.stopPlaying();
							        
							      }
					        } 
	        		   };
	}

	/**
	 * Limits the receiver to broadcasts from this app: from Android 13 with RECEIVER_NOT_EXPORTED,
	 * before it with the signature permission of the manifest, which only this app holds.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Reloads the proxy address from resources on every start request, so URLs built before the
	 * first start request begin with an empty prefix.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 
		if(getResources() != null)
		 {
			
			file_proxyaddress = getResources().getString(R.string.file_proxyaddress);

		 }
		return super.onStartCommand(intent, flags, startId);
	}
 
	@Override
	public void onDestroy() {
		 
		super.onDestroy();
		 
		unregisterReceiver(doCommand);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		 
		super.onStart(intent, startId);
		 
	}
  /**
   * Builds a status broadcast with the given command string. It copies only a fixed set of keys
   * whose values are non-null, casting each to String, so a non-String value under one of these
   * keys throws ClassCastException. A null or empty map yields a broadcast that carries only
   * "cmd".
   */
  private void rebackchat_session(String status,HashMap<String, Object> map)
  {
	  Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
	
	  intent.putExtra("cmd", status);
           Log.e(THIS_FILE,"rebackchat_sessionstatus:" + status);
           if(map != null && !map.isEmpty())
           {
		// Both "thumnailurl" and "thumbnailurl" are forwarded as separate extras; the upload paths
		// in this class put only "thumbnailurl".
		if(	map.get("geolocation")!= null  )
		{ 
	        intent.putExtra("geolocation", (String)map.get("geolocation"));
		}

		if(	map.get("Thnumbname")!= null  )
		{ 
		        intent.putExtra("Thnumbname", (String)map.get("Thnumbname"));
		}
		if(	map.get("filepath")!= null  )
		{ 
		        intent.putExtra("filepath", (String)map.get("filepath"));
		}
		if(	map.get("Filename")!= null  )
		{ 
		        intent.putExtra("Filename", (String)map.get("Filename"));
		}
		if(	map.get("SendMsg")!= null  )
		{ 
		        intent.putExtra("SendMsg", (String)map.get("SendMsg"));
		}
		if(	map.get("uploadresult")!= null  )
		{ 
		        intent.putExtra("uploadresult", (String)map.get("uploadresult"));
		}
		
		
		if(	map.get("subject")!= null  )
		{ 
		        intent.putExtra("subject", (String)map.get("subject"));
		}
		
		if(	map.get("thumnailurl")!= null  )
		{ 
		        intent.putExtra("thumnailurl", (String)map.get("thumnailurl"));
		}
		if(	map.get("filesize")!= null  )
		{ 
		        intent.putExtra("filesize", (String)map.get("filesize"));
		}
		if(	map.get("fileurl")!= null  )
		{ 
		        intent.putExtra("fileurl", (String)map.get("fileurl"));
		}
		if(	map.get("receipt")!= null  )
		{ 
		        intent.putExtra("receipt", (String)map.get("receipt"));
		}
		if(	map.get("filetype")!= null  )
		{ 
		        intent.putExtra("filetype", (String)map.get("filetype"));
		}
		if(	map.get("thumbnailurl")!= null  )
		{ 
		        intent.putExtra("thumbnailurl", (String)map.get("thumbnailurl"));
		}
		
		if(	map.get("groupinfo")!= null  )
		{ 
		        intent.putExtra("groupinfo", (String)map.get("groupinfo"));
		}
		
		if(	map.get("piclist")!= null  )
		{ 
		        intent.putExtra("piclist", (String)map.get("piclist"));
		}	
		
		
	}
		 // Restricting the broadcast to this package keeps status and file names inside the app.
		 intent.setPackage(getPackageName());
		 RecordPlayerService.this.sendBroadcast(intent);
  }
  
 /**
  * Registered without a Handler, so onReceive runs on the main thread. Playing and recording start
  * synchronously there, while network work is handed to new threads.
  */
 public class CommandReceiver extends BroadcastReceiver {

		public CommandReceiver() {
			 
		}
		 
		  /**
		   * Every command resets the storage folder first, then reads the sender, defaulting to
		   * "android" when the extra is missing, and switches on the "cmd" extra.
		   */
		  @Override
		public void onReceive(Context context, Intent intent) { 
			  // Must run before any case creates a RecorderPlayerVoice_Service or
			  // DownloadFileToServerByHttp, since both read this field.
			  xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString() + "/voicefile/";
			  String Sendernumber = "";
			  Sendernumber = intent.getStringExtra("Sendernumber");
			  if(Sendernumber == null )
			  {
				  Sendernumber = "android";
			  }
			  Log.d(THIS_FILE,"CommandReceiver Sendernumber:" + Sendernumber);
				 int what = intent.getIntExtra("cmd", -1);
				 switch (what) { 

				 case CMD_PLAY: 
				 {

					 String fileaddr =	intent.getStringExtra("fileaddr");
					 String sFilename =	intent.getStringExtra("Filename");

					Log.d(THIS_FILE,"CMD_PLAY fileaddr::" + fileaddr);
					Log.d(THIS_FILE,"CMD_PLAY sFilename::" + sFilename);
					// Tears the old object down fully: it stops playback, stops any active
					// recording, then drops the reference, so two players or recorders never run
					// together.
					if(recorderplayer_file != null)
					{
						recorderplayer_file.stopPlaying();
						try {
							recorderplayer_file.stopRecording();
						} catch (IOException e) {
							 
							e.printStackTrace(); 
						}
						recorderplayer_file = null;
					}
					 
					// In play mode the constructor keeps fileaddr and Filename as given; the 30000
					// ms limit only matters for recording. The constructor stores neither the
					// sender nor the message arguments.
					recorderplayer_file = new RecorderPlayerVoice_Service(context,fileaddr,sFilename,"Alex Morgan","player test","play",30000);
	                
		            // run() is called directly rather than on a thread, so startPlaying, including
		            // the blocking prepare(), runs on the receiver's thread.
		            recorderplayer_file.run();
					
	                break; 
				 }
				 case CMD_HTTP_DOWNLOAD_START: 
				 {
					// The start status goes out at once, before the download thread exists, so the
					// caller can show progress immediately.
					Intent statusIntent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
					statusIntent.putExtra("cmd", String.valueOf(CMD_HTTP_DOWNLOAD_START));
					statusIntent.setPackage(getPackageName());
					RecordPlayerService.this.sendBroadcast(statusIntent);

					String fileurl =	intent.getStringExtra("fileurl");
					String msgid =	intent.getStringExtra("msgid");
					
                    String filetypes =	intent.getStringExtra("filetype"); 
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("filetype", filetypes);	 
					
					Log.e(THIS_FILE,"CMD_HTTP_DOWNLOAD_STARTfiletype:" + filetypes);
					// The download constructor ignores the context and the null file name; it
					// keeps only the URL, sender, message id and a copy of the map holding
					// filetype.
					DownloadFileToServerByHttp futh =new DownloadFileToServerByHttp(context,fileurl,null,Sendernumber,msgid,map);
                    Thread th = new Thread(futh);
    				th.start();
    				
					Bundle bundle = new Bundle();
					bundle.putString("fileurl", fileurl);
					 
					bundle.putString("msgid", msgid);
				 
					bundle.putString("Sendernumber", Sendernumber); 

					break;
				 }
						 
				 
					 // Uploads a file that already exists at fileaddr plus Filename. It first
					 // stops any active recording so a clip still being written is closed before
					 // its length is measured.
					 case CMD_HTTP_UPLOAD_START: 
					 {
						 String  FilePath = "";
						 String SendMsg ="";
						 FilePath =	intent.getStringExtra("fileaddr");
						 String Filename =	intent.getStringExtra("Filename");
						 SendMsg =	intent.getStringExtra("SendMsg");
						 String subject =	intent.getStringExtra("subject");
						
						 if(recorderplayer_file!= null)
						 {
								try {
									recorderplayer_file.stopRecording();
								} catch (IOException e) {
									e.printStackTrace();
								}
						 }

					Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_STARTsendhttp FilePath:"+FilePath+Filename+" SendMsg:"+SendMsg);
				     HashMap<String, Object> map_value = new HashMap<String, Object>();
				  	File photo = new File(FilePath+Filename);
				   
				   Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_START:file length"+photo.length());
				   // When the file does not exist nothing is uploaded and no status broadcast is
				   // sent.
				   if(photo != null && photo.exists())
				   {	
					// Size in whole KiB, rounded down and raised to at least 1: 500 bytes gives 0
					// and then 1, and 2560 bytes gives 2.
					long filelength = photo.length()/1024;
					if(filelength <= 0)
					{
						filelength = 1;
					}
					{
			
					 	map_value.put("Filename", Filename);
				    	map_value.put("filepath", FilePath);
				     
				    	map_value.put("subject", subject);
				    	map_value.put("filesize", String.valueOf(filelength));
				    	map_value.put("thumbnailurl","local");
					map_value.put("filetype", "aac");
				    	map_value.put("SendMsg", SendMsg);
					// The URL is built here from the proxy prefix, date fragment and file name; it
					// is not returned by the upload.
					map_value.put("fileurl", file_proxyaddress +date_str+Filename);

					}
					 
					  // The constructor broadcasts CMD_HTTP_UPLOAD_START on this thread before the
					  // upload thread starts.
					  SendFileToServerByHttp sfth =new SendFileToServerByHttp(FilePath,Filename,Sendernumber,SendMsg,map_value);
			        
                        Thread rth = new Thread(sfth);
                        rth.start();  
                        
                        Log.d(THIS_FILE,"CMD_HTTP_UPLOAD_STARTsendhttp Sendernumber:" + Sendernumber);
				    } 
					 
					 break;
					 }
// ptt finish 			
					case CMD_RECORD_STOP:
						
						    // Acts only while a recorder object exists. Stopping it here closes
						    // the file even if the recorder already stopped itself on a
						    // max-duration event, in which case only the tick thread is stopped.
						    if(recorderplayer_file!= null)
							{
								try {
									recorderplayer_file.stopRecording();
								} catch (IOException e) {
								 
									e.printStackTrace();
								}
								 
								   // The intent must carry SendMsg, since equalsIgnoreCase is
								   // called on it; only the value PTT, in any case, leads to an
								   // upload.
								   String SendMsg =	intent.getStringExtra("SendMsg");
								   String subject =	intent.getStringExtra("subject");
							      HashMap<String, Object> map1 = new HashMap<String, Object>();
								  
								   // Record mode set this path to the voicefile folder, so the
								   // file checked is the one just recorded.
								   File pttfile = new File(recorderplayer_file.GetFilePath()+recorderplayer_file.GetFilename());
									    
								   Log.d(THIS_FILE,"ACTION_UP:file length"+pttfile.length());
								   // Getfileseize returns the value stopRecording saved, which is
								   // getMaxAmplitude, not a byte count.
								   Log.d(THIS_FILE,"ACTION_UP:file size"+recorderplayer_file.Getfileseize());
						 
								  if(pttfile != null && pttfile.exists() && SendMsg.equalsIgnoreCase("PTT"))
								  {
									  long filesize1 = pttfile.length();
									 
									   filesize1 = filesize1/1024;
									   if(filesize1 <= 0)
									   {
										   filesize1 = 1;
									   }
									   // The URL drops the ".mp3" suffix, unlike
									   // CMD_HTTP_UPLOAD_START, which puts the full file name in
									   // fileurl.
									   String fileNamehttp = recorderplayer_file.GetFilename().replace(".mp3", "");
									   map1.put("Filename", recorderplayer_file.GetFilename());
									   map1.put("filepath", recorderplayer_file.GetFilePath());
									   map1.put("subject", subject);
									   map1.put("filesize",String.valueOf(filesize1));
									   map1.put("thumbnailurl", "local");
									   map1.put("filetype", "aac");


									   map1.put("SendMsg", SendMsg);  
									   
									   String fileurls = file_proxyaddress +date_str+fileNamehttp;
									   map1.put("fileurl", fileurls);
									    
									    
									   SendFileToServerByHttp sfth =new SendFileToServerByHttp(recorderplayer_file.GetFilePath(),recorderplayer_file.GetFilename(),Sendernumber,SendMsg,map1);
									   Thread th = new Thread(sfth);
									   th.start();
									   Log.d(THIS_FILE,"PlayRecordReceiver:CMD_RECORD_STOPsendhttp Sendernumber:" + Sendernumber);
								  }
							} 	 
							break;
					// Starts a new recording after discarding any current player or recorder. Null
					// extras become empty strings.
					case CMD_RECORD_START: 
					{
						 String filepath = "";
						
						 if(recorderplayer_file != null)
							{
								recorderplayer_file.stopPlaying();
								try {
									recorderplayer_file.stopRecording();
								} catch (IOException e) {
									 
									e.printStackTrace();
								}
								recorderplayer_file = null;
							} 
						 filepath =	intent.getStringExtra("filepath");
						 String Filename = intent.getStringExtra("Filename");
						 if(filepath == null)
						 {
							 filepath = "";
						 }
						 if(Filename == null)
						 {
							 Filename = "";
						 }
						  
						 // An empty Filename makes the constructor generate a hashed name. In
						 // record mode the constructor replaces the filepath argument with the
						 // voicefile folder, so the filepath extra has no effect on where audio is
						 // written. The limit is 120000 ms, two minutes.
						 recorderplayer_file = new RecorderPlayerVoice_Service(context,filepath,Filename,Sendernumber,"player test","record",120000);
                         
			            recorderplayer_file.run();
			            Log.d(THIS_FILE,"CMD_RECORD_START Sendernumber:" + Sendernumber);
						 
						 break;
					}
						 
					// Stops playback only; an active recording keeps running. Because stopPlaying
					// sets timeBool, the recording tick thread also ends.
					case CMD_STOP: 
				    
						if(recorderplayer_file != null)
						{
							recorderplayer_file.stopPlaying();
							
						}
						
						  break;
						  
						  // Uploads only the thumbnail file of a location message; the map carries
						  // geolocation and a thumbnailurl but no fileurl or filetype.
						  case CMD_HTTP_UPLOAD_LOCATION_START: 
						  {
							   String FilePath = "";
							   String SendMsg ="";
							   String geolocation = "";
							   	String Thnumbname="";
							 FilePath =	intent.getStringExtra("fileaddr");
							 Thnumbname =	intent.getStringExtra("Thnumbname");
							 SendMsg =	intent.getStringExtra("SendMsg");
							 String subject =	intent.getStringExtra("subject");
							 geolocation =	intent.getStringExtra("geolocation");

							 Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_LOCATION_STARTsendhttp FilePath:"+FilePath+Thnumbname+" SendMsg:"+SendMsg);
						     HashMap<String, Object> map_value = new HashMap<String, Object>();
						  	File thumnaile_photo = new File(FilePath+Thnumbname);
						   
						   Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_LOCATION_START length:"+thumnaile_photo.length());
						   if(thumnaile_photo != null && thumnaile_photo.exists())
						   {	
							long filelength1 = thumnaile_photo.length()/1024;
							if(filelength1 <= 0)
							{
								filelength1 = 1;
							}
							{
					
								map_value.put("geolocation", geolocation);
								map_value.put("Thnumbname", Thnumbname);
							    	map_value.put("filepath", FilePath);
							     
							    	map_value.put("subject", subject);
							    	map_value.put("filesize", String.valueOf(filelength1));
							    		 map_value.put("thumbnailurl", file_proxyaddress +date_str+Thnumbname);
								     
								    	map_value.put("SendMsg", SendMsg);

							}
							   
							   SendFileToServerByHttp sthttp =new SendFileToServerByHttp(FilePath,Thnumbname,Sendernumber,SendMsg,map_value);
				               Thread http_th = new Thread(sthttp);
				                              http_th.start(); 
				               Log.d(THIS_FILE,"CMD_HTTP_UPLOAD_LOCATION_STARTsendhttp Sendernumber:" + Sendernumber);
				           } 
							 
							 break;
						  }
						         // Uploads a picture and its thumbnail. The main file must exist,
						         // and the thumbnail name is passed on so the image uploader can
						         // send it first.
						         case CMD_HTTP_UPLOAD_PHOTO_START: 
						         {
						
						 String FilePath = "";
						 String SendMsg ="";
						 String Thnumbname1 ="";
						 FilePath =	intent.getStringExtra("fileaddr");
						 String Filename =	intent.getStringExtra("Filename");
						 Thnumbname1 =	intent.getStringExtra("Thnumbname");

						 SendMsg =	intent.getStringExtra("SendMsg");
						 String subject =	intent.getStringExtra("subject");
						 String filetypes1 =	intent.getStringExtra("filetype");

				           Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START  sendhttp FilePath:"+FilePath+Filename+" SendMsg:"+SendMsg);
					     HashMap<String, Object> map_value = new HashMap<String, Object>();
					  	File pic_photo = new File(FilePath+Filename);
					   
					   Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START length:"+pic_photo.length());
					   if(pic_photo != null && pic_photo.exists())
					   {	
						long filelength2 = pic_photo.length()/1024;

						if(filelength2 <= 0)
						{
							filelength2 = 1;
						}
						{
				
						    map_value.put("Filename", Filename);
						    map_value.put("Thnumbname", Thnumbname1);

						    	map_value.put("filepath", FilePath);
						     
						    	map_value.put("subject", subject);
						    	map_value.put("filesize", String.valueOf(filelength2));
						    		 map_value.put("thumbnailurl", file_proxyaddress +date_str+Thnumbname1);
									map_value.put("filetype", filetypes1);
							     
							    	map_value.put("SendMsg", SendMsg);
									map_value.put("fileurl", file_proxyaddress +date_str+Filename);
							
						}
						  
						    Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START send it length:"+pic_photo.length());

							// The six-argument constructor keeps ThumbFilename and sends
							// CMD_HTTP_UPLOAD_START with the map on this thread.
							SendImageToServerByHttp sfth =new SendImageToServerByHttp(FilePath,Thnumbname1,Filename,Sendernumber,SendMsg,map_value);
				             Thread rth = new Thread(sfth);
				             rth.start(); 
				             
				             Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_STARTsendhttp Sendernumber:" + Sendernumber);
							
					  }
					  else
					  {
						  Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START no Sendernumber:" + Sendernumber);
							 
					  }
						 
						 break;
						         }
				 } 
		 } 
	 
}
  /**
   * Returns the MD5 digest of the UTF-8 bytes as lowercase hex, 32 characters, used to build file
   * names. Null input, or a missing MD5 provider, returns null, and every caller then falls back
   * to the unhashed string.
   */
  private String gethashstring(String xmlTagStr) {

			if (xmlTagStr == null)
				return null;
			String cacheFileHash = null;
			try {

				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.reset();
				digest.update(xmlTagStr.getBytes(Charset.forName("UTF8")));
				final byte[] resultByte = digest.digest();
				cacheFileHash = new String(Hex.encodeHex(resultByte));

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			return cacheFileHash;
		}
 
  /**
   * Wraps one play or record session. run() picks startPlaying or startRecording from type, and an
   * UpdateTime thread then broadcasts progress once a second until timeBool is set by stopPlaying
   * or stopRecording.
   */
  class RecorderPlayerVoice_Service implements Runnable
  {
	    public static final String UPDATE_STATUS = "BelviLor.ACTION_UI_UPDATE";
	    /**
	     * Tick counter, not a size: it starts at 1 and goes up by one per broadcast, so after
	     * three ticks the values sent were 1, 2 and 3, roughly the seconds recorded.
	     */
	    int recordfilesize = 1;
        private MediaRecorder mRecorder = null; 
        private MediaPlayer mPlayer = null;
        Context RecorderPlayercontext = null;
        	/**
        	 * Stop flag polled by UpdateTime; the stop methods set it and the thread clears it
        	 * again on exit.
        	 */
        	public boolean timeBool = false;
			UpdateTime updateTime = null;
			/**
			 * Set to 1 only by the completion listener just before its last progress broadcast;
			 * startPlaying and stopPlaying reset it to 0.
			 */
			public int Playend = 0;
			int fileseize = 0;
			int max_duration_ms ;
        private String FileAddr; 
        private String Filename;
        private String type;
        /**
         * updateTime is always null at this point, so the branch depends only on type. Play mode
         * keeps the given path and name, and any other type generates a name when Filename is
         * empty and forces the voicefile folder.
         */
        public RecorderPlayerVoice_Service( Context context,String FileAddr,String Filename,String Sendernumber,String SendMsg ,String type , int maxduration)
        {
           this.FileAddr = FileAddr;
           this.Filename = Filename;
           this.type = type;
           max_duration_ms = maxduration;
           RecorderPlayercontext = context;
              if(updateTime == null && type.equalsIgnoreCase("play"))
              {
            	  Log.e(THIS_FILE,  "server start");
            	  
              }
              else{
            	  recordfilesize = 1;
            	  long timestamp = System.currentTimeMillis();
     			 // The name comes from the timestamp pattern plus "-" plus epoch millis, hashed to
     			 // 32 hex characters and given ".mp3". The suffix is only a name: startRecording
     			 // writes a THREE_GPP container with AAC audio.
     			 String date_format = formatter.format(new Date());
     			 String date_str = date_format+"-" + timestamp;
     			String hash_Filename = gethashstring(date_str) + ".mp3";
     			if(hash_Filename == null)
     			{
     				hash_Filename = date_str + ".mp3";
     			}
            	  // Filename must not be null here; the receiver turns a missing extra into an
            	  // empty string for this reason.
            	  if(Filename.length() <= 0 )
            	  {
            		  this.Filename =  hash_Filename;

            	  }
                     // Creates the voicefile folder if needed, so MediaRecorder can open its
                     // output file there.
                     this.FileAddr = xmpp_chat_filepath;
                    File file = new File(this.FileAddr);
            		if(!file.exists())
            		{
            	      file.mkdirs();
            		}
              }
              Log.e(THIS_FILE,"RecorderPlayerVoice FileAddr1 :" + this.FileAddr + this.Filename);
        }
        /**
         * Stops any recording and playback if the object is collected while still active.
         */
        @Override
        protected  void finalize() throws Throwable {
	     super.finalize(); 
	     stopRecording();
	     stopPlaying();
	     
        } 
        /**
         * Returns the amplitude saved by stopRecording, or 0 before any stop.
         */
        public int  Getfileseize()
        {
        	 
           return fileseize;
        }
        public String   GetFilename()
        {
        	return Filename;
        } 
        public String   GetFilePath()
        {
            return FileAddr;
        }
         
        
        //play
        private void startPlaying() { 
        	// Resets Playend, prepares the file synchronously and starts it. It then broadcasts
        	// CMD_PLAY with the duration in milliseconds and starts the one-second progress
        	// thread. On IOException or IllegalStateException nothing is broadcast and no tick
        	// thread starts.
        	Playend = 0;
        	Log.d(THIS_FILE, "startPlaying FileAddr:"+FileAddr+" :"+Filename);
	         mPlayer = new MediaPlayer(); 
	         mPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						
						stopPlaying();
						Log.i(THIS_FILE, " mPlayer  release");
						
					}
				});
	      try { 
		        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		        mPlayer.setDataSource(FileAddr+Filename);
		        Log.e(THIS_FILE, " FileAddr 2:"+FileAddr+Filename);
	              mPlayer.prepare();
	              // This replaces the listener set just above, so completion runs the service-wide
	              // Playend, updateUi and stopPlaying sequence.
	              mPlayer
					.setOnCompletionListener(completed);
	              mPlayer.start();
	              
	              Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
	              intent.putExtra("cmd", String.valueOf(CMD_PLAY)); 
	              intent.putExtra("Duration", mPlayer.getDuration());
	              updateTime = new UpdateTime();
	              updateTime.start();

	              intent.setPackage(getPackageName());
	              RecordPlayerService.this.sendBroadcast(intent);


	          } catch (IOException e) {
	              Log.d(THIS_FILE, "startPlaying prepare() failed");
	          } catch(IllegalStateException e){
	        	  
	          }
        } 
      
                 
        /**
         * Ends the tick thread and, only when a player exists, sends CMD_STOP with the duration
         * before releasing it, because a released player can no longer report its duration.
         * Further calls find mPlayer null and send nothing, so repeats are harmless.
         */
        public void stopPlaying() {  
        	     Playend = 0;
        	     timeBool = true;
                   if(mPlayer != null)
                   {
                	   Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
               		 intent.putExtra("cmd", String.valueOf(CMD_STOP));
               		 intent.putExtra("Duration", mPlayer.getDuration());
              		 intent.setPackage(getPackageName());
              		 RecordPlayerService.this.sendBroadcast(intent);
               	 
	                   mPlayer.release();
	                   mPlayer = null;
                   }
               
        } 
        
        /**
         * The setters run in the order MediaRecorder's state machine needs: audio source before
         * output format, and format before file and encoder. The result is mono AAC at 8000 Hz
         * with the session's maximum duration. Any info event, including reaching the limit, stops
         * the recorder; nothing is uploaded until CMD_RECORD_STOP arrives.
         */
        private void startRecording() { 
        	mRecorder = new MediaRecorder();
	    
        	
        	mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					Log.d(THIS_FILE,  "setOnInfoListener what:" + what);
					
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
					{
						Log.d(THIS_FILE,  "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra:" + extra);

					}
					else if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
					{
						Log.d(THIS_FILE,  "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED extra:" + extra);

					}
					else{
						Log.d(THIS_FILE,  "MEDIA_RECORDER_INFO_UNKNOWN extra:" + extra);

					}
					try {
						stopRecording();
					} catch (IOException e1) {
						 
						e1.printStackTrace();
					}
					
				}
			});
	        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

	        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	        mRecorder.setOutputFile(FileAddr+Filename);
	        mRecorder.setMaxDuration(max_duration_ms);

	        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

	        mRecorder.setAudioChannels(1);
	        mRecorder.setAudioSamplingRate(8000);	
	        
	        try {
	            mRecorder.prepare();
	            mRecorder.start();
	            
                    updateTime = new UpdateTime();
                    updateTime.start();
                 
	        }
	        catch(IllegalStateException | IOException e)
	        {
                // When prepare or start fails, the tick thread never starts and the recorder
                // object is kept, so a later stopRecording goes through its catch branch.
                Toast.makeText(RecordPlayerService.this, "startRecording start failed,Your mic have used by other application ", Toast.LENGTH_LONG).show();
	            Log.d(THIS_FILE, "startRecording prepare() failed");
	        	  Log.d(THIS_FILE, "startRecording start() failed");
	        } 
        } 

        /**
         * Sets the stop flag for the tick thread and saves the recorder's max amplitude before
         * stopping. When no recorder exists, only the flag changes.
         */
        public void stopRecording() throws IOException {
        	timeBool = true;
        	if(mRecorder != null){
        		fileseize = mRecorder.getMaxAmplitude();
        		try {
		            // stop() throws IllegalStateException if the recorder never started, and a
		            // RuntimeException if it was stopped before any audio was captured; the catch
		            // then releases the recorder and drops it.
		            mRecorder.stop();
		            mRecorder.reset();
		            mRecorder.release();
		            mRecorder = null;

				
			}catch(RuntimeException e)
			{
				
				mRecorder.release();
				mRecorder = null;
				Toast.makeText(RecordPlayerService.this, "mRecorder.stop,please try again.", Toast.LENGTH_LONG);

				
			}
        	}
        } 
       
        /**
         * Returns the recorder's max amplitude while recording, and 0 when no recorder exists.
         */
        public int GetRecordFileSize()
        {
               if(mRecorder != null)
            	   return mRecorder.getMaxAmplitude();
        	
        	return 0;
        }
        
        

 /**
  * Sends duration, current position and Playend as a CMD_PLAYER_PROGRESS broadcast. If reading the
  * position throws, for example because the player was released on another thread, the tick is
  * skipped rather than sent with a stale value.
  */
 private void updateUi() {
		if (mPlayer != null) {
			Intent intent = new Intent(
					"com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
			int currentposition;
			try {
				System.out.println("getDuration:" + mPlayer.getDuration());
				System.out.println("getCurrentPosition:"
						+ mPlayer.getCurrentPosition());
				currentposition =  mPlayer.getCurrentPosition();
			} catch (Exception ex) {
				return;
			}
			intent.putExtra("Duration", mPlayer.getDuration());
			intent.putExtra("currentposition", currentposition);
			intent.putExtra("Playend", Playend);
			intent.putExtra("cmd", String.valueOf(CMD_PLAYER_PROGRESS));
			intent.setPackage(getPackageName());
			RecordPlayerService.this.sendBroadcast(intent);

		}	
  }	
 /**
  * Sends the tick counter as recordfilesize with CMD_GET_RECORD_SIZE and then increments it;
  * nothing is sent once the recorder is gone.
  */
 private void UpdtaeRecordFileSize()
 {
		if (mRecorder != null) {
			Intent intent = new Intent(
					"com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
			try {
				 
				System.out.println("recordfilesize:"+ recordfilesize);
				
			} catch (Exception ex) {
				return;
			}
			intent.putExtra("recordfilesize", recordfilesize++);
		 
			intent.putExtra("Playend", Playend);
			intent.putExtra("cmd", String.valueOf(CMD_GET_RECORD_SIZE));
			intent.setPackage(getPackageName());
			RecordPlayerService.this.sendBroadcast(intent);

		} 
		
		
 }	
 
 
  /**
   * Checks the flag before each tick and then sleeps one second, so the first tick is immediate
   * and a stop is noticed within about a second. Exceptions, including interrupts, are caught and
   * the loop continues. On exit it clears timeBool.
   */
  private class UpdateTime extends Thread {
		public void run() {
			while (true) {
				if (timeBool)
					break;
				try {
					if (type.equalsIgnoreCase("play")) {
						updateUi();
					}
					else if (type.equalsIgnoreCase("record")) {
						UpdtaeRecordFileSize();
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			timeBool = false;
			Log.e(THIS_FILE, "server thread over.");

		}
	}
  		/**
  		 * A type other than record or play, in any case, does nothing.
  		 */
  		@Override
		public void run() {
			if(type.equalsIgnoreCase("record"))
			{
				startRecording();
			}
			else if(type.equalsIgnoreCase("play"))
			{
				startPlaying();
			}
			 
		}
  
  }
  //send file to http server
  class SendFileToServerByHttp implements Runnable
	{
		private String FileAddr; 
        private String Filename;
        HashMap<String, Object> map;
	/**
	 * Copies the map so later puts do not touch the caller's map, then broadcasts
	 * CMD_HTTP_UPLOAD_START with the caller's map on the constructing thread.
	 */
	public SendFileToServerByHttp(String FileAddr,String Filename,String Sendernumber,String SendMsg,HashMap<String, Object> map)
		{
                  this.FileAddr = FileAddr;
                  this.Filename = Filename;
                  this.map = new HashMap<String, Object>();
                  if(map != null){
                	  
         		   this.map.putAll(map) ;
                  }
                 
                  rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START),map);

		}
	
	/**
	 * Without a network it reports failure at once. Otherwise a Wiat_time_close thread sends a
	 * CMD_HTTP_UPLOAD_FINISH carrying only "cmd" after two seconds, while the upload sends its own
	 * FINISH with uploadresult. A listener can therefore get two FINISH broadcasts per upload, in
	 * either order.
	 */
	@Override
	public void run() {
		if(!isNetworkAvailable(RecordPlayerService.this))
		{
			 
			map.put("uploadresult", "false");
			rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
		}
		else{
			
	    Wiat_time_close wte = new 	Wiat_time_close(map);
         Thread  th2 = new Thread(wte);
         
         th2.start();
	
					try {	
						 int ret =  Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this);
						 // Only -1 counts as failure; any other return value is reported as
						 // "true".
						 if(ret == -1)
						 {
							 map.put("uploadresult", "false");
						 }
						 else
							 map.put("uploadresult", "true");
						 rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);						 
						
					} catch (Exception e) {

						map.put("uploadresult", "false");
						rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
						e.printStackTrace();
					} 
		}

	   }

 } 
  /**
   * After a two-second sleep it sends CMD_HTTP_UPLOAD_FINISH. The map copied in the constructor is
   * cleared first, so that broadcast carries only "cmd".
   */
  class Wiat_time_close implements Runnable
  {
	   private final HashMap<String, Object> mapp = new HashMap<String, Object>();
	    
	  public Wiat_time_close(HashMap<String, Object> map)
	  {
		   if(mapp != null)
		   { mapp.clear();
			   mapp.putAll(map);
		   }
	  }
		@Override
		public void run() {
			try {
				Thread.sleep(2*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			 mapp.clear();
			rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),mapp);

			
		}
	  
  }
  /**
   * Downloads one file into the voicefile folder under a generated name and reports
   * CMD_HTTP_DOWNLOAD_FINISH. The file name, sender, folder and message id are included only when
   * HttpDownLoad returns a name; if the download throws, no finish broadcast is sent.
   */
  class DownloadFileToServerByHttp implements Runnable
	{
		
	       private String fileurl;
               private String Sendernumber;
               private String msgid;
               HashMap<String, Object> map;
            String filetype = "";
		public DownloadFileToServerByHttp(Context context ,String fileurl,String Filename,String Sendernumber,String msgid,HashMap<String, Object> map)
		{
			    
	            this.fileurl = fileurl;
	            this.Sendernumber = Sendernumber;
	            this.msgid = msgid;
                    this.map = new HashMap<String, Object>();
                    if(map != null){
        		   this.map.putAll(map) ;
                    }
               

		}

	@Override
	public void run() {
		try {

   			long timestamp = System.currentTimeMillis();
   			 String date_format = formatter.format(new Date());
   			 filetype = (String)map.get("filetype");
   			 
			// The name is the formatted time plus "-" plus epoch millis, hashed to hex when MD5 is
			// available. filetype is passed to HttpDownLoad along with it, and the method returns
			// the name actually used.
			String genfileName =date_format+"-" + timestamp;
			genfileName = gethashstring(genfileName);
  			if(genfileName == null)
  			{
  				genfileName = date_format+"-" + timestamp;
  			}
			
			// Read on the worker thread; the receiver set it before starting this thread.
			String filepath = xmpp_chat_filepath;
            File file = new File(filepath);
    		if(!file.exists())
    		{
    			 file.mkdirs();
    		}
			
             String sFilename = HttpDownLoad.downloadFileByhttp(fileurl, filepath, genfileName,filetype);
			 Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
				
			 intent.putExtra("cmd", String.valueOf(CMD_HTTP_DOWNLOAD_FINISH));
						if(sFilename != null )
						{
			        	intent.putExtra("Filename", sFilename);
						intent.putExtra("Sendernumber", Sendernumber); 
						intent.putExtra("filepath", filepath);
		                intent.putExtra("msgid", msgid);  

						}
			 
			 intent.setPackage(getPackageName());
			 RecordPlayerService.this.sendBroadcast(intent);
	

		} catch (Exception e) {
			e.printStackTrace();
		}		
		 
	} 
} 
  /**
   * AsyncTask whose doInBackground returns a fixed string constant and whose other callbacks only
   * call super.
   */
  class DownloadTask extends AsyncTask<Integer, Integer, String>
  {
	  @Override
	  protected void onPreExecute() {
		  super.onPreExecute();
	  }

	  @Override
	  protected String doInBackground(Integer... params) {
		  return "\u6267\u884c\u5b8c\u6bd5";
	  }

	  @Override
	  protected void onProgressUpdate(Integer... progress) {
		  super.onProgressUpdate(progress);
	  }

	  @Override
	  protected void onPostExecute(String result) {
		  super.onPostExecute(result);
	  }
  }
  
  /**
   * Uploads an optional thumbnail and then the main image. A heartbeat timer task built in the
   * constructor reports progress and gives up after 30 seconds, and run() cancels it when the
   * upload ends.
   */
  class SendImageToServerByHttp implements Runnable
	{
          private String FileAddr; 
          private String Filename;
          HashMap<String, Object> map;
		private String ThumbFilename = null;
		Calendar starup; //开始时间
		Calendar nowup;

		/**
		 * mapp is a snapshot of the map taken in the constructor, so timer broadcasts never carry
		 * uploadresult.
		 */
		Timer mTimer;
		 TimerTask mTimerTask;
		 private final HashMap<String, Object> mapp = new HashMap<String, Object>();

		 	/**
		 	 * map must be non-null: mapp.putAll(map) runs without the null check used for
		 	 * this.map.
		 	 */
		 	@SuppressWarnings("deprecation")
			public SendImageToServerByHttp(String FileAddr,String ThumbFilename,String Filename,final String Sendernumber,String SendMsg,HashMap<String, Object> map)
                  {
                    this.FileAddr = FileAddr;
                    this.Filename = Filename;
					this.ThumbFilename = ThumbFilename;

                    this.map = new HashMap<String, Object>();
                    if(map != null){
        		   this.map.putAll(map) ;
                     }
                    starup = Calendar.getInstance();  
                    mapp.putAll(map);
        		 mTimer = new Timer();
        		 mTimerTask = new TimerTask() {
        		     @Override
        		     public void run() {
        		    	 nowup = Calendar.getInstance(); 
        		    	 // Elapsed time in whole seconds from truncated epoch seconds, so it can
        		    	 // be off by almost a second: a start at 10.9 s and a tick at 40.1 s give
        		    	 // 40 − 10 = 30, which already ends the wait. The heartbeat below is sent
        		    	 // on every run, including the one that sends FINISH.
        		    	 long diff = (nowup.getTimeInMillis() /1000) - (starup.getTimeInMillis()/1000); 
        		    	
        		    	 if(diff >= 30)
        		    	 {
        		    		 mTimer.cancel();
                       		  mTimerTask.cancel();      		 
                       		  rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),mapp);

        		    	 }
                    	     rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART),mapp);

        		     }
        	  	  	  };
        		 rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START),map);
			}
		 	/**
		 	 * Same as the constructor above except that no thumbnail is set, so run() uploads only
		 	 * the main file.
		 	 */
		 	@SuppressWarnings("deprecation")
			public SendImageToServerByHttp(String FileAddr,String Filename,String Sendernumber,String SendMsg,HashMap<String, Object> map)
                  {
                    this.FileAddr = FileAddr;
                    this.Filename = Filename;
					

                    this.map = new HashMap<String, Object>();
                    if(map != null){
        		   this.map.putAll(map) ;
                     }
                    starup = Calendar.getInstance();  
                    mapp.putAll(map);
        		 mTimer = new Timer();
        		 mTimerTask = new TimerTask() {
        		     @Override
        		     public void run() {
        		    	 nowup = Calendar.getInstance(); 
        		    	 long diff = (nowup.getTimeInMillis() /1000) - (starup.getTimeInMillis()/1000); 
        		    	
        		    	 if(diff >= 30)
        		    	 {
        		    		 mTimer.cancel();
                     		  mTimerTask.cancel();      		 
                     		  rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),mapp);

        		    	 }
                    	     rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART),mapp);

        		     }
        	  	  	  };
        		 rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START),map);
			}
		/**
		 * After the wait and a heartbeat, it fails fast without a network. Otherwise it starts the
		 * two-second Wiat_time_close notice, uploads the thumbnail if present and then the main
		 * file, cancelling the timer before each FINISH broadcast.
		 */
		@Override
		public void run() {
			 Log.e(THIS_FILE, "SendImageToServerByHttp enter thread:"+FileAddr+ThumbFilename) ;
			 
	        int index = 0;
            // wait up to 20 seconds for the chat screen to be shown
            while(chat_session.chat_is_on == 0 && index < 20 )
            {
            	index ++;
			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
            }
            rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART),map);
				 
			if(!isNetworkAvailable(RecordPlayerService.this))
			{
				 
				map.put("uploadresult", "false");

				mTimer.cancel();
       		    mTimerTask.cancel();      		 
       		
				rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);

			}
			else{
			    Wiat_time_close wte = new 	Wiat_time_close(map);
		         Thread  th2 = new Thread(wte);
		         
		         th2.start();

					Log.e(THIS_FILE, "SendImageToServerByHttp ThumbFilename:"+FileAddr+ThumbFilename) ;

					try {	
						 
						 // A failed thumbnail upload reports failure and returns, so the main
						 // image is not sent.
						 if(ThumbFilename != null )
						 {
						 int ret =  Http_upload.UpLoadFileToServer(FileAddr+ThumbFilename,RecordPlayerService.this);
						 if(ret == -1)
							{
					        	 
					        	 map.put("uploadresult", "false");
				        		 mTimer.cancel();
				        		 mTimerTask.cancel();
				        		 rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
				        		 return;
							}
						 }
						 Log.e(THIS_FILE, "SendImageToServerByHttp Filename:"+FileAddr+Filename) ;
						    int ret =  Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this);
						    if(ret == -1)
							{
						    	 
						    	 map.put("uploadresult", "false");
					    	 
							}
						    else{
						    	
						    	map.put("uploadresult", "true");

						    }
						    mTimer.cancel();
	                		 mTimerTask.cancel();      		 
						rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
						 
					} catch (Exception e) {

						map.put("uploadresult", "false");
						mTimer.cancel();
	                    mTimerTask.cancel();      		 
						rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
						e.printStackTrace();
					} 
				
				}
			
		}
 }
  /**
   * Single-file variant that schedules its heartbeat in the constructor and sends no start
   * broadcast.
   */
  class SendImageToServerByHttp_back implements Runnable
	{
          private String FileAddr; 
          private String Filename;
          HashMap<String, Object> map;
          Calendar starup; //开始时间
  		Calendar nowup;

  		Timer mTimer;
  		 TimerTask mTimerTask;
  		 private final HashMap<String, Object> mapp = new HashMap<String, Object>();

		/**
		 * map must be non-null here as well, since mapp.putAll(map) has no null check.
		 */
		public  SendImageToServerByHttp_back(String FileAddr,String Filename,String Sendernumber,String SendMsg,HashMap<String, Object> map)
                {
                  this.FileAddr = FileAddr;
                  this.Filename = Filename;
                  
                  this.map = new HashMap<String, Object>();
                  if(map != null){
      		   this.map.putAll(map) ;
                  }
                  starup = Calendar.getInstance();  
                  mapp.putAll(map);
      		 mTimer = new Timer();
      		 mTimerTask = new TimerTask() {
      		     @Override
      		     public void run() {
      		    	 nowup = Calendar.getInstance(); 
      		    	 long diff = (nowup.getTimeInMillis() /1000) - (starup.getTimeInMillis()/1000); 
      		    	
      		    	 if(diff >= 30)
      		    	 {
      		    		 mTimer.cancel();
                   		  mTimerTask.cancel();      		 
                   		  rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),mapp);

      		    	 }
      		    	rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART),mapp);

      		     }
      	  	  	  };
      		  // First run after 1000 ms, then every 2000 ms: ticks fall at about 1, 3, 5 … 29 and
      		  // 31 s, and the 31 s tick is the first with diff ≥ 30, so it cancels the timer and
      		  // sends FINISH, followed by one last heartbeat.
      		  mTimer.schedule(mTimerTask, 1000, 2000);
		}
	
	/**
	 * Uploads one file, cancels the heartbeat timer and reports the result. On an exception it
	 * reports failure without cancelling the timer.
	 */
	@Override
	public void run() {
		if(!isNetworkAvailable(RecordPlayerService.this))
		{
			 
			map.put("uploadresult", "false");

			mTimer.cancel();
       		  mTimerTask.cancel();      		 
       		
			rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);

		}
		else{
					 	try {	
							    int ret =  Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this);
							    if(ret == -1)
								{
							    	 
							    	 map.put("uploadresult", "false");
							    
						        
								}
							    else{
							    	
							    	map.put("uploadresult", "true");

							    }
							    mTimer.cancel();
		                		  mTimerTask.cancel();      		 
							rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
							 
						} catch (Exception e) {

							map.put("uploadresult", "false");
							rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
							e.printStackTrace();
						} 
		} 
		 
	} 
 }	  

  /**
   * Thumbnail-only uploader; it sends CMD_HTTP_UPLOAD_START when constructed.
   */
  class SendThunmFileToServerByHttp implements Runnable
	{
          private String FileAddr; 
          private String Filename;
          HashMap<String, Object> map;
		public SendThunmFileToServerByHttp(String FileAddr,String Filename,String Sendernumber,String SendMsg,HashMap<String, Object> map)
		{
                  this.FileAddr = FileAddr;
                  this.Filename = Filename;
                  this.map = new HashMap<String, Object>();
                  if(map != null){
        		   this.map.putAll(map) ;
                  }
                 
                  rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START),map);

		}
	
	/**
	 * Reports CMD_HTTP_UPLOAD_FINISH only on a missing network, a -1 result or an exception; a
	 * successful upload sends no finish broadcast.
	 */
	@Override
	public void run() {
		if(!isNetworkAvailable(RecordPlayerService.this))
		{
			 
			map.put("uploadresult", "false");
			rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
		}
		else{
					 	try {	
							    int ret =  Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this);
							    if(ret == -1)
								{
							    	 
							    	 map.put("uploadresult", "false");
							    	 rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);

								}
						
					} catch (Exception e) {

						map.put("uploadresult", "false");
						rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH),map);
						e.printStackTrace();
					} 
				
				}
		 
	} 
 }
  /**
   * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A missing
   * ConnectivityManager, a null array or no connected entry all give false.
   */
  public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivity = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    if (connectivity == null) {
	       Log.i(THIS_FILE,"Unavailabel");
	        
	    } else {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                	Log.i(THIS_FILE,"Availabel");

	                    return true;
	                }
	            }
	        }
	        Log.i(THIS_FILE,"Unavailabel");

	    }
	    return false;
}
}
