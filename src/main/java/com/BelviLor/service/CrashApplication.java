/*
 * Installs CrashHandler when the process starts and offers static helpers: one overwrites the live
 * display metrics with fixed density values, and two download a URL's body into a file under a
 * directory prefix. Both downloaders name the file from the last URL path segment, set Digest
 * credentials for any host, fetch with GET, copy the body in 2 KB chunks, and shut the client down
 * in finally. Both are static synchronized, so calls to either run one at a time on the class
 * lock. They differ in the file names they build and in what they return.
 */
package com.BelviLor.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.BelviLor.ui.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CrashApplication extends Application {
	
	private static final boolean DebugFlag = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Registering in onCreate puts the handler in place before any activity of the process
		// starts.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}
	
	public void displayBriefMemory() 
	{
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
	}
	
	public static void changeMetrics(Context cont)
	{
		DisplayMetrics metrics = cont.getResources().getDisplayMetrics();
		DisplayMetrics dm = new DisplayMetrics();
		dm.scaledDensity = 26f/32.0f;
		dm.density = 26f/32.0f;
		dm.densityDpi = 130;
		dm.xdpi = 130.0f;
		dm.ydpi = 130.0f;
		// Only density fields take fixed values; pixel height and width are copied so the screen
		// size is unchanged.
		dm.heightPixels = metrics.heightPixels;
		dm.widthPixels = metrics.widthPixels;
	
		// setTo changes the Resources' own metrics object in place, so later lookups through the
		// same Resources see the new density.
		cont.getResources().getDisplayMetrics().setTo(dm);
	}
  
    
  //通过http方式下载文件
    public synchronized static  String downloadFileByhttp(String url,String wdurl,String defaultName ){
    	System.out.print("下载"+url);
    	String outfilename = null;
    	DefaultHttpClient   httpclient  =   new DefaultHttpClient();
        HttpGet    httpget     =   new HttpGet(url);
        FileOutputStream outStream=null;
        try {
        	String last =url.split("\\/")[url.split("\\/").length-1];
		    String nameParts[] = last.split("\\.");
		    String basename=defaultName;
		    String fileends ="";
		    if(nameParts.length==2)
		    {
		    	basename=nameParts[0];	   
		    	fileends=nameParts[1];
		    }
		    
		    
            // wdurl is joined as plain text, so it must end with a separator for the file to land
            // inside that directory.
            File wdFile = new File(wdurl+basename+"."+fileends);
                      
            // The old file is removed before the request is sent, so a later failure still leaves
            // no earlier copy.
            if(wdFile.exists()){
                 wdFile.delete();
                 wdFile = new File(wdurl+basename+"."+fileends);
                 
            }            
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), 
             new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD")); 	
            HttpResponse response=httpclient.execute(httpget);
            // On a non-200 status the method returns null before the output file is opened.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                return outfilename;
            }
            outStream = new FileOutputStream(wdFile);
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                InputStream instream = entity.getContent();
                byte buffer[] = new byte[1024 * 2];
            
                int len = 0;
                while ((len = instream.read(buffer)) != -1)
                {
                	outStream.write(buffer, 0, len);
                    
                }
                
                // The name is set only after the whole body is copied; with no entity an empty
                // file stays on disk and null is returned.
                outfilename = basename+ "."+ fileends;
            }
        	
            return outfilename;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return outfilename;
		} catch (IOException e) {
			e.printStackTrace();
			return outfilename;
		}
		finally
		{
			if(outStream!=null)
			{
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including the early return, and releases the client created for
			// this call.
			httpclient.getConnectionManager().shutdown();
		}
    }
    
    
  //通过http方式下载文件
    // Returns whether the file was saved; a download that fails midway leaves no file behind.
    public synchronized static  boolean downloadFileByUrl(String url,String wdurl ){
    	System.out.print("下载"+url);
    	boolean done = false;
    	DefaultHttpClient   httpclient  =   new DefaultHttpClient();
        HttpGet    httpget     =   new HttpGet(url);
        FileOutputStream outStream=null;
        File wdFile = null;
        try {
        	String last =url.split("\\/")[url.split("\\/").length-1];
		    String nameParts[] = last.split("\\.");
		    // With no default name, anything other than exactly one dot gives an empty base and a
		    // file named ".james".
		    String basename="";
		    if(nameParts.length==2)
		    {
		    	basename=nameParts[0];	   
		    }
            // The extension is always "james", whatever extension the URL has.
            wdFile = new File(wdurl+basename+"."+"james");
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), 
             new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD")); 
            
            HttpResponse response=httpclient.execute(httpget);
            // Returns false before the file is opened, so nothing is created here.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                return done;
            }
            outStream = new FileOutputStream(wdFile);
            
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
           
                InputStream instream = entity.getContent();
    
            
                byte buffer[] = new byte[1024 *2];
            
                int len = 0;
                while ((len = instream.read(buffer)) != -1)
                {
                	outStream.write(buffer, 0, len);
                    
                }
                done = true;
            }
        	
          
		} catch (ClientProtocolException e) {
			e.printStackTrace();
	
		} catch (IOException e) {
			e.printStackTrace();

		}
		finally
		{
			if(outStream!=null)
			{
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The delete runs only when the stream was opened, after close, and covers a
				// missing entity as well as an exception during the copy.
				if(!done)
				{
					wdFile.delete();
				}
			}
			httpclient.getConnectionManager().shutdown();
		}
		return done;
    }
	
	
}
