/*
 * Centred dialog built from time_over_dialog, whose upGradeResult button opens
 * PromotionResultActivity, dismisses the dialog and finishes the activity given to
 * createGetGiftBag. createGetGiftBag must be called before show(), because show() and the click
 * handler use the static dialog and activity it stores. After a click, both static fields are set
 * back to null.
 */
package com.jalvonex.quickwork.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.studygod.PromotionResultActivity;

public class TimeOverDialog extends Dialog {

	private Context context = null;
	/**
	 * The static fields hold the last dialog and activity passed to createGetGiftBag until the button is used.
	 * show() and the button act on those.
	 */
	private static TimeOverDialog timeOverDialog = null;
	private static Activity mActivity;

	private TimeOverDialog(Context context) {
		super(context);
		this.context = context;
	}

	private TimeOverDialog(Context context, int theme) {
		super(context, theme);
	}

	public static TimeOverDialog createGetGiftBag(Activity activity) {
		timeOverDialog = new TimeOverDialog(activity,
    			R.style.LodingDialog);
		timeOverDialog.setContentView(R.layout.time_over_dialog);
		timeOverDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mActivity = activity;
		return timeOverDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (timeOverDialog == null) {
			return;
		}

	}

	/**
	 * Takes no message and returns the dialog held in the static field.
	 */
	public TimeOverDialog setMessage() {
		return timeOverDialog;
	}

	@Override
	public void show() {
		super.show();
		// Looked up again on each show, which also replaces the button's listener.
		Button upGradeResult = (Button) timeOverDialog.findViewById(R.id.upGradeResult);
		upGradeResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimeOverDialog.this.getContext(), PromotionResultActivity.class);
				TimeOverDialog.this.getContext().startActivity(intent);
				timeOverDialog.dismiss();
				mActivity.finish();
				timeOverDialog = null;
				mActivity = null;
			}
		});
	}

}
