package com.zenvivik.app;

import android.app.Activity;

/**
 * Ways an app can be exited.
 */
public enum ExitMode {

	/**
	 * Default means nothing will do, just like default system handle mode.
	 */
	Default,

	/**
	 * DoubleClick means we will exit this app when user double click back
	 * button.
	 */
	DoubleClick,

	/**
	 * Dialog means we will exit this app by popup a yes\no dialog mode.
	 */
	Dialog;

	public void setExitMode(Activity act, ExitMode mode) {
	}
}
