/*
 * Centred dialog built from question_over_dialog, whose button opens InTaskXBListActivity, closes
 * the dialog and finishes the SelectQuestionActivity given to createDialog. createDialog must run
 * before show(): it builds the dialog with the LodingDialog style and fills the static fields that
 * show() and the click handler use. After a click, both static fields are set back to null.
 */
package com.jalvonex.quickwork.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.SelectQuestionActivity;

public class QuestionOverDialog extends Dialog {

	private Context context = null;
	/**
	 * The static fields hold the last dialog and activity passed to createDialog until the button is used.
	 * show() and the button act on those, not necessarily on this instance.
	 */
	private static QuestionOverDialog timeOverDialog = null;
	private static SelectQuestionActivity mActivity;

	private QuestionOverDialog(Context context) {
		super(context);
		this.context = context;
	}

	private QuestionOverDialog(Context context, int theme) {
		super(context, theme);
	}

	public static QuestionOverDialog createDialog(SelectQuestionActivity activity) {
		timeOverDialog = new QuestionOverDialog(activity,
    			R.style.LodingDialog);
		timeOverDialog.setContentView(R.layout.question_over_dialog);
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
	public QuestionOverDialog setMessage() {
		return timeOverDialog;
	}

	@Override
	public void show() {
		super.show();
		// The button is looked up and given a new listener on every show.
		Button restBtn = (Button) timeOverDialog.findViewById(R.id.rest_btn);
		restBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new activity is started from this dialog's context before the dialog is
				// dismissed and the calling activity finished.
				Intent intent = new Intent(QuestionOverDialog.this.getContext(), InTaskXBListActivity.class);
				QuestionOverDialog.this.getContext().startActivity(intent);
				timeOverDialog.dismiss();
				mActivity.finish();
				timeOverDialog = null;
				mActivity = null;
			}
		});
	}

}
