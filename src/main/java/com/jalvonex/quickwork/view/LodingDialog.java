package com.jalvonex.quickwork.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.quickwork.R;

/**
 * 加载中对话框
 */
public class LodingDialog extends Dialog {

	private DialogBackLister backLister;

	private LodingDialog(Context context, int theme) {
		super(context, theme);
	}

	private static LodingDialog create(Context context, int layout) {
		LodingDialog dialog = new LodingDialog(context, R.style.LodingDialog);
		dialog.setContentView(layout);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public static LodingDialog createDialog(Context context) {
		return create(context, R.layout.dialog_loding);
	}

	/**
	 * 学霸加载框，返回键时回调lister（可为null）
	 */
	public static LodingDialog createStudyGodDialog(Context context, DialogBackLister lister) {
		LodingDialog dialog = create(context, R.layout.studygod_load_layout);
		dialog.backLister = lister;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The frame animation can only start once the window is attached.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	public void setMessage(String msg) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(msg);
	}

	@Override
	public void onBackPressed() {
		if (backLister != null) {
			backLister.doBack();
		}
		super.onBackPressed();
	}

	public interface DialogBackLister {
		void doBack();
	}
}
