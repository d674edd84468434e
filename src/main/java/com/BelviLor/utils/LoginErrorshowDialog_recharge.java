/*
 * Recharge variant of the error dialog. It maps the codes "001" to "022" to matching
 * recharge_err_msg string resources, shows any other code as its own text, and shows an empty
 * message when the code is null. It uses the same layout and OK button as LoginErrorshowDialog and
 * sizes itself to 95% of the Activity's display width, so the context must be an Activity. The
 * message depends only on the code.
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
 * 充值错误提示公用Dialog
 */
public class LoginErrorshowDialog_recharge extends Dialog implements android.view.View.OnClickListener {

	Context context = null;
	String errMsg = ""; ;  //错误信息
	String errcode = "";  //错误码
	int type;
	public LoginErrorshowDialog_recharge(Context context,String errcode,int type) {
		super(context);
		this.context = context;
		this.errcode = errcode;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgerrshow);     //加载界面
		Window window = this.getWindow();
	    WindowManager.LayoutParams lp = window.getAttributes();
		Button login_hihi_ok = (Button) this.findViewById(R.id.login_hihi_ok);
		login_hihi_ok.setOnClickListener(this);
		TextView error_msg_show = (TextView) this.findViewById(R.id.error_msg_show);
		//取错误码
		if(errcode!=null){
			// The default message is the code itself. Each check below overrides it only on an
			// exact string match, so leading zeros matter: "1" keeps its own text.
			errMsg =errcode;
			if(errcode.equals("001"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg001);

			if(errcode.equals("002"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg002);

			if(errcode.equals("003"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg003);

			if(errcode.equals("004"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg004);

			if(errcode.equals("005"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg005);

			if(errcode.equals("006"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg006);

			if(errcode.equals("007"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg007);

			if(errcode.equals("008"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg008);

			if(errcode.equals("009"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg009);

			if(errcode.equals("010"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg010);

			if(errcode.equals("011"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg011);

			if(errcode.equals("012"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg012);
			if(errcode.equals("013"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg013);
			if(errcode.equals("014"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg014);

			if(errcode.equals("015"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg015);


			if(errcode.equals("016"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg016);

			if(errcode.equals("017"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg017);


			if(errcode.equals("018"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg018);


			if(errcode.equals("019"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg019);
			if(errcode.equals("020"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg020);
			if(errcode.equals("021"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg021);
			if(errcode.equals("022"))
				errMsg = context.getResources().getString(R.string.recharge_err_msg022);
		}
		// With a null code, errMsg keeps its initial empty string.
		error_msg_show.setText(errMsg);

		// On a 720-pixel-wide display this is 720 × 0.95 = 684 pixels; the cast drops any
		// fraction.
		lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    // Writing the params back applies the size to the window that was already created.
	    this.getWindow().setAttributes(lp);

	}

	@Override
	public void onClick(View v) {
		// Both branches call dismiss, so any view that reaches onClick closes the dialog.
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
