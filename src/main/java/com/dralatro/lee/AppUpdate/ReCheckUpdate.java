/*
 * Turns the update server's JSON reply into an ApUpdateInfoBean with Gson and reports one outcome
 * to the listener from BaseCheck. An update with a download URL leads to fileExist when a file
 * already saved under getFilePath() has the expected MD5, otherwise to needUpdate; a null reply,
 * unparsable JSON or a reply without the update flag leads to onError.
 */
package com.dralatro.lee.AppUpdate;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;

public class ReCheckUpdate extends BaseCheck {

    private static final String TAG = "RCheckUpdate";

    //在这里选择服务器地址
    private static final boolean TEST = false;

    /**
     * Both addresses are picked once at class load by TEST; with TEST false, the second operand of
     * each is used.
     */
    public static String BASE_URL = TEST ? "http://192.168.0.5/test/AppUpdateInfo.json"
            : "https://apkupdate.example/update.php";
    //文作业更新服务器地址。
    public static String WENZUOYE_URL = TEST ? "http://192.168.0.5/test/AppUpdateInfo.json"
            : "https://apkupdate.example/wenzuoyeupdate.php";

    private String updateUrl = "";

    public ReCheckUpdate(String updateUrl,String path,String fileName) {
        super(updateUrl,path,fileName);
        this.updateUrl = updateUrl;
    }

    /**
     * Passes a null fileName, which later reaches Utils.getFileNameFromUrl together with the
     * download URL.
     */
    public ReCheckUpdate(String updateUrl,String path){
        this(updateUrl,path,null);
    }


    @Override
    public void doCheck(String result) {
        if (null != result){
            ApUpdateInfoBean apUpdateInfoBean;
            // A reply that Gson cannot parse is reported as ERROR_NET, and only when the check is
            // not cancelled and a listener is set.
            try {
                apUpdateInfoBean = new Gson().fromJson(result, ApUpdateInfoBean.class);
            } catch (Exception e) {
                if (!isCancel() && !Utils.isNull(getListener())){
                    getListener().onError(ERROR_NET);
                }
                return;
            }

            if (!Utils.isNull(apUpdateInfoBean) && apUpdateInfoBean.isUpdateflag()){
                String downloadUrl = apUpdateInfoBean.getDownloadUrl();
                if (null != downloadUrl && !downloadUrl.equals("")){
                    File file = new File(getFilePath(),Utils.getFileNameFromUrl(downloadUrl,getFileName()));
                    if (!Utils.isNull(file) && file.exists() && file.isFile()){
                        String md5 = Utils.MD5Hex(file);
                        // A matching digest means the package is already on disk, so fileExist is
                        // sent instead of needUpdate; a missing file or a different digest falls
                        // through to needUpdate.
                        if (apUpdateInfoBean.getMd5().equals(md5)){
                            if (!isCancel() && !Utils.isNull(getListener())){
                                getListener().fileExist(apUpdateInfoBean);
                            }
                            return;
                        }
                    }

                    if (!isCancel() && !Utils.isNull(getListener())){
                        getListener().needUpdate(apUpdateInfoBean);
                    }
                }
            }else{
                // A null bean gives ERROR_UNNEED; otherwise the server's own errorcode is passed
                // on, so a reply with updateflag false and errorcode 3 yields onError(3).
                int errorCode = ERROR_UNNEED;
                if (!Utils.isNull(apUpdateInfoBean)){
                    errorCode = apUpdateInfoBean.getErrorcode();
                }
                Log.e(TAG,"error=" + errorCode);

                if (!Utils.isNull(getListener())){
                    getListener().onError(errorCode);
                }
            }
        }else{
            Log.e(TAG,"ERROR_NET=");
            if (!Utils.isNull(getListener())){
                getListener().onError(ERROR_NET);
            }
        }
    }

    /**
     * 获取请求的url，更新地址
     */
    public String getUpdateUrl() {
        return updateUrl;
    }
}
