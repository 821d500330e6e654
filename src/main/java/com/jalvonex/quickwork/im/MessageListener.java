/*
 * Callback receiving each decoded server message or reconnect signal.
 */
package com.jalvonex.quickwork.im;

public interface MessageListener
{
    /** 得到服务器传递来的消息 
     * @param msg
     */
    public void Message(String msg);
    
    
}
