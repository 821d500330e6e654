/*
 * Abstract BaseAdapter adding replace-all and append operations that every concrete message list
 * adapter must implement.
 */
package com.jalvonex.quickwork.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 消息列表adapter的父类 以便使用adapter的子类可以接收 adapter的接口不同，但是统一封装为 MessageBaseAdapter
 */
public abstract class MessageBaseAdapter extends BaseAdapter {

	public abstract void refreshList(List list);

	public abstract void addList(List list);
	
}
