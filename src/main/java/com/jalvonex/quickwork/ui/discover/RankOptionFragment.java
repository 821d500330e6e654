/*
 * Shows one of two ranking tabs, picked by an int type passed to the constructor. The type is kept
 * across re-creation through the saved-state bundle. Each time the fragment resumes it shows a
 * toast for that type and runs a background task that keeps a loading dialog up for about five
 * seconds.
 */
package com.jalvonex.quickwork.ui.discover;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.LodingDialog;

/**
 * Lint is suppressed because a constructor takes the type argument.
 */
@SuppressLint("ValidFragment")
public class RankOptionFragment extends Fragment {

	/**
	 * Selects the tab. Values 1 and 2 start the task in onResume, and any other value does
	 * nothing; 0 is what the no-argument constructor leaves when there is no saved state.
	 */
	private int type;
	private View mainView;
	private ListView fragment_lv_rank;
	private final String TAG = "RankOptionFragment";

	/**
	 * The empty constructor lets the framework re-create the fragment; type is then restored from
	 * the saved bundle in onCreate.
	 */
	public RankOptionFragment() {
	}

	public RankOptionFragment(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type", type);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.discover_adopt_frag, null);
		initViews();
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "======" + type);
		// Runs on every resume, so coming back to the fragment shows the toast and starts a new
		// five-second task again.
		if (type == 1) {
			CustomToast.showToast(getActivity(), "采纳之星", Toast.LENGTH_SHORT);
			new MyRankOptionTask(1).execute("");
		} else if (type == 2) {

			new MyRankOptionTask(2).execute("");
			CustomToast.showToast(getActivity(), "乐帮达人", Toast.LENGTH_SHORT);
		}
	}

	private void initViews() {
		fragment_lv_rank = (ListView) mainView.findViewById(R.id.fragment_lv_rank);
	}
	public class MyRankOptionTask extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is built from the host activity when the task object is created, then shown
		 * before the background work and dismissed after it.
		 */
		LodingDialog dialog = LodingDialog.createDialog(getActivity());
		private int type;
		public MyRankOptionTask( int type) {
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.w(TAG, "==type:" + type);
			try {
				// Blocks the worker thread for five seconds; an interruption only prints the stack
				// trace and ends the wait early.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}

	}
}
