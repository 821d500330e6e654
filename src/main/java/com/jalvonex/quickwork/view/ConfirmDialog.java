package com.jalvonex.quickwork.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvonex.quickwork.R;

/**
 * 确认对话框：标题、内容和两个按钮，按钮设置监听后才显示
 */
public class ConfirmDialog extends Dialog {

	private ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ConfirmDialog createDialog(Context context) {
		ConfirmDialog dialog = new ConfirmDialog(context, R.style.LodingDialog);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.findViewById(R.id.button1).setVisibility(View.GONE);
		dialog.findViewById(R.id.button2).setVisibility(View.GONE);
		return dialog;
	}

	public void setDialogTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void setDialogTitle(int resId) {
		setDialogTitle(getContext().getString(resId));
	}

	public void setDialogMessage(String message) {
		((TextView) findViewById(R.id.message)).setText(message);
	}

	public void setDialogMessage(int resId) {
		setDialogMessage(getContext().getString(resId));
	}

	private Button showButton(int id, String text, int colorId) {
		Button button = (Button) findViewById(id);
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setTextColor(getContext().getResources().getColor(colorId));
		return button;
	}

	public void setOnButton1ClickListener(String text, int colorId,
			final OnButton1ClickListener listener) {
		showButton(R.id.button1, text, colorId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v, ConfirmDialog.this);
			}
		});
	}

	public void setOnButton1ClickListener(int textId, int colorId, OnButton1ClickListener listener) {
		setOnButton1ClickListener(getContext().getString(textId), colorId, listener);
	}

	public void setOnButton2ClickListener(String text, int colorId,
			final OnButton2ClickListener listener) {
		showButton(R.id.button2, text, colorId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v, ConfirmDialog.this);
			}
		});
	}

	public void setOnButton2ClickListener(int textId, int colorId, OnButton2ClickListener listener) {
		setOnButton2ClickListener(getContext().getString(textId), colorId, listener);
	}

	public interface OnButton1ClickListener {
		void onClick(View v, DialogInterface dialog);
	}

	public interface OnButton2ClickListener {
		void onClick(View v, DialogInterface dialog);
	}
}
