/*
 * Drives an update check for one Activity. startCheck fills in missing ApInfo values, checks the
 * network and runs a ReCheckUpdate on a new thread. Results arrive on that thread and are posted
 * to a Handler, where the shared cancelCheck flag drops any that come after a release. A result
 * either shows a tip dialog or starts the update at once. The update installs an already
 * downloaded file, starts DownloadService in the background, or runs an UpdateHelper in the
 * foreground. releaseUpdate cancels the check, dismisses the dialog and clears the Activity.
 */
package com.dralatro.lee.AppUpdate;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dralatro.lee.dialogs.UpdateTipDialog;
import com.dralatro.lee.download.DownloadService;

import java.io.File;

public class CheckHelper implements CheckImpl{
	private static final String TAG = "CheckHelper";
	private Activity context;
	private UpdateHelper mUpdateImpl;
	private UpdateTipDialog mDialog;
	private ApInfo info;
	private ApUpdateInfoBean mUpdateInfo;
	/**
	 * Copied into the ApInfo on every startCheck, which replaces any doBackground value set on the
	 * ApInfo itself.
	 */
	private int doBackground = 0;
	/**
	 * Set by a release and by the dialog's negative button, and read inside posted callbacks so
	 * that late results are ignored.
	 */
	private boolean cancelCheck = false;
	private ReCheckUpdate runnable;
	
	public CheckHelper() {}
	
	public CheckHelper(ApInfo info) {
		this.info = info;
	}
	
	@Override
	public void initApUpdateInfo(ApInfo apUpdateInfo) {
		if (apUpdateInfo == null) {
			Log.e(TAG, "info is null or packageName is null");
			throw new NullPointerException();
		}
		info = apUpdateInfo;
	}
	
	@Override
	public void startCheck(Activity context) {
		this.context = context;
		if (info == null) {
			info = new ApInfo();
		}
		info.setDoBackground(getDoBackground());
		// A missing package name is filled with this app's own name and version; a version code
		// that is still 0 is looked up for the given package.
		if (info.getPackageName() == null) {
			info.setDefaultValue(context);
		}
		if (info.getVersionCode() == 0) {
			info.setVersionCode(Utils.getAPKVersion(context, info.getPackageName()));
		}
		// Without a network, checkError releases the helper at once and no thread is started.
		if (Utils.getNetWorkStatus(context)) {
			isNeedUpdate();
		} else {
			checkError(BaseCheck.ERROR_NET);
			Log.e(TAG, "net is unconnected");
		}
	}

	/**
	 * 释放，停止，在生命周期中调用。
	 */
	@Override
	public void releaseUpdate() {
		releaseUpdate(false);
	}
	
	/**
	 * 释放，停止，在生命周期中调用。
	 * @param active 传递给UpdateHelper.release()
	 */
	@Override
	public void releaseUpdate(boolean active) {
		// Set before anything else so that results already queued on the Handler are dropped.
		cancelCheck = true;
		if (runnable != null) {
			runnable.setCancel(true);
		}
		if (!Utils.isNull(mDialog)) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		if (info != null) {
			onDestroy(active);
		}
	}

	private OnCheckListener onCheckListener;
	@Override
	public void setOnCheckListener(OnCheckListener listener) {
		this.onCheckListener = listener;
	}

	/**
	 * Bound to the Looper of the thread that constructs this helper, so that thread must have one;
	 * all callbacks and dialog work run on it.
	 */
	Handler mHandler = new Handler();
	BaseCheck.CheckListener listener = new BaseCheck.CheckListener() {

		@Override
		public void fileExist(final Object obj) {
			if (Utils.isNull(mHandler)) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelCheck) {
						mUpdateInfo = (ApUpdateInfoBean) obj;
						// The URL is copied only when present. The file name taken from it lets
						// startUpdate look for an earlier download in the folder.
						if (!Utils.isNull(info) && mUpdateInfo.getDownloadUrl() != null) {
							info.setDownloadUrl(mUpdateInfo.getDownloadUrl());
							info.setMd5(mUpdateInfo.getMd5());
						}
						String url = mUpdateInfo.getDownloadUrl();
						if (!Utils.isNull(url)) {
							info.setFileName(Utils.getFileNameFromUrl(url, null));
						}
						showUpdateDialog(true, mUpdateInfo.isEnforceflag());
					}
				}
			});
		}

		@Override
		public void needUpdate(final Object obj) {
			if (Utils.isNull(mHandler)) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelCheck) {
						mUpdateInfo = (ApUpdateInfoBean) obj;
						// A needUpdate answer without a download URL is treated as ERROR_UNNEED.
						if (!Utils.isNull(info) && !Utils.isNull(mUpdateInfo)
								&& !Utils.isNull(mUpdateInfo.getDownloadUrl())) {
							info.setDownloadUrl(mUpdateInfo.getDownloadUrl());
							info.setMd5(mUpdateInfo.getMd5());
							showUpdateDialog(false, mUpdateInfo.isEnforceflag());
						} else {
							checkError(BaseCheck.ERROR_UNNEED);
						}
					}
				}
			});
		}

		@Override
		public void onError(final int errorCode) {
			if (Utils.isNull(mHandler)) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelCheck) {
						checkError(errorCode);
					}
				}
			});
		}

	};
	
	private void showUpdateDialog(final boolean fileExist, final boolean enforceUpdate) {
		if (isFinish()) {
			return;
		}
		// The listener hears the result before the dialog decision, so it is told even when
		// enforceCheck is false and no dialog appears.
		if (onCheckListener != null) {// 通知使用者检查结果
			onCheckListener.onCheckFinish(mUpdateInfo.isUpdateflag() ?
					CHECK_NEED_UPDATE : CHECK_ISLASTEST);
		}
		if (!info.enforceCheck()) {
			startUpdate(fileExist);
			return;
		}
		// The dialog is built once per check; resetCheck clears it before the next check.
		if (mDialog == null) {
			String updateInfo = "";
			if (mUpdateInfo != null) {
				updateInfo = mUpdateInfo.getDetail();
			}
			// A null detail shows a fixed placeholder text.
			String updateContent = updateInfo == null ?
					"rb_app_update_update info" : 
							updateInfo;
			mDialog = new UpdateTipDialog(context,
	                R.style.rb_app_update_MyDialog);
			
			mDialog.setAppName(context.getString(context.getApplicationInfo().labelRes));
			mDialog.setAppVersionName(mUpdateInfo.getVersionName());
			mDialog.setIconId(context.getApplicationInfo().icon);
			mDialog.setUpdataConent(updateContent);
			mDialog.setNegativeButton(enforceUpdate ?
					context.getString(R.string.rb_app_update_exit) :
						context.getString(R.string.rb_app_update_next),
					new View.OnClickListener() {
						public void onClick(View v) {
							cancelCheck = true;
							// Under an enforced update, declining finishes the Activity instead of
							// just closing the dialog.
							if (enforceUpdate && !isFinish()) {
								context.finish();
							} else {
								mDialog.dismiss();
							}
						}
					});
			mDialog.setPositiveButton(enforceUpdate ?
					context.getString(R.string.rb_app_update_enforce_sure) :
						context.getString(R.string.rb_app_update_sure),
					new View.OnClickListener() {
						public void onClick(View v) {
							if (!cancelCheck) {
								startUpdate(fileExist);
								// An enforced background update shows a toast and finishes the
								// Activity, returning before dismiss.
								if (enforceUpdate && !isFinish() && info.getDoBackground()) {
									Toast.makeText(context, 
											context.getResources().getString(R.string.rb_app_update_updating),
											Toast.LENGTH_SHORT).show();
									context.finish();
									return;
								}
							}
							mDialog.dismiss();
						}
					});
			mDialog.setCancelable(!enforceUpdate);
		}
		mDialog.show();
	}
	
	protected void checkError(int error) {
		Log.e(TAG, "check Error" + error);
		// A null context means startCheck has not run or the helper was released, so errors after
		// a release are ignored.
		if (context != null) {
			if (onCheckListener != null) {
				onCheckListener.onCheckFinish(CHECK_ERROR);
			}
			releaseUpdate();
		}
	}

	protected void isNeedUpdate() {
		// Cancelling the earlier request clears its listener, so its result cannot reach this
		// helper.
		if (runnable != null) {
			runnable.setCancel(true);
			runnable = null;
		}
		resetCheck();
		runnable = new ReCheckUpdate(info.getUrl(), info.getFilePath());
		runnable.setOnCheckListener(listener);
		new Thread(runnable).start();
	}
	
	private void resetCheck() {
		cancelCheck = false;
		if (mDialog != null) {// 新的检查结果用新的对话框显示
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	protected void startUpdate(boolean fileExist) {
		if (isFinish()) {
			return;
		}
		// When the file named by the URL is already in the folder, it is installed directly, and
		// the Activity is finished first if the update is enforced.
		if (fileExist) {
			File file = new File(info.getFilePath(), info.getFileName());
			if (file != null && file.exists() && file.isFile()) {
				if (mUpdateInfo.isEnforceflag() && !Utils.isNull(context)) {
					context.finish();
				}
				Utils.install(file, context);
				return;
			}
		}
		if (info.getDoBackground()) {
			DownloadService.startActionReCheck(context,
					info, info.getPackageName());
		} else {
			// The first foreground update creates an UpdateHelper; later ones reuse it and restart
			// its download.
			if (mUpdateImpl == null) {
				mUpdateImpl = new UpdateHelper(context, info,
						mUpdateInfo.getUpdatetitle(), mUpdateInfo.getVersionName(),
						mUpdateInfo.isEnforceflag());
			} else {
				Log.e(TAG, "update info is null");
				mUpdateImpl.restartDownload(context);
			}
		}
	}
	
	private boolean isFinish() {
		return context == null || context.isFinishing();
	}
	
	private void onDestroy(boolean activity) {
		// Only a foreground UpdateHelper is released, so a background download keeps running.
		// Clearing the context makes isFinish true, so later dialogs and updates do nothing.
		if (!info.getDoBackground() && mUpdateImpl != null) {
			mUpdateImpl.release(activity);
			mUpdateImpl = null;
		}
		context = null;
		onCheckListener = null;
	}
	
	public CheckImpl setDoBackground(int doBackground) {
		this.doBackground = doBackground;
		return this;
	}
	
	public int getDoBackground() {
		return doBackground;
	}
}
