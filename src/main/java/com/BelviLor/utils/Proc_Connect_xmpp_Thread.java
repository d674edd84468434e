/*
 * Builds one shared XMPP session from stored credentials, then runs a watchdog loop on the thread
 * that calls run(). The constructor, unless a start is already recorded or the context is null,
 * replaces the static watchdog with a new one. run() tears down any existing static handle (except
 * when already started and connected), waits 1 s, and creates a new handle from shared
 * preferences. It logs in if the link is up, then enters the watchdog. The watchdog either
 * broadcasts "succ" and prunes old log files, or broadcasts "fail" and reconnects with a growing
 * delay. All of this state is static and shared by every instance.
 */
package com.BelviLor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.BelviLor.R;
import com.BelviLor.ui.GetPhoneBook;
import com.BelviLor.ui.SipHome;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.util.InetAddressUtils;

public class Proc_Connect_xmpp_Thread implements Runnable {
	protected static final String THIS_FILE = "Proc_Connect_xmpp_Thread";	
	/**
	 * Start state: the constructor stores its argument here unless the value is already 1, and
	 * run() turns 2 into 1; while it is 1, new instances leave the current watchdog in place.
	 */
	public static int isstart=0;
	/**
	 * The single session shared by every instance and the watchdog; run() nulls it and rebuilds
	 * it, and callers lock on it.
	 */
	public static  xmppsetting Xmppsetting_handle=null;
	
	/**
	 * The one watchdog; a new constructor call stops and replaces it.
	 */
	public static  CheckLiveRunnable checklive = null;
	 static long currtime = 0;
	 /**
	  * Consecutive reconnect attempts since the last healthy check; above 5 the retry wait grows
	  * from 2 s to 20 s.
	  */
	 static long reconnecttimes = 0;
	private Context context;
	/**
	 * Directory whose entries the watchdog prunes by the date in their path.
	 */
	private static String MYLOG_PATH_SDCARD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/log/";
	/**
	 * Its date part before "--" is what checkisdelete matches against file paths.
	 */
	private DateFormat logfile = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss-SSS");
	
	/**
	 * Base for the watchdog loop; it copies the given map into its own HashMap, so later changes
	 * to the caller's map do not reach it.
	 */
	public abstract class CheckLiveRunnable implements Runnable {
		HashMap<String, Object> httpmap = null;
		/**
		 * Loop flag: run() sets it true and loops while it stays true; run() in the outer class
		 * also reads it to avoid starting the loop a second time.
		 */
		boolean haverun = false;

		public CheckLiveRunnable(HashMap<String, Object> httpmap) {
			this.httpmap = new HashMap<String, Object>();
			if (httpmap != null)
				this.httpmap.putAll(httpmap);

		}

		/**
		 * Only clears the flag, so the loop ends at its next check, after any wait it is in has
		 * timed out.
		 */
		public void stop() {
			haverun = false;
			Log.i(THIS_FILE,
					" CheckLiveRunnable run ..... " + " stop haverun:"
							+ haverun);
		}

		@Override
		public void run() {
		}

	}

	public Proc_Connect_xmpp_Thread(Context context, int isstart) {
		Log.i(THIS_FILE,
				" Proc_Connect_xmpp_Thread xmpp server ..... " + " this.isstart:" + this.isstart 
								+ " isstart:" + isstart 
								+ " context:" + context);
		synchronized (Proc_Connect_xmpp_Thread.this) {
			this.context = context;
			if (this.isstart == 1 || context == null) {
				Log.i(THIS_FILE,
						" Proc_Connect_xmpp_Thread xmpp server have start."
								+ "isstart:" + this.isstart 
								+ " isstart:" + isstart 
								+ " context:" + context);
			} else {
				this.isstart = isstart;
				if (checklive != null) {
					checklive.stop();
					checklive = null;
				}
				
				HashMap<String, Object> checkmap = new HashMap<String, Object>();
				checklive = new CheckLiveRunnable(checkmap) {
					@Override
					public void run() {
						haverun = true;
						while (haverun) {
							 // Reads the static handle once, so the null check and the lock act on
							 // the same object even if run() swaps the field meanwhile.
							 final xmppsetting handle = Xmppsetting_handle;
							 if(handle!=null&&handle.getXmppConnect()!=null)
							 {
								 synchronized (handle) 
								 {
									 // Healthy means no pending reconnect request, a live
									 // connection and a completed login.
									 if (Xmppsetting_handle.re_connect==0
										&&Xmppsetting_handle.getXmppConnect()!=null
										&&Xmppsetting_handle.getXmppConnect().isConnected()==true
										&&Xmppsetting_handle.have_loging==1)
									{
										// A healthy check resets the backoff, so the next failure
										// starts again at 2 s.
										reconnecttimes = 0;
										// In the background a healthy link is only rechecked every
										// 30 s, with no status broadcast or log cleanup. The waits
										// release the handle's lock, so others can use it meanwhile.
										if (!GetPhoneBook.isRunningForeground(context)) {
											try {
												handle.wait(30 * 1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											continue;
										}
										
										// In the foreground, each healthy cycle broadcasts "succ",
										// waits 20 s, then prunes the log directory.
										SendNotifToHome_xmpp_chat("succ", "", 0);
										Log.d(THIS_FILE, " Proc_Connect_xmpp_Thread live  .......");
										try {
											handle.wait(20 * 1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										
										File mfile = new File(MYLOG_PATH_SDCARD_DIR);
										if (mfile == null)
												continue;
										boolean del = false;
										File mfiles[] = null;
										if (mfile != null && mfile.exists()) {
												mfiles = mfile.listFiles();
										} else {
												continue;
										}
							
										if (mfiles != null) {
												// Each entry whose path lacks today's, yesterday's
												// or the previous day's date is removed, whole
												// directories included.
												for (int i = 0; i < mfiles.length; i++) {
														mfile = mfiles[i];
														del = checkisdelete(mfile.getPath());
														if (del) {
																deleteFile(mfile);
														}
												}
										}
										// Counts completed foreground health cycles.
										currtime++;
									}
									else
									{
										if (!GetPhoneBook.isRunningForeground(context)) 
										{
											try {
												Thread.sleep(1);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										
										Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread try reconnect: ......."+Xmppsetting_handle.re_connect);
										reconnecttimes++;
										
										// Clears the reconnect request first, so the next pass
										// judges the link only by its new state.
										Xmppsetting_handle.re_connect=0;
										SendNotifToHome_xmpp_chat("fail", "", 0);
										// Both the teardown and the reconnect run while the
										// handle's lock is held.
										Xmppsetting_handle.setdisconnect();
										Xmppsetting_handle.xmppreconnect();
										
										
										int sleeptime =2000;
										// For example, attempts 1 to 5 wait 2 s each; the sixth
										// attempt and every later one waits 20 s.
										if(reconnecttimes>5)
											sleeptime =20*1000;		
										try {
											handle.wait(sleeptime);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								  }
								 // The short sleep outside the lock gives other threads a chance
								 // to take the handle's lock between passes.
								 try {
										Thread.sleep(1);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
							 }
						}
					}
				};

			}

		} 
	}
	
	/**
	 * Walks the interfaces in enumeration order and returns the first non-loopback IPv4 address;
	 * it returns null if there is none or if listing fails.
	 */
	public InetAddress getLocalHostIp() {
		try {

			
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface nif = en.nextElement();

				
				for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
						.hasMoreElements(); ) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						return ip;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Opens a TLS connection to hostname on port 443 from the local address and port given,
	 * completes the handshake and closes it; failures are only logged.
	 */
	public void testtlsvphone(InetAddress lockip,int lockport,String hostname)
	{
		// A local port of 0 passes this check and, as with any Java socket, lets the system pick a
		// free port.
		if(lockip==null||lockport<0||hostname==null)
		{
			Log.e(THIS_FILE,
					"InetAddress :" + lockip + " on port :" + lockport + " hostname:" + hostname); 
			return;
		}
		
		int port = 443;
		SSLSocket socket = null;
			SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			Log.e(THIS_FILE,"Creating a SSL Socket For " + hostname + " on port " + port); 
			Log.e(THIS_FILE,"Creating a SSL Socket For lockip " + lockip.getHostAddress() + " on lockport " + lockport);     	
			 
			try {
				
				socket = (SSLSocket) factory.createSocket(hostname, port,lockip,lockport);
				Log.e(THIS_FILE,"testtlsvphone " + hostname + "begin handshake"+ " getLocalPort:"+socket.getLocalPort());
				socket.startHandshake();    		
				socket.close();
				Log.e(THIS_FILE,"testtlsvphone Handshaking Complete"+hostname);
			} catch (UnknownHostException e) {
				Log.e(THIS_FILE," hostname:" +hostname+e.toString());         	
				e.printStackTrace();
			} catch (IOException e) {
				
				Log.e(THIS_FILE," hostname:" +hostname+e.toString());
				e.printStackTrace();
			} finally {
				if (null != socket) {
					try {
						socket.close();
					} catch (IOException e) {
						Log.e(THIS_FILE, "close hostname:" + hostname + e.toString()); 
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * Removes a file, or a directory after its contents depth first, since a directory can only be
	 * deleted once empty.
	 */
	public void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				// listFiles returns null when the directory cannot be read; then only the
				// delete below is tried.
				File files[] = file.listFiles(); // 声明目录下所有的文件
												 // files[];
				for (int i = 0; files != null && i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		}
	}
	/**
	 * Returns true when the path contains none of the last three calendar days in the "yyyy-MM-dd"
	 * form left after cutting at "--"; a path with no date at all is therefore deleted, and a null
	 * path is kept.
	 */
	private boolean checkisdelete(String filepath) {
		boolean del = false;
		if (filepath != null) {

			Date nowtime = new Date();
			String datecurrent = logfile.format(new Date());
			int curend = datecurrent.indexOf("--");
			if (curend > 0)
				datecurrent = datecurrent.substring(0, curend);

			// yesterday
			Date yesterday = new Date(nowtime.getTime() - 24 * 3600 * 1000);
			String dateyesterday = logfile.format(yesterday);
			int yesterdayend = dateyesterday.indexOf("--");
			if (yesterdayend > 0)
				dateyesterday = dateyesterday.substring(0, yesterdayend);
			Log.e(THIS_FILE," Proc_Connect_xmpp_Thread live date1="+dateyesterday);
			// yesterday end

			// last 2 days
			Date twodaysago = new Date(nowtime.getTime() - 24 * 3600 * 1000 - 24
					* 3600 * 1000);
			String datelast = logfile.format(twodaysago);
			int lastend = datelast.indexOf("--");
			if (lastend > 0)
				datelast = datelast.substring(0, lastend);
			// 2 days end

			if (filepath.indexOf(datecurrent) >= 0
					|| filepath.indexOf(dateyesterday) >= 0
					|| filepath.indexOf(datelast) >= 0) {
				del = false;
			} else {
				del = true;
				Log.e(THIS_FILE," Proc_Connect_xmpp_Thread live date2="+datelast);
			}
			

		}
		return del;
	}
	
	public void run() {

		if(Xmppsetting_handle!=null){
			
			Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread run ....."
					+ " this.isstart:" + isstart);
			// An instance started with 1 keeps a live session untouched; any other case drops the
			// current session.
			if(isstart==1&&Xmppsetting_handle.getXmppConnect().isConnected())
				return;
			
			if(isstart==2)
				isstart=1;	
				
			if(Xmppsetting_handle!=null)
			{
				synchronized (Xmppsetting_handle) {			
					Xmppsetting_handle.setdisconnect();
				}
			}	
			// Clearing the field before the 1 s sleep makes the block below rebuild the session.
			Xmppsetting_handle=null;
								
		}
			
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		
		if (Xmppsetting_handle == null) {
			
				synchronized (Proc_Connect_xmpp_Thread.this) {
						String getsharename = context.getResources().getString(
								R.string.pres_share_name);
						if (getsharename == null)
							getsharename = "comnet_pres_share";
		
						SharedPreferences sp = context.getSharedPreferences(getsharename,Context.MODE_PRIVATE );
		
						String username = sp.getString("username", "none");
						// Without a stored username nothing is built and the watchdog is not run.
						if (username.equalsIgnoreCase("none") || username == null)
							return;
						
						
						 String getxmpp_domain = context.getResources().getString(R.string.xmpp_domain_name);
						int xmpp_connect_port = 443;
						
						
						// An address from SipHome overrides the resource domain and port 443 only
						// when it is longer than 2 characters and the port longer than 1; a
						// non-numeric port makes Integer.valueOf throw NumberFormatException.
						if(SipHome.xmpp_address1!=null&&SipHome.xmpp_address1.length()>2&&SipHome.xmpp_port!=null&&SipHome.xmpp_port.length()>1)
						{
							getxmpp_domain = SipHome.xmpp_address1;	
							xmpp_connect_port = Integer.valueOf(SipHome.xmpp_port);
							Log.i(THIS_FILE,"use http get address->" + SipHome.xmpp_address1+":"+xmpp_connect_port); 
						}
						// The handle is published before the password is checked, so it stays set
						// even when the return below is taken.
						Xmppsetting_handle = new xmppsetting(context, getxmpp_domain, xmpp_connect_port);
										
						username = sp.getString("username", "none");
						username = username.trim();
		
						String password = sp.getString("password", "none");
						password = password.trim();
		
						if (password.equals("none") || username.equals("none")|| password==null||username==null) {
							return;
						}
		
						Xmppsetting_handle.SetUsernamePwd(username, password);
						// Login is attempted only if the connection is already up after the
						// credentials are set; the credentials are read again for it.
						if (Xmppsetting_handle.getXmppConnect().isConnected()) {
		
							username = sp.getString("username", "none");
							username = username.trim();
		
							password = sp.getString("password", "none");
							password = password.trim();
		
							if (password.equals("none") || username.equals("none")|| password==null||username==null) {
								return;
							}
		
							Xmppsetting_handle.setlogin(username, password);
					}
			}

		}
		
		if (checklive != null && !checklive.haverun) {
			// Runs the watchdog loop on this thread, so run() does not return while the loop is
			// active. A watchdog already running on another thread is not started twice.
			checklive.run();
		}

	}
	/**
	 * Broadcasts the session status with type "xmppchat"; the other and accid arguments are not
	 * used.
	 */
	int SendNotifToHome_xmpp_chat(String registerstatue,String other,int accid) {
		Log.d(THIS_FILE, "SendNotifToHome_xmpp_chat registerstatue:"
				+ registerstatue);

		Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("registerstatue", registerstatue);// succ or fail
		intent.putExtra("type", "xmppchat");

		context.sendBroadcast(intent);
		return 0;
	}

}
