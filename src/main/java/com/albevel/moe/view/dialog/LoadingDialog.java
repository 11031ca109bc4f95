/*
 * Shows a modal spinner with an optional message; the frame animation starts as soon as the dialog
 * is built.
 */
package com.albevel.moe.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevan.albevel.R;

public class LoadingDialog extends Dialog{
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		// Outside touches do not close it, but the back key still cancels by default.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_loading);
		mBar = (ImageView) findViewById(R.id.loading_iv);
		mTvMessage = (TextView) findViewById(R.id.loading_message);
		// The layout's image drawable must be an AnimationDrawable, or this cast throws.
		AnimationDrawable anim = (AnimationDrawable) mBar.getDrawable();
		anim.start();
	}
	
	public LoadingDialog(Context context, CharSequence message) {
		this(context);
		setMessage(message);
	}
	
	public ImageView mBar;
	public TextView mTvMessage;
	
	public void setMessage(CharSequence message){
		mTvMessage.setText(message);
	}
	
}
