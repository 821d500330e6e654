/*
 * Shows a six-week month grid that marks the days the server returns for the current user, with
 * running totals below it, and lets the user page through months with buttons or horizontal
 * swipes. onCreate builds 42 cells starting from the Monday on or before the 1st of the month and
 * fills them with updateCalendar. It then requests that month's data. Each response replaces
 * mCalenderData, rebuilds the grid through newUpdateCalender and sets the total-days, streak and
 * reward texts. The month buttons shift the 0-based view month, recompute the grid start (which
 * also refreshes itYear, itMonth and mYearMonth), clear the marks and request again; a swipe only
 * clicks one of those buttons.
 */
package com.jalvonex.quickwork.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.CalendBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.settings.HelpActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.view.DateWidgetDayCell;
import com.jalvonex.quickwork.view.DateWidgetDayHeader;
import com.jalvonex.quickwork.view.DayStyle;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * main activity of the calendar.
 */
public class CalendarActivity extends ActivitySupport {
	/**
	 * Vertical container holding the week header and the six rows; generateCalendarMain makes a
	 * new one on each call.
	 */
	private LinearLayout layContent = null;
	/**
	 * Holds the cells of the current grid in row order, so index 0 is the first day shown and
	 * index i is i days later.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();//存放单元格的集合
	private Calendar calToday = Calendar.getInstance();
	/**
	 * Walking cursor used only by updateCalendar, which sets it to calStartDate and moves it
	 * forward one day per cell.
	 */
	private Calendar calCalendar = Calendar.getInstance(); //每次初始化召开日历操作类的时候，初始化记录日历操作的成员变量
	/**
	 * Starts at the current time; the month buttons set it to 0 to mean that no day is selected.
	 */
	private Calendar calSelected = Calendar.getInstance(); //这个变量就是选定的日期栏中的当前日期
	/**
	 * 0-based month (0 to 11) of the page shown, while itMonth holds the same month 1-based.
	 */
	private int iMonthViewCurrentMonth = 0; //当前视图月
	private int iMonthViewCurrentYear = 0; //当前视图年
	/**
	 * UpdateStartDateForMonth handles only MONDAY and SUNDAY; with any other value the grid starts
	 * on the 1st itself.
	 */
	private int iFirstDayOfWeek = Calendar.MONDAY; // 定义每星期的第一天从星期几开始 1代表周日，2代表周一 3代表周二 4代表周三。。。。
	private int Calendar_Width = 0;
	/**
	 * Computed in onCreate; for example a 720 px screen gives (720 - 6) / 7 + 1 = 103.
	 */
	private int Cell_Width = 0; // 标记日历中的单元格的大小
	TextView Top_Date = null;  //定义显示当前日期的文本框

	LinearLayout mainLayout = null;//定义主布局

	/**本类中所有，静态变量**/
	public static Calendar calStartDate = Calendar.getInstance();//日历中最开始的一天 yyyy-mm-dd
	/**
	 * Public static so other classes can read them; they stay 0 until onCreate reads the color
	 * resources, which happens only after the grid has been built and filled.
	 */
	public static int Calendar_WeekBgColor = 0;//顶部变量每一天的布局背景
	public static int Calendar_DayBgColor = 0; //标记每个日历单元格的背景色
	public static int Calendar_WeekFontColor = 0;//顶部变量每一天的字体颜色


	ArrayList<String> Calendar_Source = null; //从服务器获得的一组时间格式化字符串
	Hashtable<Integer,Integer> calendar_Hashtable = new Hashtable<Integer,Integer>();//用Hash 来表征 格式化后的日期中哪一天需要有一个标记
	Boolean[] flag = null; //与日历源码单元格中的 的标记作对应
	/**
	 * Set from GetStartDate in onCreate and from a clone of calStartDate after each month change;
	 * endDate is always 41 days later, the date of the 42nd cell.
	 */
	Calendar startDate = null;//日历的开始日期
	Calendar endDate = null;//日历的最后一天
	int screenWidth;

	//当前月对应的天数
	int dayvalue = -1;
	// 主要按钮
	private TextView calendar_end_days, calendar_continue_days, calendar_award;
	private Button bt_go_allques;
	// 后退、帮助按钮
	private TextView left, title;
	private ImageView right;
	private LodingDialog mLDialog;

	private LinearLayout scrollbox;

	//添加按钮
	private ImageButton btn_pre_month, btn_next_month;
	/**
	 * 1-based month and year of the page shown, written by UpdateCurrentMonthDisplay and
	 * initCalender; updateCalendar marks only cells that match them.
	 */
	private int itMonth, itYear;//当年当月
	private String mYearMonth;
	/**
	 * Date strings from the server for the shown month; each must split on '-' into at least three
	 * integer parts.
	 */
	private List<String> mCalenderData = null;
	private View testMainView;
	private LinearLayout ll_calendar;
	/**
	 * User id sent with every request; it stays null when no current user is stored.
	 */
	private String id;
	private GestureDetector detector;//手势识别监听实例
	private ScrollView scroll;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before updateCalendar first runs, because that method iterates it; while it
		// is empty no day is marked.
		mCalenderData = new ArrayList<String>();
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();//可以在这里根据不同的分辨率设置日历源码的大小，顺便再设置日历中的每个格子的大小
		Calendar_Width = screenWidth - 6;
		// Splits the width into seven columns, and generateCalendarRow makes each cell this wide.
		Cell_Width = Calendar_Width / 7 + 1;
		//获取布局文件
		mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.discover_calendar_main, null);
		setContentView(mainLayout);

		// Top_Date has to be found before getCalendarStartDate, because UpdateStartDateForMonth
		// writes the month title into it.
		Top_Date = (TextView) this.findViewById(R.id.Top_Date);
		ll_calendar = (LinearLayout) this.findViewById(R.id.ll_calendar);
		scroll = (ScrollView) this.findViewById(R.id.sv_scroll);
		// calStartDate is static, so another instance of this activity would share and overwrite
		// it.
		calStartDate = getCalendarStartDate();//日历视图的第一天
		// Builds 42 empty cells into days, which the next call fills.
		testMainView = generateCalendarMain();//产生日历单元格
		ll_calendar.addView(testMainView);

		// mCalenderData is still empty here, so this returns null and no cell gets focus.
		DateWidgetDayCell daySelected = updateCalendar();
		if (daySelected != null) {
			daySelected.requestFocus();
		}

		// GetStartDate works from the current date, just as calStartDate did at this point, so
		// both describe the same month.
		startDate = GetStartDate();
		calToday = GetTodayDate();
		endDate = GetEndDate(startDate);

		// 查找底部的统计文本和按钮，之后根据用户信息更新天数和奖励
		View view = LayoutInflater.from(this).inflate(R.layout.discover_calendar_end, null);
		calendar_end_days = (TextView)view.findViewById(R.id.calendar_end_days);
		calendar_continue_days = (TextView)view.findViewById(R.id.calendar_continue_days);
		calendar_award = (TextView)view.findViewById(R.id.calendar_award);
		bt_go_allques = (Button)view.findViewById(R.id.bt_go_allques);
		bt_go_allques.setOnClickListener(listener);
		scrollbox = (LinearLayout) mainLayout.findViewById(R.id.scrollbox);
		scrollbox.addView(view);

		Calendar_WeekBgColor = getResources().getColor(R.color.Calendar_WeekBgColor);
		Calendar_DayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);
		Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);

		// initCalender must run before httpToNetwork because it sets mYearMonth and id, and the
		// request sends both.
		initViews();
		initCalender();
		httpToNetwork(mYearMonth);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化 日历数据
	private void initCalender()
	{
		// The pattern zero-pads the month, so the first request sends "-03" for the third month,
		// while month navigation later builds "-3".
		mYearMonth = DateUtil.date2Str(new Date(), "yyyy-MM");
		String[] datas = mYearMonth.split("-");
		itYear = Integer.valueOf(datas[0]);
		itMonth = Integer.valueOf(datas[1]);
		User currentUser = UserConfigManager.getInstance(this).queryByisCurrent();
		if (currentUser != null) {
			id = currentUser.getUserId() + "";
			Log.d("Calender","===id:"+ id);
		}
	}
	// 初始化 控件的显示
	private void initViews()
	{
		// 查找 上方标题栏
		left = (TextView)mainLayout.findViewById(R.id.header_tv_back);
		title = (TextView)mainLayout.findViewById(R.id.header_tv_title);
		right = (ImageView)mainLayout.findViewById(R.id.header_btn_ok);
		// 查找，添加上方月份按钮
		btn_pre_month = (ImageButton)mainLayout.findViewById(R.id.btn_pre_month);
		btn_next_month = (ImageButton)mainLayout.findViewById(R.id.btn_next_month);
		// 更新顶部标题
		left.setVisibility(View.VISIBLE);
		title.setText(R.string.hint_continue);
		right.setVisibility(View.VISIBLE);
		// 监听事件
		left.setOnClickListener(listener);
		right.setOnClickListener(listener);
		btn_pre_month.setOnClickListener(new Pre_MonthOnClickListener());
		btn_next_month.setOnClickListener(new Next_MonthOnClickListener());
		//监听左右手势
		detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// The result stays true, with no action taken, when either event or either month
				// button is null.
				boolean result = true;
				if (e1 != null && e2 != null && btn_next_month != null && btn_pre_month != null) {
					// e1 is where the gesture began: a leftward swipe from x=300 to x=200 gives
					// 100 > 60 and shows the next month, a rightward one shows the previous month,
					// and a move of 60 px or less is not consumed.
					if (e1.getX() - e2.getX() > DISTANCE) {
						//向左滑动触发的逻辑
						btn_next_month.performClick();
					} else if (e1.getX() - e2.getX() < -DISTANCE) {
						//向右滑动触发的逻辑
						btn_pre_month.performClick();
					} else {
						result = false;
					}
				}
				return result;
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});
		// Returning the detector's result lets the ScrollView handle any touch the detector does
		// not consume, so normal scrolling keeps working.
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector != null ? detector.onTouchEvent(event) : false;
			}
		});
	}
	/**
	 * Minimum horizontal travel, in pixels, for a fling to change the month.
	 */
	private static final int DISTANCE = 60;
	/**
	 * 从服务器获取数据的方法
	 * @param data 请求的年月
	 */
	public void httpToNetwork(String data) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		// 设置 加载提示框的显示
		mLDialog = LodingDialog.createDialog(this);
		mLDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", id);
		params.addQueryStringParameter("yearMon", data);
		// Without a connection the dialog is closed and nothing is fetched, so marks already
		// cleared by a month change stay empty.
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, 
					"http://api.example/Iteration/User/GetUserConAnswer",
					params, 
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					// 取消加载提示框
					mLDialog.dismiss();
					String result = responseInfo.result;
					// validateSession is inherited from ActivitySupport and gets the raw body
					// before any parsing.
					validateSession(result);
					try {
						JSONObject obj = new JSONObject(result);
						String status = obj.getString("status");
						// "1-001" is the only status treated as success; any other status shows
						// the raw body in a toast.
						if("1-001".equals(status)){
							String value = obj.getString("result");
							Gson gson = new Gson();
							// The nested "result" field is read as a string and mapped onto
							// CalendBean by Gson.
							CalendBean cBean = gson.fromJson(value, CalendBean.class);
							if(cBean != null) {
								// 初始化 总的天数、连续登陆时间、活动可获得的连续时间
								mCalenderData.clear();
								List<String> p_dataList = cBean.getP_dateList();
								if (p_dataList != null) {
									mCalenderData.addAll(p_dataList);
								}
								//每次更新文本显示的时候，同时都要更新日历中的数据显示
								newUpdateCalender();
								calendar_end_days.setText(cBean.getP_userday());
								calendar_continue_days.setText(cBean.getP_nday());
								calendar_award.setText(cBean.getP_ncount() + "魔豆");
							}
						} else {
							CustomToast.showToast(CalendarActivity.this, "result:" + result, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(HttpException error, String msg)
				{
					// 取消加载提示框
					mLDialog.dismiss();
				}
			});
		} else {
			mLDialog.dismiss();
		}
	}
	/**
	 * 根据日期(年月日)来生成日历的name或者title
	 * @param calDateDate
	 * @return
	 */
	protected String GetDateShortString(Calendar calDateDate) {
		// Builds year/month/day with a 1-based month and no zero padding; for example, the fifth
		// day of the third month ends in "/3/5".
		String strDateShort = "";
		strDateShort = strDateShort + calDateDate.get(Calendar.YEAR) + "/";
		strDateShort = strDateShort + (calDateDate.get(Calendar.MONTH) + 1) + "/";
		strDateShort = strDateShort + calDateDate.get(Calendar.DATE);

		return strDateShort;
	}

	/**
	 * 返回两个日期相差的天数
	 * @param calDateDate
	 * @param calSelectDate
	 * @return
	 */
	private int GetNumFromDate(Calendar calDateDate, Calendar calSelectDate) {
		// The clones keep the callers' calendars unchanged while their time is cleared; the result
		// is positive when calDateDate is the later date.
		Calendar calDate = (Calendar) calDateDate.clone();
		Calendar calSelected = (Calendar) calSelectDate.clone();

		setTimeToMidnight(calDate);
		setTimeToMidnight(calSelected);

		long lDate = calDate.getTimeInMillis();
		long lSelect = calSelected.getTimeInMillis();
		long lSpanDate = lDate - lSelect;
		int iIndex = millisecondsToDays(lSpanDate);
		return iIndex;
	}
	/**
	 * 将毫秒数换算为天数
	 * @param intervalMs
	 * @return
	 */
	private int millisecondsToDays(long intervalMs) {
		// Long division by 86,400,000 ms truncates before Math.round sees the value, so 36 hours
		// gives 1 and -36 hours gives -1.
		return Math.round(intervalMs / (1000 * 86400));
	}
	/**
	 * 将日历中的时间变化为00:00;00
	 * @param calDate
	 */
	private void setTimeToMidnight(Calendar calDate) {
		calDate.set(Calendar.HOUR_OF_DAY, 0);
		calDate.set(Calendar.MINUTE, 0);
		calDate.set(Calendar.SECOND, 0);
		calDate.set(Calendar.MILLISECOND, 0);
	}
	/**
	 * 动态创建布局
	 * @param iOrientation 布局风格
	 * @return
	 */
	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this); //产生一个Linearlayout布局容器
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);

		return lay;
	}
	/**
	 * 创建日历栏头布局
	 */
	private View generateCalendarHeader() {
		// One row of seven headers, each Cell_Width wide and 40 px high; DayStyle.getWeekDay
		// receives the column index and the first weekday to choose each label.
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {//每一行中的单元格的个数
			DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width, 40);
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay);
			layRow.addView(day);
		}

		return layRow;
	}
	/**
	 * 生成日历主视图布局
	 */
	private View generateCalendarMain() {
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setGravity(Gravity.CENTER_HORIZONTAL);
		layContent.setPadding(1, 1, 1, 1);
		layContent.setBackgroundResource(R.color.border_color_line);

		// 先添加星期头
		layContent.addView(generateCalendarHeader());

		// Clearing is needed because this runs again on every server response; without it days
		// would keep the detached cells, and updateCalendar would fill 84 cells instead of the 42
		// shown.
		days.clear();

		// 共6行日期
		for (int iRow = 0; iRow < 6; iRow++) {
			// Six rows of seven give 42 cells, which covers any month: at most 6 leading days plus
			// 31 days is 37.
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}
	/**
	 * 生成日历每一个日期的单元格并放入 layContent中的LinearLayout集合中
	 */
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		//每一行7个格子的生成
		for (int iDay = 0; iDay < 7; iDay++) {//每一行中的单元格的个数
			// Cells are 5 px shorter than they are wide; adding them to days in creation order is
			// what makes index i mean the start date plus i days.
			DateWidgetDayCell dayCell = new DateWidgetDayCell(CalendarActivity.this, Cell_Width, Cell_Width-5, screenWidth);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}
	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());//程序段：将calToday的时间设置为当前的时间（毫秒（ms））
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);//每一周从周一开始

		// A time of zero means no selected day, which is the value the month buttons set.
		if (calSelected.getTimeInMillis() == 0) {//首先尝试取出日历中选定的日期
			calStartDate.setTimeInMillis(System.currentTimeMillis()); //尝试取出日历中显示的日期失败，那就用系统当前日期作为日历的首日日期
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis()); //如果成功取出日历中显示的日期，那么将此日期作为日历首日
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		UpdateStartDateForMonth();//将start Date设置为当月1号所在周的第一天
		return calStartDate;
	}
	/**
	 * 将calStartDate 设置为当月1号所在周的第一天 00:00
	 */
	private void UpdateStartDateForMonth() {
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH); //把日历首日中的月份取出来 ，赋值给当前日历视图月
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);   // 取出年份，赋值给当前日历视图年
		// Hours, minutes and seconds are reset, but milliseconds are left as they were.
		calStartDate.set(Calendar.DATE, 1);//把日期设为当月第一天
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		// This runs while the date is still the 1st, so the title and itYear, itMonth and
		// mYearMonth name the shown month even when the grid start falls in the previous month.
		UpdateCurrentMonthDisplay();//更新当前月显示
		// 星期一是2 星期天 是1
		int iDay = 0;
		//首先得到加入iFirstDayOfWeek 前的值
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {//如果是星期一开头
			// Days to step back to Monday: if the 1st is a Wednesday (4), then 4 - 2 = 2; if it is
			// a Sunday (1), -1 becomes 6.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY; //做减法，看看从星期一到1号需要往前推多少天
			if (iDay < 0) {     //如果1号是周日，结果小于0，那就往前推6天到上一个周一
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {	//如果是周日开头
			// With a Sunday start, DAY_OF_WEEK - 1 is already 0 to 6, so the negative branch is
			// never taken.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY; //做减法，看看从星期日到1号需要往前推多少天
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// Adding to DAY_OF_WEEK moves by whole days, and Calendar carries the change across month
		// and year boundaries.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay); //把日期设置为1号所在周的周一或者周日
	}
	/**
	 * 改变calendar
	 * @return
	 */
	private DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelected = null;

		Calendar selectCalendar = Calendar.getInstance();
		int currentYear = selectCalendar.get(Calendar.YEAR);
		int currentMonth = selectCalendar.get(Calendar.MONTH);
		int currentDate = selectCalendar.get(Calendar.DATE);
		//循环状态下的整体元素
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());//将此日历视图的calendar设置成日历开始日期的日期一致 ，每次初始化这个日历操作类的时候，都要引用calStartDate字段，这个字段记录了日历的第一天
		for (int i = 0; i < days.size(); i++) {                   //日历第一天循环到最后一天
			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DATE);
			int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = days.get(i);//单格
			boolean bHoliday = false;
			boolean bSelected = false;//存放是否有需要标记的数据
			// Only cells in the displayed month can be marked (iMonth is 0-based, itMonth 1-based,
			// hence the +1), so the leading and trailing days of neighbouring months are never
			// marked.
			if(itMonth != -1 &&(iMonth + 1) == itMonth && itYear == iYear){

				for(int j = 0; j < mCalenderData.size(); ++j){
					// A cell is marked when its day of month equals the third part of any entry;
					// the first two parts must still parse as integers, or the loop throws.
					String []info = mCalenderData.get(j).split("-");
					int tyear	=   Integer.valueOf(info[0]);
					int imonth	=   Integer.valueOf(info[1]) - 1; //日历月份比真实月份小1
					int tday  =   Integer.valueOf(info[2]);

					if(tday == iDay) {
						bSelected = true;
					}
				}//end for
			}
			dayCell.setSelected(bSelected) ;//有数据的日期需要标记
			if (bSelected) {
				// When several days are marked, the last one in grid order is the one returned.
				daySelected = dayCell;
			}

			//在这里dayCell所在的单元格被填上了数据（这里赋值了一个数据）
			dayCell.setData(iYear, iMonth, iDay, bHoliday, iMonthViewCurrentMonth);

			//下面是 把日历视图的calCalendar 这个成员变量 向后推进一天
			calCalendar.add(Calendar.DATE, 1);
		}
		layContent.invalidate();

		return daySelected;
	}

	private void UpdateCurrentMonthDisplay() {
		// Title in the form year年month月 with a 1-based month.
		String str =calStartDate.get(Calendar.YEAR)+"年"
				+(calStartDate.get(Calendar.MONTH)+1)+"月";

		Top_Date.setText(str);

		itYear = calStartDate.get(Calendar.YEAR);//当前日历视图的年
		itMonth = calStartDate.get(Calendar.MONTH)+1;//当前日历视图的月
		//当前时间段网络请求所用的年月
		mYearMonth = itYear+"-"+itMonth;
	}
	/**
	 * 返回当前的日期
	 * @return
	 */
	public Calendar GetTodayDate() {
		// Midnight without clearing milliseconds; first day of week 2 is Calendar.MONDAY.
		Calendar calTodayDate = Calendar.getInstance();
		calTodayDate.set(Calendar.HOUR_OF_DAY, 0);
		calTodayDate.set(Calendar.MINUTE, 0);
		calTodayDate.set(Calendar.SECOND, 0);

		calTodayDate.setFirstDayOfWeek(2);

		return calTodayDate;
	}
	/**
	 * 返回日历视图的第一天（本月1号所在周的周一）
	 * @return
	 */
	public Calendar GetStartDate() {
		// A local variable that hides the static field, so this always works from the current
		// month and leaves the shown page untouched.
		Calendar calStartDate = Calendar.getInstance();
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		calStartDate.setFirstDayOfWeek(2);

		// 星期一是2 星期天 是1
		int iDay = 0;
		// 判断拿到的 第一天是否是星期一
		int iStartDay = calStartDate.getFirstDayOfWeek();
		// Always true, since the first day of week was just set to 2, so the offset matches the
		// Monday case of UpdateStartDateForMonth.
		if (iStartDay == 2) {
			// 不是星期一，就找到上一个月的最后一个星期一，把1号提前到星期一
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 2;
			if (iDay < 0) {
				iDay = 6;
			}
		}

		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		return calStartDate;
	}

	/**
	 * 返回日历视图的最后一天（开始日期后41天）
	 * @return
	 */
	public Calendar GetEndDate(Calendar startDate) {
		Calendar SDate = Calendar.getInstance();
		// The clone leaves startDate unchanged; adding 41 days gives the date of the 42nd cell.
		SDate = (Calendar) startDate.clone();
		SDate.add(Calendar.DAY_OF_MONTH, 41);
		return SDate;
	}


	// 定义按钮的监听事件
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.header_tv_back:
				CalendarActivity.this.finish();
				break;
			case R.id.header_btn_ok:
				// 进入帮助说明
				Intent intent = new Intent(CalendarActivity.this, HelpActivity.class);
				intent.putExtra("FROM_WHICH", 2);
				startActivity(intent);
				break;
			case R.id.bt_go_allques:
				// Records a StatService event before opening MainActivity with FRAG_WHICH set to
				// 0.
				StatService.onEvent(CalendarActivity.this, "task_solve_question_id", "微任务-马上解决问题按钮");
				Intent intent1 = new Intent(CalendarActivity.this, MainActivity.class);
				intent1.putExtra("FRAG_WHICH", 0);
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
	};

	class Next_MonthOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			calSelected.setTimeInMillis(0);
			//下个月
			iMonthViewCurrentMonth=iMonthViewCurrentMonth+1;
			// The month is 0-based, so stepping past 11 wraps to 0 and moves on a year.
			if(iMonthViewCurrentMonth == 12) {
				iMonthViewCurrentMonth = 0;
				iMonthViewCurrentYear ++;
			}
			// The day is set to 1 first so the old day of month cannot push past the new month,
			// for example a grid start on the 30th combined with February.
			calStartDate.set(Calendar.DATE, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

			// Recomputes the grid start and refreshes itYear, itMonth and mYearMonth, which the
			// request below uses.
			UpdateStartDateForMonth();
			startDate = (Calendar)calStartDate.clone();
			endDate = GetEndDate(startDate);
			// The old marks are dropped and the grid is refilled at once, so the new page shows no
			// marks until the response arrives.
			mCalenderData.clear();
			updateCalendar();
			httpToNetwork(mYearMonth);
		}
	}
	class Pre_MonthOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			calSelected.setTimeInMillis(0);
			//上个月
			iMonthViewCurrentMonth=iMonthViewCurrentMonth-1;
			// Moving back from month 0 wraps to 11 of the previous year.
			if(iMonthViewCurrentMonth == -1){
				iMonthViewCurrentMonth = 11;
				iMonthViewCurrentYear --;
			}

			calStartDate.set(Calendar.DATE, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			// Unlike the next-month handler, this one also clears the time fields, including
			// milliseconds.
			calStartDate.set(Calendar.HOUR_OF_DAY, 0);
			calStartDate.set(Calendar.MINUTE, 0);
			calStartDate.set(Calendar.SECOND, 0);
			calStartDate.set(Calendar.MILLISECOND, 0);

			UpdateStartDateForMonth();
			startDate = (Calendar)calStartDate.clone();
			endDate = GetEndDate(startDate);
			mCalenderData.clear();
			updateCalendar();
			httpToNetwork(mYearMonth);
		}
	}

	
	//当前的日历视图刷新状态
	public void newUpdateCalender(){
		// The whole grid is rebuilt instead of refilled: the old view is removed,
		// generateCalendarMain puts 42 new cells into days, and updateCalendar fills them from the
		// fresh mCalenderData.
		ll_calendar.removeView(testMainView);
		testMainView = generateCalendarMain();
		ll_calendar.addView(testMainView);
		updateCalendar();
	}
	// Click
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			// Stores the clicked cell's date in calSelected, the value getCalendarStartDate uses
			// as the base for the page.
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			CustomToast.showToast(CalendarActivity.this, "您点击了事件", Toast.LENGTH_SHORT);
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity also go to the swipe detector, which initViews creates
		// during onCreate.
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
