package com.jalvonex.quickwork.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.jalvonex.quickwork.R;

/**
 * 底部弹出的拍照/相册/取消选择框
 */
public class CameraDialog extends Dialog {

	private CameraDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CameraDialog createDialog(Context context) {
		CameraDialog dialog = new CameraDialog(context, R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.dialog_camera);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	public Button getCameraBtn() {
		return (Button) findViewById(R.id.dialog_camera);
	}

	public Button getPhotoBtn() {
		return (Button) findViewById(R.id.dialog_photo);
	}

	public Button getCancelBtn() {
		return (Button) findViewById(R.id.dialog_cancel);
	}

	public void setCameraText(String text) {
		getCameraBtn().setText(text);
	}

	public void setPhotoText(String text) {
		getPhotoBtn().setText(text);
	}

	public void setCancelText(String text) {
		getCancelBtn().setText(text);
	}
}
