/*
 * Shows a dark dialog with title, content and sign text. The constructor already shows it with no
 * time limit. Each show call shows it again and cancels it 2000 ms later. Cancelling, whether by
 * the timer, cancel or the user, clears any pending timed cancel.
 */
package com.prinetro.qilin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prinetro.qilin.R;

import xtom.frame.XtomObject;

public class TextDialog extends XtomObject {
	private TextView mTitle,mSign,mContent;
	private Dialog mDialog;
	private View view;
	public TextDialog(Context context) {
		mDialog = new Dialog(context,R.style.dialog);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_dark_text, null);
		mTitle = (TextView) view.findViewById(R.id.title);
		mContent = (TextView) view.findViewById(R.id.content);
		mSign = (TextView) view.findViewById(R.id.sign);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// removeCallbacks drops every pending post of this one Runnable, so a leftover
				// timer cannot close a later showing. For example, two show calls one second apart
				// queue two posts; the first fires, cancels, and this line removes the second.
				view.removeCallbacks(cancelRunnable);
			}
		});
		mDialog.show();
	}
	public void setTitle(String title){
		mTitle.setText(title);
	}
	public void setTitle(int resource){
		mTitle.setText(resource);
	}
	public void setContent(String content){
		mContent.setText(content);
	}
	public void setContent(int resource){
		mContent.setText(resource);
	}
	public void setSign(String sign){
		mSign.setText(sign);
	}
	public void setSign(int resource){
		mSign.setText(resource);
	}
	public void show(){
		mDialog.show();
		// Each call queues another post of the same Runnable.
		view.postDelayed(cancelRunnable, 2000);
	}
	public void cancel(){
		mDialog.cancel();
	}
	/**
	 * Hides the title and sign so only the content stays visible.
	 */
	public void hideView(){
		mTitle.setVisibility(View.GONE);
		mSign.setVisibility(View.GONE);
	}
	public void hideSign(){
		mSign.setVisibility(View.GONE);
	}
	/**
	 * Field initializers run before the constructor body, so this is already set when the cancel
	 * listener refers to it.
	 */
	private Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};
}
