/*
 * Builds a two-button dialog from the dialog_button layout and wires both buttons in the
 * constructor. The listener field is read when a tap happens, so a listener set after construction
 * still gets the taps. The setters change the text and colours of a dialog that is already
 * visible.
 */
package com.prinetro.qilin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinetro.qilin.R;

/**
 * Dialog with a message and two buttons (left usually "取消", right "确定"); shown on construction.
 * A button tap goes to the listener, which cancels the dialog itself.
 */
public class ButtonDialog {
	private Dialog mDialog;
	private TextView mText;
	private Button mLeft, mRight;
	private OnButtonListener listener;

	public ButtonDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_button, null);
		mText = (TextView) view.findViewById(R.id.dialog_text);
		mLeft = (Button) view.findViewById(R.id.dialog_left);
		mRight = (Button) view.findViewById(R.id.dialog_right);
		// With no listener a tap only cancels the dialog. With a listener the dialog stays open
		// until the listener calls cancel on the dialog it is passed.
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null)
					cancel();
				else
					listener.onLeftButtonClick(ButtonDialog.this);
			}
		});
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null)
					cancel();
				else
					listener.onRightButtonClick(ButtonDialog.this);
			}
		});
		// The back key and touches outside the dialog dismiss it directly, without reaching either
		// listener method.
		mDialog.setCancelable(true);
		mDialog.setContentView(view);
		mDialog.show();
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}

	public void setLeftButtonText(String text) {
		mLeft.setText(text);
	}

	public void setRightButtonText(String text) {
		mRight.setText(text);
	}

	/** Text colour (ARGB) of both buttons. */
	public void setButtonTextColor(int color) {
		mLeft.setTextColor(color);
		mRight.setTextColor(color);
	}

	/**
	 * Replaces any earlier listener. Passing null goes back to cancelling on either tap.
	 */
	public void setButtonListener(OnButtonListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		mDialog.cancel();
	}

	public interface OnButtonListener {
		void onLeftButtonClick(ButtonDialog dialog);

		void onRightButtonClick(ButtonDialog dialog);
	}
}
