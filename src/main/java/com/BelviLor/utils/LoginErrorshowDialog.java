/*
 * Dialog that shows a message for an error code given at construction. onCreate maps the code to a
 * string resource, falling back to the code's own text. It then sizes the window to 95% of the
 * owning Activity's display width with wrapped height. Clicking any view routed to onClick
 * dismisses it. The context must be an Activity, because onCreate casts it to reach the window
 * manager.
 */
package com.BelviLor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.BelviLor.R;

/**
 * 错误提示公用Dialog
 */
public class LoginErrorshowDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Passed as the tag to this package's Log.d calls below, so those calls get a null tag.
	 */
	private static final String THIS_FILE = null;
	Context context = null;
	String errMsg = ""; ;  //错误信息
	String errcode = "";  //错误码
	/**
	 * Read only for the values 821 and 11, which make the dialog show the raw code instead of a
	 * looked-up message.
	 */
	int type;
	public LoginErrorshowDialog(Context context,String errcode,int type) {
		super(context);
		this.context = context;
		this.errcode = errcode;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws when a window feature is
		// requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgerrshow);     //加载界面
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Button login_hihi_ok = (Button) this.findViewById(R.id.login_hihi_ok);
		login_hihi_ok.setOnClickListener(this);
		TextView error_msg_show = (TextView) this.findViewById(R.id.error_msg_show);

		//取错误码
		if(errcode!=null){
			//输入服务器地址错误码，统一提示
			if(errcode.equals("001") || errcode.equals("002") || errcode.equals("003")
					|| errcode.equals("004")){
				errMsg = context.getResources().getString(R.string.error_msg009);

				}
			// Every non-null code starts with itself as the message, so an unknown code such as
			// "999" is shown as it is. The checks below replace it only on an exact string match,
			// so "1" does not match "001".
			errMsg = errcode;
			if(errcode.equals("001"))
				errMsg = context.getResources().getString(R.string.heim_error_001);

			if(errcode.equals("002"))
				errMsg = context.getResources().getString(R.string.heim_error_002);

			if(errcode.equals("003"))
				errMsg = context.getResources().getString(R.string.heim_error_003);

			if(errcode.equals("004"))
				errMsg = context.getResources().getString(R.string.heim_error_004);

			if(errcode.equals("005"))
				errMsg = context.getResources().getString(R.string.heim_error_005);

			if(errcode.equals("006"))
				errMsg = context.getResources().getString(R.string.heim_error_006);

			if(errcode.equals("007"))
				errMsg = context.getResources().getString(R.string.heim_error_007);

			if(errcode.equals("008"))
				errMsg = context.getResources().getString(R.string.heim_error_008);

			if(errcode.equals("009"))
				errMsg = context.getResources().getString(R.string.heim_error_009);

			if(errcode.equals("010"))
				errMsg = context.getResources().getString(R.string.heim_error_010);

			if(errcode.equals("011"))
				errMsg = context.getResources().getString(R.string.register_err_msg011);

			if(errcode.equals("012"))
				errMsg = context.getResources().getString(R.string.register_err_msg012);
			if(errcode.equals("013"))
				errMsg = context.getResources().getString(R.string.register_err_msg013);
			if(errcode.equals("014"))
				errMsg = context.getResources().getString(R.string.register_err_msg014);
			if(errcode.equals("015"))
				errMsg = context.getResources().getString(R.string.register_err_msg015);
			if(errcode.equals("016"))
				errMsg = context.getResources().getString(R.string.register_err_msg016);

			if(errcode.equals("1001")){
				errMsg = context.getResources().getString(R.string.connection_not_valid);
			}
			// 外呼时网络不给力
			if(errcode.equals("1002")){
				errMsg = context.getResources().getString(R.string.test_call_warning);
			}
			if(errcode.equals("1003")){
				errMsg = context.getResources().getString(R.string.call_transfer_msg);
			}
			//大于12M的文件
			if(errcode.equals("1004"))
				errMsg = context.getResources().getString(R.string.chat_file_size_more_than_12);
			//group成员是否大于20个
			if(errcode.equals("1005"))
				errMsg = context.getResources().getString(R.string.group_number_more_than_20);
			// These checks run after all the lookups, so for type 821 or 11 the raw code is shown
			// even when it has a mapped message.
			if(type == 821)
				errMsg = errcode ;
			if(type == 11)
				errMsg = errcode ;
		}
		// When errcode is null the lookup block is skipped and the field's initial empty string is
		// shown.
		error_msg_show.setText(errMsg);
		// Log here is this package's Log class, not android.util.Log, so these lines go through
		// its level check and file writing.
		Log.d(THIS_FILE, " getHeight:--"+((Activity) context).getWindowManager().getDefaultDisplay().getHeight()+"");
		Log.d(THIS_FILE, " getWidth:--"+((Activity) context).getWindowManager().getDefaultDisplay().getWidth()+"");
		// 95% of the display width, truncated to an int: a 1080-pixel-wide display gives 1026. The
		// height wraps the content.
		lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);
	    // Writing the params back makes the window take the new size.
	    this.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Both branches dismiss, so any view that reaches onClick closes the dialog.
		int view_id = v.getId();
		switch (view_id) {

		//确定键
		case R.id.login_hihi_ok:
			this.dismiss();
			break;
		default:
			this.dismiss();
			break;
		}
	}



}
