/*
 * A base list adapter for question detail screens. Its list methods describe an empty adapter, so
 * subclasses override them. It also provides reportIntent, which picks which report screen to open
 * for an answer.
 */
package com.jalvonex.quickwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvonex.quickwork.bean.AnswerBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.ui.CheckCloseAcountActivity;
import com.jalvonex.quickwork.ui.CheckReportActivity;
import com.jalvonex.quickwork.ui.question.ReportActivity;

/**
 * 问题详情基类的adapter
 */
public class QuestionDetailBaseAdapter extends BaseAdapter {

	/**
	 * A bare instance reports no rows and no views, so subclasses must override these four
	 * methods.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * The branches are checked in order. P_protect above 0 with P_report 1 opens the report centre
	 * with request code 1. Otherwise P_protect 2 with P_apply 1 opens the account-closing check,
	 * also with code 1. Anything else opens ReportActivity with code 8. A user with P_protect 2
	 * whose answer has both P_report 1 and P_apply 1 therefore goes to the first screen. The
	 * calling Activity receives the result in onActivityResult under code 1 or 8.
	 */
	public void reportIntent(Activity context, User user, AnswerBean answerBean, int pattern) {
		Intent intent_jb;
		// 如果处于举报状态跳转到举报中心
		if (user.getP_protect() > 0 && answerBean.P_report == 1) {
			intent_jb = new Intent(context, CheckReportActivity.class);
			intent_jb.putExtra("key_report_type", answerBean.P_inform.P_type);
			intent_jb.putExtra(KeyVaules.KEY_REPOER_ID,
					answerBean.P_inform.P_id);
			intent_jb
					.putExtra(KeyVaules.KEY_BE_REPORTOR_ID,
							answerBean.P_pid + "");
			context.startActivityForResult(intent_jb, 1);
		} else if (user.getP_protect() == 2
				&& answerBean.P_inform.P_apply == 1) {
			// 申请封号中跳转
			intent_jb = new Intent(context, CheckCloseAcountActivity.class);
			intent_jb.putExtra("key_report_type", answerBean.P_inform.P_type);
			intent_jb.putExtra(KeyVaules.KEY_REPOER_ID,
					answerBean.P_inform.P_id);
			intent_jb
					.putExtra(KeyVaules.KEY_BE_REPORTOR_ID,
							answerBean.P_pid + "");
			context.startActivityForResult(intent_jb, 1);
		} else {
			// 将当前答案id带到举报中心去
			intent_jb = new Intent(context, ReportActivity.class);
			intent_jb.putExtra(KeyVaules.KEY_REPORT_ANSW_ID, answerBean.P_aid);// 答案id
			intent_jb.putExtra(KeyVaules.KEY_IN_FROMED_U_NAME,
					answerBean.P_alias);// 昵称
			intent_jb.putExtra(KeyVaules.KEY_IN_FROM_ADAPTER, true);
			intent_jb.putExtra(KeyVaules.KEY_BE_REPORTOR_ID,
					answerBean.P_pid + "");// 被举报人id
			intent_jb.putExtra("isReport", answerBean.P_report);
			intent_jb.putExtra("questionType", pattern);
			context.startActivityForResult(intent_jb, 8);
		}
	}

}
