/*
 * Declares the update-check contract that CheckHelper implements: supply an ApInfo, start a check
 * for an Activity, release it, and receive one of the result codes 1 to 3 through OnCheckListener.
 */
package com.dralatro.lee.AppUpdate;

import android.app.Activity;

/**
 * 检查更新接口
 */
public interface CheckImpl {
	/**
	 * 需要更新。
	 */
	public static final int CHECK_NEED_UPDATE = 2;
	/**
	 * 是最新的版本。
	 */
	public static final int CHECK_ISLASTEST = 3;
	/**
	 * 更新错误。
	 */
	public static final int CHECK_ERROR = 1;
	
	/**
	 * 初始化更新信息。
	 * @param apUpdateInfo 如果为null，则报空指针异常。
	 */
	public void initApUpdateInfo(ApInfo apUpdateInfo);
	
	/**
	 * 检查更新
	 * @param context
	 */
	public void startCheck(Activity context);
	
	public void releaseUpdate();
	
	public void releaseUpdate(boolean clean);
	
	public void setOnCheckListener(OnCheckListener listener);
	
	public interface OnCheckListener {
		public void onCheckFinish(int type);
	}
}
