/*
 * Single-method callback that receives the View passed to back.
 */
package com.jalvonex.quickwork.ui;

import android.view.View;

public interface BackListener {
	public void back(View v);
}
