/*
 * Runs one HTTP GET for an update check on whatever thread executes it, then hands the response
 * body to a subclass's doCheck unless the check was cancelled. Subclasses report results through
 * the CheckListener, which setCancel(true) clears. getMsg turns the error codes into localized
 * text.
 */
package com.dralatro.lee.AppUpdate;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 更新接口
 */
public abstract class BaseCheck implements Runnable {

	public static final int ERROR_IS_LASTEST = 0;
	public static final int ERROR_UNFOUND = 1;
	public static final int ERROR_DEVICE_UNFOUND = 2;
	/**不需要更新。*/
	public static final int ERROR_UNNEED = 3;
	/**网络错误。*/
	public static final int ERROR_NET = 4;
	
	/**
	 * Created once per instance and shut down at the end of run, so each instance serves a single
	 * request.
	 */
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	private String url;
	private String filePath;
	private String fileName;
	private CheckListener listener;
	private boolean cancel = false;
	
	public BaseCheck(String url, String filePath, String fileName) {
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
	}
	
	public BaseCheck(String url, String filePath) {
		// Leaves the file name as an empty string.
		this(url, filePath, "");
	}
	
	@Override
	public void run() {
		HttpGet httpGet = new HttpGet(url);
		String get;
		try{
			// doGet catches its own exceptions; the finally block still shuts the connection
			// manager down.
			get = doGet(httpClient, httpGet);
		}finally{
			if(null != httpClient){
				httpClient.getConnectionManager().shutdown();
			}
			
		}
		// A cancel that arrives while the request is in flight skips doCheck.
		if(!isCancel()){
			doCheck(get);
		}
	};
	
	
	/**
	 * 直接获得请求的字符串信息，
	 * @param mHttpClient
	 * @param mHttpGet
	 * @return
	 */
	private String doGet(DefaultHttpClient mHttpClient, HttpGet mHttpGet) {
		// Returns null for any status other than 200 and for any exception, so doCheck must accept
		// null as a failed request.
		String strResult = null;
		try {
			HttpResponse httpResponse = mHttpClient.execute(mHttpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {//判断请求是否成功了
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	public abstract void doCheck(String get);

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
		if (cancel) {
			// Dropping the listener sends later callbacks nowhere, so subclasses must null-check
			// getListener before calling it.
			listener = null;
		}
	}

	public boolean isCancel() {
		return cancel;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * 获得当前更新的监听，用户取消后监听把他设置为null，切记。
	 * @return
	 */
	public CheckListener getListener() {
		return listener;
	}
	
	public interface CheckListener{
		void needUpdate(Object obj);
		
		void fileExist(Object obj);
		
		void onError(int errorCode);
	}

	public void setOnCheckListener(CheckListener listener) {
		this.listener = listener;
	}
	
	public static String getMsg(Context mContext, int code) {
		// Codes outside 0 to 4 return the literal text "error"; for example, ERROR_NET (4) returns
		// the network error string.
		String msg = "error";
		switch (code) {
		case ERROR_IS_LASTEST:
			msg = mContext.getResources().getString(R.string.rb_app_update_check_error_isLasted);
			break;
		case ERROR_UNFOUND:
			msg = mContext.getResources().getString(R.string.rb_app_update_check_error_unFound);
			break;
		case ERROR_DEVICE_UNFOUND:
			msg = mContext.getResources().getString(R.string.rb_app_update_check_error_device_unFound);
			break;
		case ERROR_UNNEED:
			msg = mContext.getResources().getString(R.string.rb_app_update_check_error_unNeed);
			break;
		case ERROR_NET:
			msg = mContext.getResources().getString(R.string.rb_app_update_check_error_net);
			break;
		default:
			break;
		}
		return msg;
	}
	
	public String getFileName() {
		return fileName;
	}
}
