/*
 * Builds and migrates the app's local SQLite schema through Android's SQLiteOpenHelper callbacks.
 * When the constructor's version is 9 or lower and a database file with the same name exists under
 * the preference util's base path plus "/database/", onCreate first copies that file over the new
 * database file. It then creates ten tables and seeds the share and message template tables.
 * onUpgrade adds any userconfig columns that are missing, drops eight other tables and reruns
 * onCreate, so userconfig and draft_info keep their rows while the caches and templates are
 * rebuilt.
 */
package com.jalvonex.quickwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvonex.quickwork.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

	private SharePreferenceUtil spUtil;
	/**
	 * The constructor always replaces this default with the name passed to the helper, and
	 * onCreate uses it to find the legacy file.
	 */
	private String db_name="QuickWork.db";
	private Context context;
	/**
	 * Kept because onCreate needs the requested version to decide whether to import a legacy file,
	 * and SQLiteOpenHelper only passes versions to onUpgrade.
	 */
	private int version;
	
	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		spUtil=new SharePreferenceUtil(context);
		this.context=context;
		this.db_name=name;
		this.version=version;
	}
	
	private static final String TAG = "DataBaseHelper";
	
	/**
	 * 数据表  收到的消息
	 */
	public static final String TABLE_GET_MSG="get_message";
	
	/**
	 * 数据表  待发送的消息
	 */
	public static final String TABLE_SEND_MSG="send_message";
	
	/**
	 * 用户配置表信息
	 */
	public static final String TABLE_USER_CONFIG="userconfig";
	
	public static final String TABLE_SIGIN_CACHE="signincache";
	
	public static final String TABLE_SIGIN_DIARY_CACHE="signdiarycache";
	
	public static final String TABLE_MSG_TEMPLET="message_templet";
	
	public static final String TABLE_SHARE_TEMPLET="share_templet";
	
	public static final String TABLE_DRAFT_INFO="draft_info";
	
	public static final String TABLE_H5CONFIG_INFO="h5_config";
	
	public static final String TABLE_RUSHANSWER_INFO="rushanswer_info";
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
			// The legacy file is looked up by the same file name as the current database, e.g.
			// "<basePath>/database/QuickWork.db".
			String oldDB=spUtil.getBasePath()+"/database/"+db_name;
			File oldFile=new File(oldDB);
			InputStream in =null;
			 FileOutputStream fos=null;
			// The import runs only for versions up to 9. onUpgrade calls this method too, so the
			// copy can also happen during an upgrade if the legacy file is still there.
			if (version<=9 && oldFile.exists()) {
				 try { 
				 // An empty child name resolves to db.getPath() itself, so data is the live
				 // database file.
				 File data =new File(db.getPath(), "");
				 // 判断文件存不存在，存在就删除掉。防止出现两个数据库文件，导致获取到老版本的数据  
		            if (data.exists() && data.length() > 0) {  
		                // This only deletes a non-empty file. FileOutputStream below creates the
		                // file or truncates it either way.
		                data.delete(); // 删掉原数据库文件。
		            }
				 
	                in=new FileInputStream(oldDB);
				  fos=new FileOutputStream(data);
	                // The file is copied in 1024-byte chunks. Only len bytes are written each time
	                // because the last read can return fewer. A 2500-byte file, for example, is
	                // written as 1024, 1024 and then 452 bytes before read returns -1.
	                byte[] buf=new byte[1024];  
	                int len=0;  
	                while((len=in.read(buf))!=-1){  
	                    fos.write(buf, 0 ,len);  
	                }  
	                
				 } catch (IOException e) { 
			            // A failed copy is only logged, so table creation below still runs on
			            // whatever file is in place.
			            e.printStackTrace(); 
			        } finally{
			        	try {
			            if(fos!=null){
			                fos.close();//关闭文件输出流
			            }
			            if(in!=null){
			                in.close();//关闭文件输入流
			            }
			        	} catch (IOException e) {
			                e.printStackTrace();
			            }
			        }
			}
			// Every create uses IF NOT EXISTS, so tables already present, such as those from an
			// imported file or userconfig and draft_info kept by onUpgrade, are left as they are.
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_GET_MSG + "] "
					+ "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "F_id INTEGER, " + "F_qid NVARCHAR, "
					+ "F_sendtime TEXT, " + "F_from INTEGER, "
					+ "F_to INTEGER, " + "F_type INTEGER, "
					+ "F_arivetime TEXT, " + "F_readtime TEXT, "
					+ "F_msg TEXT," + 
					"status int" 
					+ ");");

			db.execSQL("CREATE TABLE IF NOT EXISTS ["+TABLE_SEND_MSG+"] "
					+ "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "currenId INTEGER ,"
					+ "status INTEGER,"
					+ "messageContent TEXT,"
					+"sendTo INTEGER,"
					+ "create_time TEXT);");
			
			// 用户表创建(每次安装软件时仅创建一次，无论是否删除)
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_USER_CONFIG
					+ "] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[userId] VARCHAR(20) UNIQUE,"
					+ "[nickname] VARCHAR(20),"
					+ "[password] VARCHAR(20),"
					+ "[isCurrent] INTEGER,"
					+ "[goodat] VARCHAR(4),"
					+ "[inclass] VARCHAR(5),"
					+ "[edu] INTEGER,"
					+ "[wenli] INTEGER," 
					+ "[head_icon_path] VARCHAR(30),"
					+ "[mobile] VARCHAR(30)," 
					+ "[logintime] VARCHAR(30)," 
					+ "[reserveA] VARCHAR(20)," 
					+ "[reserveB] VARCHAR(20)," 
					+ "[reserveC] VARCHAR(20)," 
					+ "[P_qct] VACHAR(20)," 
					+ "[P_act] VARCHAR(20)," 
					+ "[P_adopt] VARCHAR(5)," 
					+ "[P_atts] VARCHAR(20)," 
					+ "[P_funs] VARCHAR(20)," 
					+ "[P_qaclass] VARCHAR(20)," 
					+ "[P_photo] VARCHAR(20)," 
					+ "[P_qamin] VARCHAR(20)," 
					+ "[P_qamax] VARCHAR(20)," 
					+ "[P_redbagid] VARCHAR(20)," 
					+ "[P_qaalias] VARCHAR(20),"
					+ "[P_wdexp] VARCHAR(20),"
					+ // 问豆等级
					"[P_bean] VARCHAR(20),"
					+ // 问豆值
					"[P_protect] INTEGER," +
					"[P_history] INTEGER," +
					"[QQ_openId] VARCHAR(32)," +
					"[login_type] INTEGER," +
					"[cancel_share_count] INTEGER," +
					"[cancel_share_date] VARCHAR(20)" +
					
					");");
			
			// 创建 小神器领取次数
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_SIGIN_CACHE
					+ "] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[userId] VARCHAR(20) UNIQUE," 
					+ "[hassign] INTEGER,"
					+ "[consign] INTEGER," 
					+ "[awardnum] INTEGER," 
					+ "[rangmin] INTEGER," 
					+ "[rangmax] INTEGER," 
					+ "[allsign] INTEGER"
					+ ");");
			
			// 创建 小神器日签到缓存
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_SIGIN_DIARY_CACHE
					+ "] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[userId] VARCHAR(20) UNIQUE,"
					+ "[content] VARCHAR(500)," 
					+ "[time] VARCHAR(20)"
					+ ");");
			// The template tables have no unique key. Rerunning the inserts below would duplicate
			// rows, and onUpgrade avoids this by dropping both tables before calling onCreate.
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_MSG_TEMPLET+ "] ( [_id] INTEGER PRIMARY KEY AUTOINCREMENT , [content] text,[type] text,[title] text);");
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_SHARE_TEMPLET+ "] ( [_id] INTEGER PRIMARY KEY AUTOINCREMENT , [content] text,[type] text );");
			
			//草稿表
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_DRAFT_INFO+ "] "
					+ "([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[userId] VARCHAR(20)," 
					+ "[imagepath] VARCHAR(30)," 
					+ "[content] VARCHAR(500)," 
					+ "[type] VARCHAR(1)," 
					+ "[timestamp] VARCHAR(30)," 
					+ "[classname] VARCHAR(5)," 
					+ "[reward] VARCHAR(2)," 
					+ "[exp1] VARCHAR(30)," 
					+ "[exp2] VARCHAR(30)," 
					+ "[exp3] VARCHAR(30)," 
					+ "[exp4] VARCHAR(30)" 
					+ ");");
			
			// Unlike the other tables, h5_config and rushanswer_info declare _id as INTEGER
			// PRIMARY KEY without AUTOINCREMENT. The id is a plain rowid alias that callers may
			// set themselves.
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_H5CONFIG_INFO+ "] "
					+ "([_id] INTEGER PRIMARY KEY ,"
					+ "[maxCloseCount] INTEGER," 
					+ "[ShareTitle] VARCHAR(100)," 
					+ "[ShareContent] VARCHAR(500)," 
					+ "[SharePic] VARCHAR(100)" 
					+ ");");
			db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_RUSHANSWER_INFO+ "] "
					+ "([_id] INTEGER PRIMARY KEY ,"
					+ "[stateName] VARCHAR(100)," 
					+ "[updateTime] VARCHAR(100)" 
					+ ");");
			
			
			// Seeds twelve share template rows: the first has type '1' and the remaining eleven
			// have type '0'.
			String sql="insert into share_templet(content,type) values  ('中题毒的学生党注意啦，解药在此！','1');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('今天作业很快就秒完了，神器帮了不少忙呢～好东西，分享给你^_^','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('神器来袭，作业塌方了～快来和我一起看好戏吧！哈哈～～','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('你用了“作业神器”没？我赶脚很不错，对付作业，小菜一碟！','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('“作业神器”是我用过最爽的学习工具了，分分钟搞定作业！','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('真不敢相信，我已经迷上“作业神器”了，怎么就那么给力呢……','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('看作业再猖狂，我们用“作业神器”一起灭了它！！！','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('盼星星盼月亮的等啊～终于把“神器”盼来了，以后作业有救了！','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('忽然有种特别轻松的赶脚，用“神器”秒作业，真其快哉！','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('你说神奇不？原来作业可以这么快搞定，不管你信不信，反正我信了...','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('“神器”在手，作业不愁！嘎嘎～别说我没告诉你啊！','0');";
			db.execSQL(sql);
			sql="insert into share_templet(content,type) values  ('难题伤情，“作业神器”安抚你我受伤的心啊！！！','0');";
			db.execSQL(sql);
			
			// Seeds seven message template rows, all with type '3', each carrying content and a
			// title.
			sql="insert into message_templet(content,type,title) values  (' 一大批神秘功能正向你袭来，快戳进来！','3','作业神器升级来袭');";
			db.execSQL(sql);
			sql="insert into message_templet(content,type,title) values  ('赶紧戳这，全新功能抓紧体验哟！','3','神器改版了，你造吗？');";
			db.execSQL(sql);
			sql="insert into message_templet(content,type,title) values  ('各种新功能闪亮报到，作业党不能错过哦～','3','神器开启全新之旅');";
			db.execSQL(sql);
			sql="insert into message_templet(content,type,title) values  ('银幕好声音，作业好神器，求转身！','3','作业神器强势回归');";
			db.execSQL(sql);
			sql="insert into message_templet(content,type,title) values  ('本版又来新玩法，萌娃作业么么哒！','3','作业去哪儿第二季');";
			db.execSQL(sql);
			sql="insert into message_templet(content,type,title) values  ('用神器砍作业，连麻麻都不再担心我的学习了～','3','作业神器喊你回家');";
			db.execSQL(sql);
			sql="insert into message_templet(content,type,title) values  (' 亲，有新的惊喜哦，请速速点击查收！','3','神器新版送惊喜');";
			db.execSQL(sql);
			
		} catch (Throwable error) {
			throw error;
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 判断数据库版本号是否变更
		if (oldVersion != newVersion) {
			// Each column is added only if absent, because SQLite rejects ALTER TABLE ADD COLUMN
			// for a name that already exists. These steps must come before onCreate, since its
			// CREATE TABLE IF NOT EXISTS leaves an existing userconfig table unchanged.
			boolean b = this.checkColumnExist1(db, "userconfig", "P_bean");
			if (!b) {
				db.execSQL("ALTER TABLE userconfig ADD COLUMN P_bean varchar(20);");
			}
			boolean P_protect = this.checkColumnExist1(db, "userconfig", "P_protect");
			if (!P_protect) {
				db.execSQL("ALTER TABLE userconfig ADD COLUMN P_protect INTEGER;");
			}
			boolean isHis =this.checkColumnExist1(db, "userconfig", "P_history");
			if (!isHis) {
				db.execSQL("ALTER TABLE userconfig ADD COLUMN P_history INTEGER;");
			}
			
			boolean hasQQopenid =this.checkColumnExist1(db, "userconfig", "QQ_openId");
			if (!hasQQopenid) {
				db.execSQL("ALTER TABLE userconfig ADD COLUMN QQ_openId VARCHAR(32);");
			}
			
			boolean haslogintype =this.checkColumnExist1(db, "userconfig", "login_type");
			if (!haslogintype) {
				db.execSQL("ALTER TABLE userconfig ADD COLUMN login_type INTEGER;");
			}
			
			boolean hascancelcount =this.checkColumnExist1(db, "userconfig", "cancel_share_count");
			if (!hascancelcount) {
				db.execSQL("ALTER TABLE userconfig ADD COLUMN cancel_share_count INTEGER;");
			}
			boolean hascanceldate =this.checkColumnExist1(db, "userconfig", "cancel_share_date");
			if (!hascanceldate) {
				db.execSQL("ALTER TABLE userconfig ADD COLUMN cancel_share_date VARCHAR(20);");
			}
			
			// userconfig and draft_info are not dropped, so user accounts and drafts survive the
			// upgrade. The dropped tables are rebuilt empty by onCreate, except the two template
			// tables, which it reseeds.
			db.execSQL("DROP TABLE IF EXISTS get_message");
			db.execSQL("DROP TABLE IF EXISTS send_message");
			db.execSQL("DROP TABLE IF EXISTS signincache");
			db.execSQL("DROP TABLE IF EXISTS signdiarycache");
			db.execSQL("DROP TABLE IF EXISTS message_templet");
			db.execSQL("DROP TABLE IF EXISTS share_templet");
			db.execSQL("DROP TABLE IF EXISTS h5_config");
			db.execSQL("DROP TABLE IF EXISTS rushanswer_info");
			// This reruns the whole creation path, including the legacy-file check that depends on
			// the version field.
			onCreate(db);
		}

	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

	}
    
    /**
     * A LIMIT 0 query returns no rows, but the cursor still carries the table's column names.
     * getColumnIndex returns -1 when the name is absent. Any exception from the query, for example
     * when the table does not exist, is caught, and the method returns false. The table name is
     * concatenated into the SQL, so callers pass only fixed table names.
     */
    private boolean checkColumnExist1(SQLiteDatabase db, String tableName,  
            String columnName){  
            //是否存在的默认标志  
        boolean result = false ;        
        Cursor cursor = null ;  
        try{  
                //查询一行  
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0" , null );  
                                                
            if(cursor == null){  
                result = false ;  
            }else if (cursor.getColumnIndex(columnName) != -1){  
                result = true;  
            }else{  
                result = false;  
            }  
        }catch (Exception e){  
        }finally{  
            //确认游标不为空且为打开状态  
            if (null != cursor && !cursor.isClosed()){  
                // The cursor is closed on every path, including after a caught exception, once it
                // was obtained and is still open.
                cursor.close();  
            }  
        }           
        return result;  
    }
}
