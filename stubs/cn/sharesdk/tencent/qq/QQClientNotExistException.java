// Stand-in for ShareSDK's error for a missing QQ client.
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
}
