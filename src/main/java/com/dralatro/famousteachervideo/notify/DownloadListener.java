/*
 * Turns download-pool events into notifications and repairs stored server lists. A no-space error
 * posts a SimpleNotify warning at most once per reminder interval. A finished task posts a
 * download-complete notice. Both notices open MainActivity through SimpleNotify's single
 * notification ID.
 */
package com.dralatro.famousteachervideo.notify;

import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.webkit.URLUtil;

import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadDbItem;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.helper.download.SimpleDownloadListener;
import com.zenvivik.util.StringUtils;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.config.Configuration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadListener extends SimpleDownloadListener {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms (30 minutes), compared against SystemClock.uptimeMillis, which
     * stops during deep sleep.
     */
    static final int REMIND_TIME = 30 * 60 * 1000;

    Context context;

    SimpleNotify notify;
    // Starts a full interval back, so the first no-space error is shown even right after boot.
    long lastShowNoSpaceTime = -REMIND_TIME;
    ComponentName componentName;

    public DownloadListener(Context context){
        this.context = context;
        this.notify = new SimpleNotify(context);
        componentName = new ComponentName(context, MainActivity.class.getName());
    }

    @Override
    public void onStateChanged(String url, List<String> servers, String userData, String userData2, int status) {
        // Example: a warning at uptime 5,000,000 suppresses one at 6,000,000, since a gap of
        // 1,000,000 is not over 1,800,000. A no-space status that is held back falls through to
        // the else-if test.
        if(status == DownloadPool.ERROR_NO_SPACE &&
                context != null && SystemClock.uptimeMillis() - lastShowNoSpaceTime > REMIND_TIME){
            lastShowNoSpaceTime = SystemClock.uptimeMillis();

            String tickerText = context.getString(R.string.download_error_noSpace);
            if(notify != null && context != null) {
                notify.notify(tickerText, context.getString(R.string.app_name), tickerText, componentName);
            }
        }else if((status & 0xff00) == 0xff00
                && !URLUtil.isNetworkUrl(url) && isInvalidServer(servers)){

            // "s1" holds the download server list of the task
            Map<String, Object> vals = new HashMap<>();
            // Reached when every bit of 0xff00 is set in the status (0xff03 passes, 0x0f03 does
            // not), the url is not http/https, and isInvalidServer accepts the list. The
            // configured addresses then replace the stored "s1" value of the record keyed by this
            // url.
            vals.put("s1", DownloadDbItem.parseServersToStr(
                    Arrays.asList(Configuration.getDownloadAdr(context))));
            DownloadDbAccess.getInstance().updateDBKey(url, vals);
        }
    }



    @Override
    public void onTaskFinish(String url, String saveDir, String fileName, String userData, String userData2, List<String> servers) {
        if(notify != null && context != null) {
            // The file name becomes the notice text, and the shared ID makes it replace a visible
            // no-space warning.
            notify.notify(fileName, componentName);
        }
    }

    /**
     * 判断是否是无效的服务器列表
     * @param list 服务器列表
     * @return true：{@param list}是无效服务器列表 false：{@param list}是有效的服务器列表
     */
    boolean isInvalidServer(List<String> list){
        // A null or empty list counts as invalid, so such a task also gets the configured servers.
        if(list == null || list.isEmpty()){
            return true;
        }

        boolean isInvalid = true;
        for(int i = 0; i < list.size(); i ++){
            String adr = list.get(i);
            isInvalid &= StringUtils.isNullOrEmpty(adr) || adr.trim().startsWith("[Ljava.lang.String");
        }
        return isInvalid;
    }
}
