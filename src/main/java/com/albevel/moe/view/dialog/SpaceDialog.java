/*
 * Holds one shared low-storage warning dialog, built on the application context when the class
 * loads, with a fixed title, message and two button labels.
 */
package com.albevel.moe.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.ta.TAApplication;

public class SpaceDialog extends Dialog{
	
	public static SpaceDialog sDialog = new SpaceDialog(TAApplication.getApplication());
	
	static {
		// The system alert type is needed because an application context has no Activity window to
		// attach to.
		sDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
	
	public SpaceDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.switch_mode_dialog);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText("系统提示");
		TextView msg = (TextView) findViewById(R.id.dialog_msg);
		msg.setText("您手机存储空间不够，请瘦身后再来");
		TextView btnUpdate = (TextView) findViewById(R.id.dialog_update);
		btnUpdate.setText("减肥去");
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons only close the dialog; neither takes further action.
				dismiss();
			}
		});
		TextView btnCancel = (TextView) findViewById(R.id.dialog_cancel);
		btnCancel.setText("先暂停");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
