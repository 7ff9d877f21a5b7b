/*
 * Turns an update-check JSON body into a CheckBean and reports one outcome to the listener. A null
 * body or a parse failure gives ERROR_NET, and a reply without the update flag gives the server's
 * error code. Otherwise the MD5 of any local copy of the file is compared with the server's value:
 * a match reports fileExist, and anything else reports needUpdate. convertedCheckBean runs after
 * parsing and before this decision, so subclasses can read the reply first.
 */
package com.dralatro.famousteachervideo.checkdb;

import android.util.Log;

import com.google.gson.Gson;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.lee.AppUpdate.BaseCheck;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;

public class CheckData extends BaseCheck {

	private static final String TAG = "MyCheck";
	
	public CheckData(String url, String filePath) {
		this(url, filePath, null);
	}

    public CheckData(String url, String filePath, String fileName) {
        super(url, filePath, fileName);
    }

	@Override
	public void doCheck(String json) {
		// A null body is taken as a network failure and reported as ERROR_NET, the same as a JSON
		// parse failure.
		if (json == null) {
			Log.e(TAG, "ERROR_NET=");
			if (!Utils.isNull(getListener())) {
				getListener().onError(ERROR_NET);
			}
            return;
		}
		
		CheckBean checkBean;
		try {
			checkBean = new Gson().fromJson(json, CheckBean.class);
		} catch (Exception e) {
			if (!Utils.isNull(getListener())) {
				getListener().onError(ERROR_NET);
			}
			return;
		}

        // Gson can return null, for example for an empty body, so any override of this hook must
        // accept a null bean.
        convertedCheckBean(checkBean);

		// With no bean the error is ERROR_UNNEED; otherwise the server's errorcode is passed
		// through, even when it is 0.
		if (Utils.isNull(checkBean) || !checkBean.isUpdateflag()) {
			int error = ERROR_UNNEED;

			if (!Utils.isNull(checkBean)) {
				error = checkBean.getErrorcode();
			}
			Log.e(TAG, "error=" + error);
			if (!Utils.isNull(getListener())) {
				getListener().onError(error);
			}
			
		}else {
            String url = checkBean.getFile();
            LogHelper.LOGD(TAG,"url=" + url);
            // An empty file address ends the check without calling the listener at all.
            if (Utils.isNullValue(url)) {
                return;
            }
			File file = new File(getFilePath(), Utils.getFileNameFromUrl(url, getFileName()));
            LogHelper.LOGD(TAG,"filepath=" + file.getAbsolutePath());
			if (!Utils.isNull(file) && file.exists() && file.isFile()) {
				String md5 = Utils.MD5Hex(file);
                LogHelper.LOGD(TAG,"md5=" + md5 + ",checkBean md5" + checkBean.getMd5());
                if (checkBean.getMd5().equals(md5)) {
					// Once the check is cancelled, neither fileExist nor needUpdate is reported.
					if (!isCancel() && !Utils.isNull(getListener())) {
						getListener().fileExist(file);
					}
                    return;
				}
			}
			if (!isCancel() && !Utils.isNull(getListener())) {
				getListener().needUpdate(checkBean);
			}
		}
	}

    /**
     * Empty by default; it exists only as a hook for subclasses.
     */
    public void convertedCheckBean(CheckBean checkBean){

    }


}
