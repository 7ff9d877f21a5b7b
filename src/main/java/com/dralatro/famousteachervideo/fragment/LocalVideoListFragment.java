/*
 * Lists the video files stored on the device for the currently selected local address. A load
 * request carries that address as a folder name. The background query appends the folder to
 * Configuration.LOCAL_DIR and to EXTER_DIR, and scanLocalVideo walks both trees recursively,
 * collecting a LocalVideoListBean for each .rmvb, .mp4 or .rf5 file. The results replace the
 * adapter's items and the list scrolls back to the top. notifyLoading starts a rescan on an
 * "address" update, on a finished download into the local address, or on a mount or eject touching
 * either root. Tapping an item plays it from the adapter's file path list.
 */
package com.dralatro.famousteachervideo.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.adapter.BaseVideoListAdapter;
import com.dralatro.famousteachervideo.adapter.LocalVideoListAdapter;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.bean.LocalVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

public class LocalVideoListFragment extends BaseVideoListFragment{
    private static final String TAG = "LocalVideoListFragment";

    private LocalVideoListAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSdcardCheck(getActivity());

        // Built in onCreate so the adapter exists before the base onActivityCreated sets it on the
        // list.
        mAdapter = new LocalVideoListAdapter(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the media receiver registered through addSdcardCheck.
        removeSdcardCheck(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(),"local");
    }
    @Override
    public void onPause()  {
        super.onPause();
        StatService.onPageEnd(getActivity(),"local");
    }

    @Override
    ArrayList<Object> doBackgroundQueryListInfo(Object folder, int num) {
        // Runs in the background; a fragment that has lost its activity returns null instead of a
        // list.
        if (getActivity() == null) {
            LogHelper.LOGE(TAG, "getActivity() == null ");
            return null;
        }
        LogHelper.LOGE(TAG, "doBackgroundQueryListInfo");
        ArrayList<Object> data = new ArrayList<>();

        // Internal root first, then external: folder "math" gives LOCAL_DIR + "math" and EXTER_DIR
        // + "math".
        String[] strings = new String[2];
        strings[0] = Configuration.LOCAL_DIR + folder;
        strings[1] = Configuration.EXTER_DIR + folder;
        return scanLocalVideo(data, strings);
    }

    @Override
    void loadFinish(int requestId) {
        LogHelper.LOGE(TAG, " loadFinish ----- -requestId=-" + requestId);
    }

    @Override
    boolean loading(int requestId, ArrayList<Object> object, int num) {
        LogHelper.LOGE(TAG, " loading ----- -swap items-");
        if (!Utils.isNull(getAdapter())) {
            getAdapter().swapItems(object);
            getListView().setSelection(0);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (AppHelper.getInstance().isClickAble()){
            // The position indexes the adapter's file path list, so that list must stay in the
            // same order as the displayed items.
            boolean start = AppHelper.startLocalVideoPlay(getActivity(), mAdapter.getFilePathList(), position);
            if (!start) {
                showToast(getActivity().getResources().getString(R.string.start_video_play_fail));
            }
        }
    }

    @Override
    BaseVideoListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    void fileDownloadSuccess(String address) {
        // For example, a save directory containing the current local address "math" triggers a
        // rescan; downloads saved elsewhere are ignored.
        if (!Utils.isNullValue(address) && address.contains(SelectedTypeInfo.getInstance().getLocalAddress())){
            notifyLoading();
        }
    }

    private ArrayList<Object> scanLocalVideo(ArrayList<Object> data, String[] strings){
        LogHelper.LOGE(TAG, "offline refresh");

        for (String string : strings) {

            // A root that checkSystemDir maps to null is skipped, and the scan moves on to the
            // next root.
            if (Utils.isNull(AppHelper.checkSystemDir(string))){
                continue;
            }
            File file = new File(string);

            LogHelper.LOGE(TAG, " file ----- --" + file.getAbsolutePath());
            // A missing path, or one that is not a directory, is skipped without error.
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // unreadable directories yield no listing
                if (files == null) {
                    continue;
                }
                ArrayList<String> folders = new ArrayList<>();
                for (File f : files) {
                    // Videos in a directory are added in listFiles order before any subfolder is
                    // scanned, so a folder's own files come before its subfolders' files.
                    if (f.isFile() && isVideo(f.getAbsolutePath())) {
                        LocalVideoListBean bean = new LocalVideoListBean();
                        bean.setFileName(f.getName());
                        bean.setFileAbsolutePath(f.getAbsolutePath());
                        data.add(bean);
                    } else {
                        if (f.isDirectory()){
                            folders.add(f.getAbsolutePath());
                        }
                    }
                }
                if (folders.size() > 0){
                    // The recursion appends to the same data list, so results from all depths and
                    // both roots end up in one list.
                    scanLocalVideo(data, folders.toArray(new String[folders.size()]));
                }
            }
        }
        return data;
    }

    private boolean isVideo(String filename){
        // Lower-casing first makes the match case-insensitive, so "Lesson.MP4" counts as a video.
        String lowerName = filename.toLowerCase();
        return lowerName.endsWith(".rmvb")
                || lowerName.endsWith(".mp4")
                || lowerName.endsWith(".rf5");
    }

    @Override
    public void onSdcardEject(String path) {
        LogHelper.LOGE(TAG, "path=" + path);
        // The mount path is tested as a substring of each root; for example, "/mnt/sdcard" matches
        // a root of "/mnt/sdcard/videos/".
        if (!Utils.isNull(path) && (Configuration.LOCAL_DIR.contains(path) || Configuration.EXTER_DIR.contains(path))){
            notifyLoading();
        }
    }

    @Override
    public void onSdcardMounted(String path) {

        LogHelper.LOGE(TAG, "path=" + path);
        if (!Utils.isNull(path) && (Configuration.LOCAL_DIR.contains(path) || Configuration.EXTER_DIR.contains(path))){
            notifyLoading();
        }
    }

    @Override
    public void onSdcardUnMounted(String path) {
        // An unmount only logs; a rescan happens on eject or mount.
        LogHelper.LOGE(TAG, "path=" + path);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the string "address" starts a rescan; all other notifications are ignored.
        if (!Utils.isNull(data) && data instanceof String){
            LogHelper.LOGD(TAG, "update data=" + data.toString());
            if (data.equals("address")){
                notifyLoading();
            }
        }
    }

    private void notifyLoading(){
        // Always scans the address that is selected now, whatever triggered the call.
        getLoadManager().execution(LOAD_ID, SelectedTypeInfo.getInstance().getLocalAddress());
    }

}
