/*
 * Holds one method, sub, which returns a minus b with ordinary int wraparound.
 */
package com.jalvonex.junitest;

public class Demo {

	public int sub(int a,int b){
		return a-b;
	}
}
