package com.jalvonex.quickwork.task;

// 消息类型的接口
public interface IChatTask {
}
