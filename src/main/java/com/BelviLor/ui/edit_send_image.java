/*
 * Lets the user draw over a photo and send it. onCreate reads the folder, file names and recipient
 * from the launching Intent, loads the photo into the HandWrite view with the screen size, and
 * wires every button and the seek bar to this activity. The colour buttons, the seek bar and the
 * clear button change the pen on that view, and quick repeated taps on the view enlarge it.
 * Pressing send takes the drawn bitmap, saves a scaled JPEG and a small thumbnail into the same
 * folder, broadcasts their names with an upload command and closes. Any failure on that path
 * closes the activity without broadcasting.
 */
package com.BelviLor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.BelviLor.R;
import com.BelviLor.service.RecordPlayerService;
import com.BelviLor.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class edit_send_image extends Activity implements View.OnClickListener {
	private final static String THIS_FILE = "edit_send_image";
	
	/**
	 * Drawing view that receives the photo, pen colour and pen width, and hands back the bitmap
	 * that gets saved.
	 */
	HandWrite cust_image_pic;
	
	/**
	 * Panel that the option button shows or hides; openoptions records whether it was last shown.
	 */
	LinearLayout LinerLayout_showdailpad;
	
	SeekBar edit_image_seek;
	
	/**
	 * Time of the last accepted send or image click, in milliseconds. Both cases in onClick share
	 * it, so a send pressed within 800 ms of an image tap is ignored.
	 */
	long click_time;
	
	/**
	 * Output folder. It is joined to file names by plain concatenation, so it must end with a path
	 * separator.
	 */
	String xmpp_chat_filepath="";
	
	String PhtofileName = "";
	String PhtoThnumbname = "";
	
 	String sendNumber = "";
 	
 	boolean openoptions = false;
 	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.edit_send_image);
		
        Intent intent = getIntent();
		// Holds the same extra as xmpp_chat_filepath; this local copy only feeds the log and the
		// image load.
		String filepath = intent.getStringExtra("fileaddr");
		sendNumber = intent.getStringExtra("Sendernumber");
		 
		xmpp_chat_filepath = intent.getStringExtra("fileaddr");
		PhtofileName = intent.getStringExtra("Filename");
		PhtoThnumbname = intent.getStringExtra("Thnumbname");
	    
		Log.d(THIS_FILE, " filepath:" + filepath+PhtofileName+"  Sendernumber:"+sendNumber);
		
		cust_image_pic = (HandWrite) findViewById(R.id.cust_image_pic);
		Rect outSize = new Rect();
		// Screen size in pixels, passed to SetImage_src together with the full photo path.
		getWindowManager().getDefaultDisplay().getRectSize(outSize);
		cust_image_pic.SetImage_src(filepath+PhtofileName,outSize.width(),outSize.height());
		
		
		LinerLayout_showdailpad = (LinearLayout) findViewById(R.id.LinerLayout_showdailpad);
		// Alpha 130 out of 255 makes the panel background about half transparent. openoptions
		// starts true, so the first option press hides the panel.
		LinerLayout_showdailpad.getBackground().setAlpha(130);
		openoptions = true;
		
		cust_image_pic.setOnClickListener(this);
		
		// Returning false leaves each event unconsumed and passes it on to the view's own touch
		// handling.
		cust_image_pic.setOnTouchListener(new View.OnTouchListener(){
 
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
			
		});
		
		Button send_cust_pic_send = (Button) findViewById(R.id.send_cust_pic_send);
		send_cust_pic_send.setOnClickListener(this);
		
		Button send_cust_pic_option = (Button) findViewById(R.id.send_cust_pic_option);
		send_cust_pic_option.setOnClickListener(this);
		
		
		Button edit_image_clear = (Button) findViewById(R.id.edit_image_clear);
		edit_image_clear.setOnClickListener(this);
		
		Button color_btn1 = (Button) findViewById(R.id.color_btn1);
		color_btn1.setOnClickListener(this);
		
		Button color_btn2 = (Button) findViewById(R.id.color_btn2);
		color_btn2.setOnClickListener(this);
		
		Button color_btn3 = (Button) findViewById(R.id.color_btn3);
		color_btn3.setOnClickListener(this);
		
		Button color_btn4 = (Button) findViewById(R.id.color_btn4);
		color_btn4.setOnClickListener(this);
		
		Button color_btn5 = (Button) findViewById(R.id.color_btn5);
		color_btn5.setOnClickListener(this);
		
		Button color_btn6 = (Button) findViewById(R.id.color_btn6);
		color_btn6.setOnClickListener(this);
		
		Button color_btn7 = (Button) findViewById(R.id.color_btn7);
		color_btn7.setOnClickListener(this);
		
		Button color_btn8 = (Button) findViewById(R.id.color_btn8);
		color_btn8.setOnClickListener(this);
		

		edit_image_seek = (SeekBar) findViewById(R.id.edit_image_seek);
		// Map the seek bar progress to the pen's stroke width
		edit_image_seek.setOnTouchListener(new View.OnTouchListener(){

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The down and move branches use the same bands. For example, progress 45 falls in
				// 40 to 49 and gives width 8, and any progress of 90 or more gives 14. Returning
				// false lets the SeekBar still handle the touch itself.
				if (event.getAction() ==MotionEvent.ACTION_DOWN){
					
					if(edit_image_seek.getProgress() <5)cust_image_pic.strokeWidth(0f);
					else if((edit_image_seek.getProgress()>=5) && (edit_image_seek.getProgress()<20 ))cust_image_pic.strokeWidth(1f);
					else if((edit_image_seek.getProgress()>=20) && (edit_image_seek.getProgress()<30))cust_image_pic.strokeWidth(4f);
					else if((edit_image_seek.getProgress()>=30) && (edit_image_seek.getProgress()<40))cust_image_pic.strokeWidth(6f);
					else if((edit_image_seek.getProgress()>=40) && (edit_image_seek.getProgress()<50))cust_image_pic.strokeWidth(8f);
					else if((edit_image_seek.getProgress()>=50) && (edit_image_seek.getProgress()<60))cust_image_pic.strokeWidth(10f);
					else if((edit_image_seek.getProgress()>=60) && (edit_image_seek.getProgress()<70))cust_image_pic.strokeWidth(11f);
					else if(edit_image_seek.getProgress()>=70 && edit_image_seek.getProgress()<90)cust_image_pic.strokeWidth(12f);
					else cust_image_pic.strokeWidth(14f);
					
				}
				else if (event.getAction() ==MotionEvent.ACTION_MOVE)
				{
					Log.d(THIS_FILE," getWidth:"+v.getWidth()+"  x:"+edit_image_seek.getX()+"  getProgress:"+edit_image_seek.getProgress()+" event.getX():" + event.getX());
					
					if(edit_image_seek.getProgress() <5)cust_image_pic.strokeWidth(0f);
					else if((edit_image_seek.getProgress()>=5) && (edit_image_seek.getProgress()<20 ))cust_image_pic.strokeWidth(1f);
					else if((edit_image_seek.getProgress()>=20) && (edit_image_seek.getProgress()<30))cust_image_pic.strokeWidth(4f);
					else if((edit_image_seek.getProgress()>=30) && (edit_image_seek.getProgress()<40))cust_image_pic.strokeWidth(6f);
					else if((edit_image_seek.getProgress()>=40) && (edit_image_seek.getProgress()<50))cust_image_pic.strokeWidth(8f);
					else if((edit_image_seek.getProgress()>=50) && (edit_image_seek.getProgress()<60))cust_image_pic.strokeWidth(10f);
					else if((edit_image_seek.getProgress()>=60) && (edit_image_seek.getProgress()<70))cust_image_pic.strokeWidth(11f);
					else if(edit_image_seek.getProgress()>=70 && edit_image_seek.getProgress()<90)cust_image_pic.strokeWidth(12f);
					else cust_image_pic.strokeWidth(14f);
				
				}
				return false;
			}});
		
		
		}
	
	
	/**
	 * Writes bm as a JPEG to FilePath+FileName and returns true only when compress succeeds; any
	 * null argument returns false without touching the disk. mkdir creates only the last folder
	 * level. Quality is 92 when the bitmap's in-memory size exceeds 1 MiB, otherwise 100. For
	 * example, 860x1260 at 4 bytes per pixel is 3440*1260 = 4,334,400 bytes, so it gets 92.
	 */
	private boolean SaveFile1(Bitmap bm, String FilePath, String FileName)
			throws IOException {
		boolean result = false;
		if(FilePath != null && FileName != null && bm!=null){
		
		File file = new File(FilePath);
		if (!file.exists()) {
			file.mkdir();
		}
		File f = new File(FilePath+FileName);
		if(file.exists()){
			f.delete();
		}
		
		File capturefile = new File(FilePath+FileName);
		BufferedOutputStream bs = new BufferedOutputStream(
		        new FileOutputStream(capturefile));
		long filesize = (bm.getRowBytes()*bm.getHeight());
		Log.d(THIS_FILE, "SaveFile1 file size:"+ filesize);
		boolean succ = false ;
		if(filesize > 1*1024*1024)succ = bm.compress(Bitmap.CompressFormat.JPEG, 92, bs);
		else succ = bm.compress(Bitmap.CompressFormat.JPEG,100, bs);
		if(succ)
		{
			bs.flush();
			result = true;
		}
		// The stream is closed whether compress succeeded or not; an IOException from opening,
		// writing or flushing propagates to onClick.
		bs.close();
		
		
		}
		
		return result;
	}
	
	
	/**
	 * Same steps as SaveFile1 but always at quality 100; used for the small thumbnail.
	 */
	private boolean SaveFile(Bitmap bm, String FilePath, String FileName)
			throws IOException {
		boolean result = false;
		if(FilePath != null && FileName != null && bm!=null){
		
		File file = new File(FilePath);
		if (!file.exists()) {
			file.mkdir();
		}
		File f = new File(FilePath+FileName);
		if(file.exists()){
			f.delete();
		}
		
		File capturefile = new File(FilePath+FileName);
		BufferedOutputStream bs = new BufferedOutputStream(
		        new FileOutputStream(capturefile));
		boolean succ = false ;
		succ = bm.compress(Bitmap.CompressFormat.JPEG,100, bs);
		if(succ)
		{
			bs.flush();
			result = true;
		}
		bs.close();
		
		
		}
		
		return result;
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.send_cust_pic_send:
			
			// A press less than 800 ms after the last accepted click is dropped before any work is
			// done.
			if(System.currentTimeMillis()-click_time<800)break;
			click_time = System.currentTimeMillis();
			
			Log.d(THIS_FILE, " 1 xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);
			// HandWriting is given the view's new1Bitmap field and returns the bitmap to send; a
			// null result closes the screen without saving anything.
			Bitmap bitmap =  cust_image_pic.HandWriting(cust_image_pic.new1Bitmap);
			
			if(bitmap==null)
			{
				Log.d(THIS_FILE, "bitmap is null  xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);
				finish();
				break;
			}
			
			// Scales and centre-crops to 860x1260. OPTIONS_RECYCLE_INPUT recycles bitmap, so only
			// new1Bitmap may be used after this line.
			Bitmap new1Bitmap = ThumbnailUtils.extractThumbnail(bitmap, 860, 1260, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			
			Log.d(THIS_FILE, " 2 xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);
			
			try {
				if(!SaveFile1(new1Bitmap,xmpp_chat_filepath, PhtofileName))
				{
					finish();
					break;
				}
				Log.d(THIS_FILE, " xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);
			} catch (IOException e1) {
				finish();
				Log.d(THIS_FILE, "fail xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName+" error:"+e1.getMessage());
				e1.printStackTrace();
				break;
			}
			// This call recycles new1Bitmap, which is why the full-size save must come first. The
			// 65x80 result is written under PhtoThnumbname in the same folder.
			Bitmap mimiThumb = ThumbnailUtils.extractThumbnail(new1Bitmap, 65, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			
			try {
				if(!SaveFile(mimiThumb,xmpp_chat_filepath, PhtoThnumbname))
				{
					finish();
					break;
				}
				Log.d(THIS_FILE, " xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtoThnumbname:"+PhtoThnumbname);
			} catch (IOException e1) {
				
				finish();
				
				Log.d(THIS_FILE, "fail xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtoThnumbname:"+PhtoThnumbname+" error:"+e1.getMessage());
				e1.printStackTrace();
				break;
			}
			
			Intent intent;
			// Both files are on disk by this point. The broadcast carries the folder, both names,
			// the recipient and fixed message fields to whatever listens for this action, with the
			// upload-start command in cmd.
			intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
			intent.putExtra("cmd", RecordPlayerService.CMD_HTTP_UPLOAD_PHOTO_START);
			intent.putExtra("fileaddr", xmpp_chat_filepath);
			intent.putExtra("Filename", PhtofileName);
			intent.putExtra("Thnumbname", PhtoThnumbname);
			 
			intent.putExtra("SendMsg", "ImageorVideo");
			intent.putExtra("subject", "6");
			intent.putExtra("filetype","jpg");
			intent.putExtra("Sendernumber", sendNumber);
			
			sendBroadcast(intent);
			
			finish();
			
			break;
			
		case R.id.send_cust_pic_option:
			
			// Toggles the panel between VISIBLE and GONE and keeps openoptions in step.
			if(openoptions == false)
			{
				openoptions = true;
				LinerLayout_showdailpad.setVisibility(LinearLayout.VISIBLE);
			}
			
			else 
			{
				openoptions = false;
				LinerLayout_showdailpad.setVisibility(LinearLayout.GONE);
				
			}
			
			break;
		
		case R.id.cust_image_pic:
			
			// A second click within 800 ms enlarges the image by a third
			if(System.currentTimeMillis()-click_time<800)
			{
				
				// Multiplies before the integer division, so 600x900 becomes 800x1200. Each
				// further quick tap grows the view again from its current size.
				int width = cust_image_pic.getWidth()*4/3;
				int heigth = cust_image_pic.getHeight()*4/3;
				cust_image_pic.setLayoutParams(new  LinearLayout.LayoutParams(width,heigth));
				
			}
			
			click_time = System.currentTimeMillis();
			
			break;
			
		case R.id.edit_image_clear:
			cust_image_pic.clear();
			break;
			
		// Each colour button passes a fixed red, green, blue triple to SetRGB; the last button
		// sets 0,0,0.
		case R.id.color_btn1:
			cust_image_pic.SetRGB(255,245,238);
			break;
		case R.id.color_btn2:
			cust_image_pic.SetRGB(255,0,0);
			break;
		case R.id.color_btn3:
			cust_image_pic.SetRGB(255,140,0);
			break;
		case R.id.color_btn4:
			cust_image_pic.SetRGB(255,215,0);
			break;
		case R.id.color_btn5:
			cust_image_pic.SetRGB(127,255,0);
			break;
		case R.id.color_btn6:
			cust_image_pic.SetRGB(0,0,205);
			break;
		case R.id.color_btn7:
			cust_image_pic.SetRGB(128,0,128);
			break;
		case R.id.color_btn8:
			cust_image_pic.SetRGB(0,0,0);
			break;
		
		default:
			break;
		}
		
	}
	
	
	
}
