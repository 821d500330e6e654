/*
 * Declares one completion hook, docomplete, with no arguments or result.
 */
package com.jalvonex.quickwork.task;

public interface ICallBack {
	public void docomplete();
}
