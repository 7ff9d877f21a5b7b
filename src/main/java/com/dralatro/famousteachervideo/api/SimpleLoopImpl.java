/*
 * Declares two callbacks, notifyUI and doBackground, each taking an Android Message.
 */
package com.dralatro.famousteachervideo.api;

import android.os.Message;

public interface SimpleLoopImpl {

	void notifyUI(Message msg);
	
	void doBackground(Message msg);
}
