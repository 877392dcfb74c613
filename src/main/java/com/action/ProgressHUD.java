package com.action;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A small dialog with a message: kind 0 shows a turning spinner while work goes on, kind 1 the
 * success tick, kind 2 the error mark for an error or a notice.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context, R.style.ProgressHUD);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, int kind) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.setContentView(R.layout.progress_hud);
		TextView messageView = (TextView) dialog.findViewById(R.id.message);
		if (message == null || message.length() == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		ImageView spinner = (ImageView) dialog.findViewById(R.id.spinnerImageView);
		spinner.setVisibility(kind == 0 ? View.VISIBLE : View.GONE);
		if (kind == 0) {
			spinner.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.spinner));
		}
		dialog.findViewById(R.id.success).setVisibility(kind == 1 ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.error).setVisibility(kind == 2 ? View.VISIBLE : View.GONE);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
