/*
 * Callback that receives an integer status once an asynchronous task finishes.
 */
package com.cydazo.leveldblib;

public interface AsyncTaskListener {
	
	void onTaskComplete(int status);

}
