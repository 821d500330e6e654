/*
 * Turns one incoming instant-message string into either a local notification or a direct screen
 * launch, and for command 010009 also sends a broadcast. receive splits the string into a command
 * code and content, picks the target screen and its extras by command, and hands them to
 * notifyStartActivity. notifyStartActivity either posts a notification or starts the screen at
 * once, depending on the option flag. Command 010009 first passes through handelButHelp, which
 * applies the user's per-type accept settings from MsgSharePrerence and picks the screen by info
 * type. Nothing is shown while a session-timeout, welcome, login or guide screen is running, or
 * when no current user is stored.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.Intent;

import com.jalvonex.quickwork.GuideViewActivity;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.WelcomeActivity;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.bean.im.RecEnemyOnline;
import com.jalvonex.quickwork.bean.im.RecGameOver;
import com.jalvonex.quickwork.bean.im.RecHelp;
import com.jalvonex.quickwork.bean.im.RecPraise;
import com.jalvonex.quickwork.bean.im.RecReport;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.msg.MsgReportListActivity;
import com.jalvonex.quickwork.ui.msg.MsgSystemListActivity;
import com.jalvonex.quickwork.ui.msg.MsgTempActivity;
import com.jalvonex.quickwork.ui.msg.MsgUrlActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.SelectQuestionActivity;
import com.jalvonex.quickwork.ui.studygod.XBDiaryActivity;
import com.jalvonex.quickwork.util.BackUtil;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.SessionTimeOutActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MsgReceiveUtil {
	private static final String TAG="MsgHandlleUtil";
	
	/**
	 * whereFrom is only passed on to MsgSetManager.setMsgStatus, and option decides between
	 * notification and direct launch. A command code matching no branch falls through and produces
	 * nothing.
	 */
	public static void receive(String msg,Context context,String whereFrom,String option){
		if(BackUtil.isActivityRunning(context, SessionTimeOutActivity.class.getName()))
			return;
		if(BackUtil.isActivityRunning(context, WelcomeActivity.class.getName())){
			return;
		}
		if(BackUtil.isActivityRunning(context, LoginActivity.class.getName())){
			return;
		}
		if(BackUtil.isActivityRunning(context,GuideViewActivity.class.getName())){
			return;
		}
		// Computed before parsing, but branches 010031, 010027 and 010035 ignore it and pass fixed
		// ids instead.
		int notifyid=getNofityId();
		Class activity=null;
		Map<String,String> map;
		String command=MsgApendUtil.baseSubCommand(msg);
		String content=MsgApendUtil.baseSubContent(msg);
		map=new HashMap<String, String>();
		map.put("command", command);
		User user=UserConfigManager.getInstance(context).queryByisCurrent();
		if(user==null){//当前没登陆
			return;
		}
		if(command.equals("010003")){//接受求助信息
			RecHelp help=new RecHelp(command, content);
			// The store is marked with state "0", while the extras below carry state "1" to the
			// screen that opens.
			MsgSetManager.getInstance(context).setMsgStatus(help.getMessageId(),help.getInfoType()+"","0",whereFrom);
			map.put("key_msg_id",help.getMessageId());
			map.put("key_msg_state", "1");
			map.put("key_msg_type",help.getInfoType()+"");
			map.put("qId", help.getQid());
			map.put("key_ques_model", help.getqType()+"");
			// Question type 3 opens the discussion detail and types 1 and 2 the other-user detail.
			// Any other type leaves activity null, so notifyStartActivity shows nothing.
			if(help.getqType()==3){
				activity=DiscussQuesDetailActivity.class;
			}else if(help.getqType()==2||help.getqType()==1){
				activity=OtherQuesDetailActivity.class;
			}
			notifyStartActivity(map, context, activity, "收到求助", help.getMsgContent(),notifyid,option);
		}else if(command.equals("010009")){//提交回馈消息
			RecButHelp butHelp=new RecButHelp(command, content);
			// Only messages addressed to the current user are handled, and a missing receiver id
			// drops the message.
			if(butHelp==null||butHelp.getReceivId()==null||!user.getUserId().equals(butHelp.getReceivId()))
				return;
			handelButHelp(butHelp, user,context,notifyid,option);
			//发送广播刷新消息列表界面
			MsgSetManager.getInstance(context).setMsgStatus(butHelp.getMessageId(),butHelp.getInfoType()+"","0",whereFrom);
			// This broadcast goes out even when handelButHelp returned early because of the user's
			// settings, so listeners still learn of the message.
			Intent msgNewIntent=new Intent();
			msgNewIntent.setAction("action_new_msg");//发送广播
			msgNewIntent.putExtra("key_msg_bean", butHelp);
			msgNewIntent.putExtra("key_msg_notifyid", notifyid);
			msgNewIntent.putExtra("fromNotification", true);
			msgNewIntent.putExtra("key_msg_id", butHelp.getMessageId());
			msgNewIntent.putExtra("key_msg_state", "1");
			msgNewIntent.putExtra("key_msg_type",butHelp.getInfoType()+"");
			context.sendBroadcast(msgNewIntent);
		}else if(command.equals("010013")){//收到举报
			RecReport report=new RecReport(command, content);
			if(!report.getReceivId().equals(user.getUserId()))
				return;
			activity=MsgReportListActivity.class;
			map.put("title", "举报信息");
			notifyStartActivity(map, context,activity,"收到举报", report.getMsgContent(), notifyid,option);
		}else if(command.equals("010031")){//晋级赛结束
			RecGameOver gameOver=new RecGameOver(command, content);
			if(!gameOver.getReceivId().equals(user.getUserId()))
				return;
			if(isPromotionIng(context))//如果在学霸晋级赛界面，则不发通知
				return;
			activity=MsgTempActivity.class;
			// Uses the fixed id 2444 instead of the time-based one, so every game-over
			// notification shares one id; the 010027 branch does the same with 2445.
			notifyStartActivity(map, context, activity, "晋级赛结束", gameOver.getMsgContent(), 2444,option);
		}else if(command.equals("010033")){//被点赞
			RecPraise recPraise=new RecPraise(command, content);
			if(!recPraise.getReceivId().equals(user.getUserId()))
				return;
			activity=XBDiaryActivity.class;
			map.put("isSelf", "true");
			notifyStartActivity(map, context, activity, "收到赞了", recPraise.getMsgContent(), notifyid,option);
		}else if(command.equals("010027")){//对手上线了
			RecEnemyOnline recPraise=new RecEnemyOnline(command, content);
			if(!recPraise.getReceivId().equals(user.getUserId()))
				return;
			if(isPromotionIng(context))//如果在学霸晋级赛界面，则不发通知
				return;
			activity=MsgTempActivity.class;
			notifyStartActivity(map, context, activity, "对手上线了", recPraise.getMsgContent(), 2445,option);
		}else if(command.equals("010035")){//广告推送
			// The regex matches the literal four characters [\f], the separator MsgSendUtil
			// writes. Part 1 is the notification text, part 2 the url and part 3 the title; part 0
			// is not read.
			String[] tempArray=content.split("\\[\\\\f\\]");
			if(tempArray.length<4)//内容不完整
				return;
			activity=MsgUrlActivity.class;
			map.put("titile", tempArray[3]);
			map.put("url", tempArray[2]);
			notifyStartActivity(map, context, activity, tempArray[3], tempArray[1], 12,option);
		}
	}
	
	/**
	 * Values "true" and "false" become boolean extras and all others string extras, so "isSelf"
	 * arrives as boolean true. A null activity class makes the whole call do nothing, and every
	 * launch carries fromNotification=true.
	 */
	private static void notifyStartActivity(Map<String,String> intentParams,Context context,Class activitycClass,String title,String msg,int notifyid,String opString){
		if(activitycClass!=null){
			Intent in=new Intent(context,activitycClass);
			for(Map.Entry<String, String> entry :intentParams.entrySet()){
				if(entry.getValue().equals("true")||entry.getValue().equals("false"))
					in.putExtra(entry.getKey(), entry.getValue().equals("true")?true:false);
				else
					in.putExtra(entry.getKey(), entry.getValue());
			}
			String quesid=intentParams.get("qId");//为了区分是答题消息还是其他消息
			if(StringUtil.notEmpty(quesid))//答题消息，添加到MainApplication的消息集合中进行管理
				MainApplication.getInstance().addOrDel(1, quesid, notifyid+"");
			in.putExtra("fromNotification", true);
			// Only the exact string "1" posts a notification under notifyid. Any other value
			// starts the screen directly from the given context.
			if(opString.equals("1"))
				NoticeManager.getInstance(context).showDefaultNotification(title, msg, in, notifyid);
			else
				context.startActivity(in);
		}
	}
	
	/**
	 * Returns without showing anything when the user has switched off the matching type: 6 is
	 * checked against the system-message setting, 5 against adoption and 1 against answers. It
	 * also returns when reading the type or the settings throws, and all other types always pass.
	 */
	private static void handelButHelp(RecButHelp butHelp,User user,Context context,int notifyid,String option){
		int msgType=0;
		try{
			msgType=butHelp.getInfoType();
			MsgSharePrerence sp=MsgSharePrerence.getInstance(context);
			if((6==msgType&&!sp.getAcceptSysMsgStatus())||(5==msgType&&!sp.getAcceptAdoptStatus())||(1==msgType&&!sp.getAcceptAnswerStatus()))//设置了不接受该类消息
				return;
		}catch (Exception e) {
			return;
		}
		Class activity=null;
		Map map=new HashMap();
		String title="";
		String msg=butHelp.getMsgContent();
		// Types 1 to 7 choose a screen. Any other type leaves activity null, so the final
		// notifyStartActivity call builds the message-id extras but shows nothing.
		switch (msgType) {
		case 1://收到回答
			title="收到回答";
			if(butHelp.getqType()==3)
				activity=DiscussQuesDetailActivity.class;
			else
				activity=MyQuesDetailActivity.class;
			map.put("qId", butHelp.getQid());
			break;
		case 2:
			title="补充问题";
			if(butHelp.getqType()==3)
				activity=DiscussQuesDetailActivity.class;
			else
				activity=OtherQuesDetailActivity.class;
			map.put("qId", butHelp.getQid());
			break;
		// Types 3 and 4 both open ChatActivity with the roles swapped. For 3 the sender fills the
		// asker id and the current user the answerer id; for 4 the sender is the answerer and the
		// current user the asker.
		case 3://追问消息
			title="追问消息";
			activity=ChatActivity.class;
			map.put("key_user_q_id",butHelp.getSendMid());
			map.put("key_user_q_id",butHelp.getSendMid());
			map.put("key_user_a_id",user.getUserId());
			map.put("qId", butHelp.getQid());
			map.put("key_an_id", butHelp.getAnswerid());
			break;
		case 4: //补充回答
			title="补充回答消息";
			activity=ChatActivity.class;
			map.put("key_user_a_id",butHelp.getSendMid());
			map.put("key_user_q_id",user.getUserId());
			map.put("qId", butHelp.getQid());
			map.put("key_an_id", butHelp.getAnswerid());
			break;
		case 5://回答被采纳
			title="回答被采纳";
			if(butHelp.getqType()==3)
				activity=DiscussQuesDetailActivity.class;
			else
				activity=OtherQuesDetailActivity.class;
			map.put("qId", butHelp.getQid());
			break;
		case 6://系统消息
			title="系统消息";
			activity=MsgSystemListActivity.class;
			map.put("title", "系统消息");
			break;
		case 7: //有人抢了你问题，进入回答界面
			title="有人抢了你问题哦";
			if(butHelp.getqType()==3)
				activity=DiscussQuesDetailActivity.class;
			else
				activity=MyQuesDetailActivity.class;
			map.put("qId", butHelp.getQid());
			break;
		default:
			break;
		}
		map.put("key_msg_id",butHelp.getMessageId());
		map.put("key_msg_state", "1");
		map.put("key_msg_type",butHelp.getInfoType()+"");
		notifyStartActivity(map, context, activity, title, msg,notifyid,option);
	}
	
	/**
	 * True while the chat, question-selection or in-task list screen is running; receive uses it
	 * to skip the 010031 and 010027 notifications.
	 */
	private static boolean isPromotionIng(Context context){
		return BackUtil.isActivityRunning(context, ChatActivity.class.getName())
		||BackUtil.isActivityRunning(context, SelectQuestionActivity.class.getName())
		||BackUtil.isActivityRunning(context, InTaskXBListActivity.class.getName());
	}
 	
 	/**
 	 * Formats the current time as day, hour, minute and second and parses it as an int, e.g. the
 	 * 25th at 14:30:05 gives 25143005. The largest possible value, 31235959, fits in an int. If
 	 * formatting or parsing throws, 1 is returned.
 	 */
 	private static int getNofityId(){
 		int notifactionid=1;
 		try{
			String dateStr=DateUtil.date2Str(new Date(), "ddHHmmss");  //date转String  
			notifactionid=Integer.parseInt(dateStr);			
 		}catch (Exception e) {
		}
			
		return notifactionid;
 	}
	
}
