/*
 * Lays out avatar entries as rows of up to five circular icons for a list view. The constructor
 * copies each entry's id and photo into per-row lists held in mList, so each adapter position is
 * one row, not one user. getView fills a row's five slots and tags every icon with its row
 * position. The shared click listener reads that tag together with the icon's view id to find the
 * entry, then opens that user's profile through intent, subject to its filters.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.QdetailBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ShareWayCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadIconAdapter extends BaseAdapter {
	/**
	 * Number of icon slots per row. getView and the click listener handle exactly five slots
	 * (icon0 to icon4), so changing this value alone would not change the layout.
	 */
	private static int LINE_CLOUME = 5;
	private Context mContext;
	private LayoutInflater inflater;
	private BitmapUtils headerBitmapUtils;
	private ArrayList<HashMap<String, String>> list;
	private HashMap<String, String> hsHashMap;
	/**
	 * One ArrayList of id/photo maps per row, built once in the constructor; later changes to the
	 * source list are not seen here.
	 */
	private List mList;
	private int count = 0;
	private int datasize;
	private QdetailBean qdetailBean;
	private UserConfigManager daoUser;
	/**
	 * Current user, read once at construction; intent compares clicked ids against this user's id.
	 */
	private User user;

	public HeadIconAdapter(Context context,
			ArrayList<HashMap<String, String>> alist) {
		this.mContext = context;
		mList = new ArrayList();
		daoUser = UserConfigManager.getInstance(context);
		user = daoUser.queryByisCurrent();
		int datasize = alist.size();
		// Ceiling division: 12 entries give (12 + 4) / 5 = 3 rows, holding indices 0-4, 5-9 and
		// 10-11. An empty list gives 0 rows.
		int rowCcount = (datasize + LINE_CLOUME - 1) / LINE_CLOUME;
		for (int i = 0; i < rowCcount; i++) {
			ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
			int startIndex = i * LINE_CLOUME;
			int endIndex;
			// The last row ends at datasize rather than at a full multiple of five, e.g. row 2 of
			// 12 entries ends at 12 instead of 15.
			if (datasize < LINE_CLOUME * (i + 1)) {
				endIndex = datasize;
			} else {
				endIndex = LINE_CLOUME * (i + 1);
			}
			for (int m = startIndex; m < endIndex; m++) {
				// Each entry gets a new map holding only id and photo, so rows do not share the
				// caller's maps.
				hsHashMap = new HashMap<String, String>();
				hsHashMap.put("id", alist.get(m).get("id"));
				hsHashMap.put("photo", alist.get(m).get("photo"));
				tempList.add(hsHashMap);
			}
			mList.add(tempList);
		}
		inflater = LayoutInflater.from(context);
		headerBitmapUtils = BitmapHelp.getBitmapUtils(context);
		// The same placeholder is shown while loading and when loading fails.
		headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		headerBitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole row list, not a single user map.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Opens the profile for an entry unless its id is the current user's, the literal "default",
	 * or one for which ShareWayCode2Msg.isShareUser returns true; the profile activity receives
	 * the id as other_m_id.
	 */
	private void intent(HashMap<String, String> hs) {
		if (!hs.get("id").equals(user.getUserId())
				&& !hs.get("id").equals("default")) {
			if (!ShareWayCode2Msg.isShareUser(hs.get("id"))) {
				if (StringUtil.notEmpty(hs)
						&& StringUtil.notEmpty(hs.get("id"))) {
					Intent intent = new Intent(mContext, OtherQAActivity.class);
					intent.putExtra("other_m_id", hs.get("id"));
					mContext.startActivity(intent);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on the constructor storing each row as a list of maps.
		List<Map<String, String>> tempList = (List<Map<String, String>>) mList
				.get(position);
		// Odd positions use item_even and even positions use item_odd, so the two layouts
		// alternate row by row.
		boolean isDouble = (position % 2 == 0) ? false : true;
		if (isDouble) {
			// A new view is inflated on every call and convertView is not reused, so INVISIBLE or
			// GONE settings from a shorter or last row never leak into another row.
			convertView = inflater.inflate(R.layout.item_even, null);
		} else {
			convertView = inflater.inflate(R.layout.item_odd, null);
		}
		CircleImageView icon0 = (CircleImageView) convertView
				.findViewById(R.id.icon0);
		CircleImageView icon1 = (CircleImageView) convertView
				.findViewById(R.id.icon1);
		CircleImageView icon2 = (CircleImageView) convertView
				.findViewById(R.id.icon2);
		CircleImageView icon3 = (CircleImageView) convertView
				.findViewById(R.id.icon3);
		CircleImageView icon4 = (CircleImageView) convertView
				.findViewById(R.id.icon4);
		icon0.setOnClickListener(listener);
		icon1.setOnClickListener(listener);
		icon2.setOnClickListener(listener);
		icon3.setOnClickListener(listener);
		icon4.setOnClickListener(listener);
		View line1 = convertView.findViewById(R.id.line1);
		View line2 = convertView.findViewById(R.id.line2);
		View line3 = convertView.findViewById(R.id.line3);
		View line4 = convertView.findViewById(R.id.line4);
		View line = convertView.findViewById(R.id.line);
		// The bottom divider is hidden only on the last row.
		if (mList.size() == position + 1) {
			line.setVisibility(View.GONE);
		}
		// Slot 0 is always filled, because every row built in the constructor has at least one
		// entry. A photo of "default" shows a local drawable as background instead of loading a
		// URL.
		if ("default".equals(tempList.get(0).get("photo"))) {
			icon0.setBackgroundResource(R.drawable.defalt_headphoto);
		} else {
			headerBitmapUtils
					.display(icon0,
							StringUtil.replaceSpace(StringUtil
									.BigConvertSmall((tempList.get(0)
											.get("photo")))));
		}

		// Slots past the row's size become INVISIBLE rather than GONE, so the remaining icons keep
		// their positions. Each empty slot also hides the divider before it, e.g. a row of 3 hides
		// line3, icon3, line4 and icon4.
		if (tempList.size() >= 2) {
			if ("default".equals(tempList.get(1).get("photo"))) {
				icon1.setBackgroundResource(R.drawable.defalt_headphoto);
			} else {
				headerBitmapUtils
						.display(icon1,
								StringUtil.replaceSpace(StringUtil
										.BigConvertSmall((tempList.get(1)
												.get("photo")))));
			}
		} else {
			line1.setVisibility(View.INVISIBLE);
			icon1.setVisibility(View.INVISIBLE);
		}

		if (tempList.size() >= 3) {
			if ("default".equals(tempList.get(2).get("photo"))) {
				icon2.setBackgroundResource(R.drawable.defalt_headphoto);
			} else {
				headerBitmapUtils
						.display(icon2,
								StringUtil.replaceSpace(StringUtil
										.BigConvertSmall((tempList.get(2)
												.get("photo")))));
			}
		} else {
			line2.setVisibility(View.INVISIBLE);
			icon2.setVisibility(View.INVISIBLE);
		}

		if (tempList.size() >= 4) {
			if ("default".equals(tempList.get(3).get("photo"))) {
				icon3.setBackgroundResource(R.drawable.defalt_headphoto);
			} else {
				headerBitmapUtils
						.display(icon3,
								StringUtil.replaceSpace(StringUtil
										.BigConvertSmall((tempList.get(3)
												.get("photo")))));
			}
		} else {
			line3.setVisibility(View.INVISIBLE);
			icon3.setVisibility(View.INVISIBLE);
		}

		if (tempList.size() >= 5) {
			if ("default".equals(tempList.get(4).get("photo"))) {
				icon4.setBackgroundResource(R.drawable.defalt_headphoto);
			} else {
				headerBitmapUtils
						.display(icon4,
								StringUtil.replaceSpace(StringUtil
										.BigConvertSmall((tempList.get(4)
												.get("photo")))));
			}
		} else {
			line4.setVisibility(View.INVISIBLE);
			icon4.setVisibility(View.INVISIBLE);
		}
		// Each icon carries its row position; the listener pairs that with the view id to pick the
		// entry within the row.
		icon0.setTag(position);
		icon1.setTag(position);
		icon2.setTag(position);
		icon3.setTag(position);
		icon4.setTag(position);
		return convertView;
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Records a statistics event for every avatar click, before any check on whether a
			// profile will open.
			StatService.onEvent(mContext, "flow_headPic_id", "头像流转");
			try {
				List<HashMap<String, String>> list = null;
				Object obj = v.getTag();
				if (obj != null) {
					// Without a tag, list stays null and the following get throws. That exception,
					// like an index beyond a short row, is caught below and the click then does
					// nothing.
					list = (List) mList.get(Integer.valueOf(obj.toString()));
				}
				switch (v.getId()) {
				case R.id.icon0:
					intent(list.get(0));
					break;
				case R.id.icon1:
					intent(list.get(1));
					break;
				case R.id.icon2:
					intent(list.get(2));
					break;
				case R.id.icon3:
					intent(list.get(3));
					break;
				case R.id.icon4:
					intent(list.get(4));
					break;
				}
			} catch (Exception e) {
			}

		}
	};

}
