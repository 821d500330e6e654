/*
 * Builds command strings for the instant-message server and sends them through the shared
 * SocketClient. Fields are joined with the literal separator [\f]. Some commands put the member id
 * right after the code with no separator, others start with a separator, and bean-based messages
 * use the bean's own toString as the wire text.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.bean.im.SendHelp;
import com.jalvonex.quickwork.bean.im.SendQuestionAgain;
import com.jalvonex.quickwork.bean.im.SendReport;
import com.jalvonex.quickwork.service.BackTaskService;
import com.jalvonex.quickwork.util.StringUtil;

public class MsgSendUtil {
	private static final String TAG="MsgSendUtil";
	private SocketClient socketClient;
	/**
	 * send_tag and SEND_TAG hold the same text, so the two are interchangeable.
	 */
	private String send_tag="[\\f]";
	private String SEND_TAG="[\\f]";
	
	/**
	 * Created lazily on the first getInstance call without locking; later calls return it whatever
	 * context they pass.
	 */
	private static MsgSendUtil client=null;
	
	public static MsgSendUtil getInstance(Context context){
		if(client==null)
			client=new MsgSendUtil(context);
		return client;
	}
	
	
	public MsgSendUtil(Context context){
		this.socketClient=SocketClient.getInstance(context);
	}

	/**
	 * 发送消息， 不建议调用，尽量使用已定义的消息
	 * @param msg
	 */
	public void sendMsg(String msg){
		// Text that StringUtil.notEmpty rejects is not sent.
		if(StringUtil.notEmpty(msg)){
			socketClient.sendMsg(msg);
		}
	}
	
	/**
	 * 发送求助消息
	 * @param bean
	 */
	public void sendHep(SendHelp bean){
		if(bean!=null){
			// The bean is stored in BackTaskService.questionMap under its question id before
			// sending, so a later bean with the same id replaces it.
			BackTaskService.questionMap.put(bean.getQid(), bean);
			sendMsg(bean.toString());
		}
	}
	
	/**
	 * 发送追问
	 * @param bean
	 */
	public void questionAgain(SendQuestionAgain bean){
		if(bean!=null)
			sendMsg(bean.toString());
	}
	
	/**
	 * 发送回馈消息
	 * @param bean
	 */
	public void sendBuHelp(SendButHelp bean){
		if(bean!=null)
			sendMsg(bean.toString());
	}
	
	/**
	 * 发送更改年级
	 * @param mid
	 * @param grade
	 */
	public void sendUpdateGrade(String mid,String grade){
		// For example, mid "u1" and grade "3" give 010010u1[\f]3.
		sendMsg("010010"+mid+SEND_TAG+grade);
	}
	
	/**
	 * 发送更改科目
	 * @param mid
	 * @param subjectid
	 */
	public void sendUpdateGoodat(String mid,String subjectid){
		sendMsg("010011"+mid+send_tag+subjectid);
	}
	
	/**
	 * 发送举报消息
	 * @param bean
	 */
	public void sendReport(SendReport bean){
		sendMsg(bean.toString());
	}
	/**
	 * 发送 结束和网络关闭的信息
	 * @param mid
	 */
	public void sendColseMid(String mid){
		if(!StringUtil.empty(mid)){
			sendMsg("00001001"+send_tag+mid);
		}
	}
	
	/**
	 * 发送心跳包
	 */
	public void getHeart(String MID,String connectType,String versionCode){
		// The version code comes before the connection type, the reverse of the parameter order,
		// and the last field is always 1.
		String str="00000501"+send_tag+MID+send_tag+versionCode+send_tag+connectType+send_tag+1;
		sendMsg(str);
	}
	
	/**
	 * 请求连接和登录
	 */
	public void getLoginString(String MID,Context myconContext){
		MsgSharePrerence msp= MsgSharePrerence.getInstance(myconContext);
		int pushType=msp.getPushType();
		
		StringBuilder sb=new StringBuilder();
		sb.append("000004");
		sb.append("01");
		sb.append(send_tag);
		sb.append(MID);
		// For example, type 2 with MID u1 gives 00000401[\f]u1[\f]u1[\f]2, and type -1 ends with
		// two bare separators. Any other stored value sends only the code and MID.
		switch (pushType) {//根据接收消息的具体方式添加指令内容
			case 1:// 接受推送，需要 pushUid和pushChanelId
				sb.append(send_tag);
				sb.append(msp.getPushUid()).append(",").append(msp.getPushChanelId());
				sb.append(send_tag);
				sb.append(1);// 1:接受推送
				break;
			case 2:
				sb.append(send_tag);
				sb.append(MID);
				sb.append(send_tag);
				sb.append(2);// 2:在线接收消息，下线不推送。
				break;
			case 3:
				sb.append(send_tag);
				sb.append(MID);
				sb.append(send_tag);
				sb.append(3);// 3:后台不接受推送消息
				break;
			case -1:// 未设置推送方式
				sb.append(send_tag);
				sb.append(send_tag);
				break;
			}
		
		sendMsg(sb.toString());
	}
	/**
	 * 发送注册（修改）信息指令
	 * @param user
	 */
	public void getAppRegister(User user){

		StringBuilder sb=new StringBuilder();
		sb.append("010007");
		sb.append(user.getUserId());
		sb.append(send_tag);
		// An empty grade is sent as "0", and so is an empty good-at value below.
		String tempGrade=StringUtil.str2ZeroGrade(user.getInclass());
		if(StringUtil.empty(tempGrade))
			tempGrade="0";
		sb.append(tempGrade);
		sb.append(send_tag);
		sb.append(StringUtil.empty(user.getGoodat())?"0":user.getGoodat());
		sb.append(send_tag);
		sb.append(1);
		
		sendMsg(sb.toString());
	}
	/**
	 * 生成 000001 请求指令并返回，不发送
	 * @param MID
	 * @return
	 */
	public String getReqBalence(String MID,String connectType,String versionCode){
		// Same field layout as the heartbeat, but code 000001 is followed directly by MID, and the
		// string is returned for the caller to send.
		String str="000001"+MID+send_tag+versionCode+send_tag+connectType+send_tag+1;
		return str;
	}
	
	
}
