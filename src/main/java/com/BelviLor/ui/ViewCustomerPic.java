/*
 * Displays an image file whose path arrives in the intent's fileaddr extra, and on a double tap
 * hands that file to an external image viewer through a chooser. The click listener and click_time
 * work together: every click records its time, and a click that arrives within the window of the
 * previous one launches the viewer. The done button just closes the screen.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.BelviLor.R;
import com.BelviLor.utils.Log;

import java.io.File;

public class ViewCustomerPic extends Activity{

    private static final String THIS_FILE="ViewCustomerPic";

    String filepath;
    ImageView cust_image_pic;
    /**
     * Time in milliseconds of the last click on the image. It stays zero until the first click, so
     * that click never counts as a double tap.
     */
    long click_time;

    /**
     * Builds a VIEW intent on a file URI with a generic image type, adds the zoom flags as boolean
     * extras for the receiving app, and wraps it in a chooser titled from a string resource.
     */
    public Intent getImageFileIntent(File file)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("zoom", true);
        intent.putExtra("zoomin", true);
        intent.putExtra("zoomout", true);
        intent.putExtra("pinch-zoom", true);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "image/*");
        return Intent.createChooser(intent, getString(R.string.xmpp_viewimage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcustpic);
        Intent intent=getIntent();
        filepath=intent.getStringExtra("fileaddr");
        String Sendernumber =intent.getStringExtra("Sendernumber");
        Log.d(THIS_FILE," filepath:"+filepath+"  Sendernumber:"+Sendernumber);
        // decodeFile yields null when the file cannot be decoded; the view then keeps whatever
        // image its layout gives it.
        Bitmap photofile = BitmapFactory.decodeFile(filepath);
        cust_image_pic = (ImageView) findViewById(R.id.cust_image_pic);
        if(photofile!=null){
            cust_image_pic.setImageBitmap(photofile);
        }
        cust_image_pic.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // a second click within 800 ms opens the image in an external viewer
                        if(System.currentTimeMillis() - click_time < 800){
                            int i = cust_image_pic.getWidth();
                            int width = (i * 4) / 3;
                            i = cust_image_pic.getHeight();
                            int height = (i * 4) / 3;
                            File file = new File(filepath);
                            // If the file is gone, the click ends here without updating
                            // click_time, so the next click is compared with the older time.
                            if (!file.exists())
                                return;
                            startActivity(getImageFileIntent(file));
                        }
                        click_time=System.currentTimeMillis();
                    }
                }
        );
        cust_image_pic.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch unconsumed, so the click listener above
                        // still receives taps.
                        return false;
                    }
                }
        );
        final Button view_cust_pic_done = (Button) findViewById(R.id.view_cust_pic_done);
        view_cust_pic_done.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }
}
