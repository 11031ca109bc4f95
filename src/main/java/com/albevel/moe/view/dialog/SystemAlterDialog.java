/*
 * A two-button alert shown as a system alert window; the caller fills in the title, body, button
 * labels and handlers through the setters.
 */
package com.albevel.moe.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralmevan.albevel.R;

public class SystemAlterDialog extends Dialog {
private TextView titleTv;
	
	private TextView contentTv;
	
	private Button mCancle;
	
	private Button mConfirm;
	
	public SystemAlterDialog(Context context) {
		super(context,R.style.Dialog);
		setContentView(R.layout.system_alter_dialog);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		titleTv = (TextView) findViewById(R.id.tv_title);
		contentTv = (TextView) findViewById(R.id.tv_content);
		mCancle = (Button) findViewById(R.id.btn_negavie);
		mConfirm = (Button) findViewById(R.id.btn_postive);
	}
	
	/**
	 * A String argument picks this overload and fills the layout's title view; CharSequence or
	 * resource-id calls still reach Dialog.setTitle.
	 */
	public void setTitle(String title) {
		titleTv.setText(title);
	}
	
	public void setContent(String content) {
		contentTv.setText(content);
	}
	
	/**
	 * Buttons do nothing until a listener is set, and the listener must dismiss the dialog itself
	 * if it should close.
	 */
	public void setNegavieListener(String handStr,View.OnClickListener listener) {
		mCancle.setText(handStr);
		mCancle.setOnClickListener(listener);
	}
	
	public void setPostiveListener(String handStr,View.OnClickListener listener) {
		mConfirm.setText(handStr);
		mConfirm.setOnClickListener(listener);
	}
}
