/*
 * Shows a signed-message round trip. encrypt puts a digest of the text in front of it, encrypts
 * the result with DES and Base64-encodes it; decrypt reverses those steps and checks the digest.
 * Both return null when any step throws, because exceptions are swallowed.
 */
package com.jalvonex.quickwork.util;

import com.huawei.eidc.slee.security.Base64;
import com.huawei.eidc.slee.security.DESTools;
import com.huawei.eidc.slee.security.MD5;

/*
 针对 3DES加密算法的 示例 ，包括 加密 ，Base64编码，MD5获得数字签名，以及该流程的逆过程。
 二进制到 文本的转换方法有三个（Base32，Base64和Base85）
 Base64编码针对于 8 位无符号数据有效
 Base64 可以看出是 将8位的字节 转换成6位的字节
*/
public class Sample {
	public static final String TEST_KEY = "YOUR_TEST_KEY";

	public String encrypt(String str,String desSecret) { 
		String body = null;
		try {
			// The secret must begin with at least 16 lowercase hex characters, each pair becoming
			// one of the eight key bytes; a shorter secret throws and yields null.
			byte[] tempSecretBody = new byte[8]; 
			for(int i=0;i<8;i++){
				Integer num = getsixteenByString(desSecret.substring(i*2,i*2+2));
				tempSecretBody[i] = num.byteValue();
			}

			DES des = DES.getInstance(tempSecretBody); 
			byte[] b = des.encrypt((MD5.md5(str) + str).getBytes("UTF8")); 
			body = Base64.encode(b); 
		} catch (Exception e) {
			
		}
		return body;
	}
	/**
	 * Converts two hex characters to a value from 0 to 255, for example "3f" to 3*16+15 = 63.
	 */
	private int getsixteenByString(String strchar) {
		char chr1 = strchar.charAt(0);
		char chr2 = strchar.charAt(1);
		int chr16 = 0;
		if(chr1 >='a' && chr1 <='f'){
			chr16+=(chr1+10-'a')*16;
		}else{
			chr16+=(chr1-48)*16;
		}
		if(chr2 >='a' && chr2 <='f'){
			chr16+=(chr2+10-'a');
		}else{
			chr16+=(chr2-48);

		}
		return chr16;
	}
	// 解密演示
		public String decrypt(String str,String desSecret) {
			// 解密流程
			String body = null;
			try {
				// Unlike encrypt, decrypt passes the secret string to DESTools as it is rather
				// than parsing it as hex.
				DESTools tools = DESTools.getInstance(desSecret); 
				System.out.println("对方传来的消息源串："); 
				System.out.println(str); 
				// 使用Base64 解码 
				byte[] b = Base64.decode(str); 
				System.out.println("Base64解码之后的结果："); 
				printBytes(b); 
				// decrypt 数据 
				String md5body = new String(tools.decrypt(b), "UTF8");
				if (md5body.length() < 32) { 
					System.out.println("错误！消息体长度小于数字签名长度!"); 
					return null; 
				} 
				// 获取 数字签名 
				String md5Client = md5body.substring(0, 32); 
				System.out.println("对方传来的数字签名："); 
				System.out.println(md5Client); 
				
				// 获取 消息体 
				body = md5body.substring(32); 
				
				// 验证签名 
				String md5Server = MD5.md5(body); 
				System.out.println("我方对传来消息的数字签名："); 
				System.out.println(md5Server); 
				if (!md5Client.equals(md5Server)) { 
					System.out.println("错误！数字签名不匹配:"); 
					return null; 
				}
			} catch (Exception e) { 

			} 
			return body; 
		} 
		
		public static void printBytes(byte[] b) { 
			StringBuffer sb = new StringBuffer(); 
			for (int i = 0; i < b.length; i++) { 
				sb.append("[" + b[i] + "],"); 
				// A line break follows indices 0, 15, 30 and so on, so the first line holds one
				// byte and later lines hold fifteen.
				if (i % 15 == 0) // 分行添加 
					sb.append("\n"); 
			} 
			System.out.println(sb); 
			}

}
