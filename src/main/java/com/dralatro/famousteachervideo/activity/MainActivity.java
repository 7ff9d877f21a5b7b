/*
 * Main screen that fills three linked filter spinners (grade, subject, publisher) in the custom
 * action bar from the local database, and starts a check for newer data. Queries run on a
 * background handler in doBackground, which posts each loaded list to notifyUI on the UI handler,
 * where the list becomes or refreshes a SpinnerAdapter. Spinner choices and fragment callbacks
 * write the shared SelectedTypeInfo singleton and restart the query chain at the matching level.
 * Startup order matters: the thread manager must exist before postToGetData, which sets the copy
 * flag, starts the database version check and gates the app update check.
 */
package com.dralatro.famousteachervideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.adapter.SpinnerAdapter;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.bean.GradeBean;
import com.dralatro.famousteachervideo.checkdb.DataDownloadService;
import com.dralatro.famousteachervideo.config.Appen;
import com.dralatro.famousteachervideo.fragment.BaseFragment;
import com.dralatro.famousteachervideo.fragment.MainFragment;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.famousteachervideo.view.CustomActionBar;
import com.dralatro.lee.AppUpdate.ApUpdateFactory;
import com.dralatro.lee.AppUpdate.CheckImpl;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private static final String TAG = "MainActivity";

    private CustomActionBar customActionBar;

    /**
     * Value stored under the backFrom extra to mark an intent sent after a database update;
     * updateByDb acts only on this value.
     */
    public static final int TYPE_UPDATE_DB = 512;

    private static final String KEY_ACTIVITY_TYPE = "backFrom";
    private static final String KEY_ACTIVITY_RESULT = "backResult";
    /**
     * Both handlers use these codes: on the background handler a QUERY code requests a list, while
     * on the UI handler the same code tags the loaded grade, subject or publisher list, and the
     * action bar keys its adapters by it.
     */
    private static final int MSG_QUERY_SPINNER = 597;
    public static final int MSG_QUERY_SUBJECT = 598;
    public static final int MSG_QUERY_GRADE = 599;
    public static final int MSG_QUERY_PUBLISH = 600;
    private static final int MSG_CHECK_DB = 601;

    private SpinnerAdapter gradeAdapter;
    private SpinnerAdapter subjectAdapter;
    private SpinnerAdapter publishAdapter;

    /**
     * True from onCreate until the first onPause, so the first onResume skips the refresh that
     * initView and init already cover.
     */
    private boolean misFromCreating;

    private CheckImpl checkImpl;

    /**
     * NEW_TASK lets a non-activity context start this screen, and REORDER_TO_FRONT brings an
     * existing instance forward so the extras arrive through onNewIntent and updateByDb; if the
     * activity is created fresh instead, onCreate never reads them.
     */
    public static void startMainActivityByUpdateDb(Context mContext, boolean result) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(KEY_ACTIVITY_TYPE, TYPE_UPDATE_DB);
        intent.putExtra(KEY_ACTIVITY_RESULT, result);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatService.setAppChannel(this, android.os.Build.MODEL, true);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setSessionTimeOut(30);
        misFromCreating = true;
        initView();
        init();
    }

    private void initView() {
        customActionBar = (CustomActionBar) findViewById(R.id.customActionBar);
        customActionBar.setOnSpinnerItemSelectListener(spinnerItemSelected);
    }

    /**
     * 检测数据库文件状态
     *
     * @return 1表示正在拷贝文件, 2表示正常
     */
    private int postToGetData() {
        // Starts as UPDATED so that the value holds if needUpdateDB throws. After an IOException
        // the activity is finishing, but the caller still sees UPDATED.
        int ret = UPDATED;
        LogHelper.LOGD("MainActivity", "activity postToGetData");
        try {
            ret = needUpdateDB(null);
            if (UPDATED == ret) {
                // This flag is what lets sendToGetSpinnerData run queries later; because
                // MSG_CHECK_DB is sent on every UPDATED result, each call from init and from every
                // onNewIntent starts another version check.
                SelectedTypeInfo.getInstance().setCopySuccess(true);
                getThreadHandler().sendSyncMessage(MSG_CHECK_DB);
            }
        } catch (IOException e) {
            LogHelper.LOGD("MainActivity", "file copy fail");
            finish();
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A subjectId extra switches the fragment to online mode and reloads all three lists
        // before the database state is checked, so the reload runs only if the copy flag is
        // already set.
        if (intent.hasExtra("subjectId")) {
            MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            fragment.switchToOnline();
            sendToGetSpinnerData();
        }
        int ret = postToGetData();
        if (ret == UPDATED) {
            updateByDb(intent);
        } else if (ret == EXCEPTION_UPDATE) {
            Toast.makeText(this, getResources().getString(R.string.loading_db), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Handles only intents from startMainActivityByUpdateDb: a true result reloads the lists and
     * notifies SelectedTypeInfo observers, false shows an error and closes the screen, and other
     * backFrom values do nothing.
     */
    private void updateByDb(Intent intent) {
        if (Utils.isNull(intent)) return;
        if (intent.hasExtra(KEY_ACTIVITY_TYPE)) {
            int keyValue = intent.getIntExtra(KEY_ACTIVITY_TYPE, 0);
            switch (keyValue) {
                case TYPE_UPDATE_DB:
                    if (intent.getBooleanExtra(KEY_ACTIVITY_RESULT, false)) {
                        sendToGetSpinnerData();
                        SelectedTypeInfo.getInstance().notifyFirstGetData();
                    } else {
                        Toast.makeText(this, "data update error", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions are swallowed here, so a missing fragment leaves the screen unchanged instead
        // of crashing.
        if (!misFromCreating) {
            try {
                customActionBar.updateIndex();
                MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                fragment.updateAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same page name is passed in onPause, so each page start has a matching end.
        StatService.onPageStart(this, "mainA");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on the first pause, so every later resume refreshes the action bar index and the
        // fragment address.
        if (misFromCreating) {
            misFromCreating = false;
        }
        StatService.onPageEnd(this, "mainA");
    }

    private void init() {
        // Must run before postToGetData, which sends MSG_CHECK_DB through the thread handler.
        addThreadManager();
        // The update check starts only when the database is ready; with any other result no
        // CheckImpl is created, and onDestroy skips the release.
        if (postToGetData() == UPDATED) {
            checkImpl = new ApUpdateFactory().createDefaultCheck();
            checkImpl.startCheck(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!Utils.isNull(checkImpl)) checkImpl.releaseUpdate();
        removeThreadManager();
        // The singleton outlives this activity, so its observers are dropped here.
        SelectedTypeInfo.getInstance().deleteObservers();
    }

    /**
     * The type argument is the id of the spinner that changed.
     */
    CustomActionBar.OnSpinnerItemSelected spinnerItemSelected = new CustomActionBar.OnSpinnerItemSelected() {
        @Override
        public void onSpinnerChanged(AdapterView<?> adapter, View view, int position, int type) {
            LogHelper.LOGD(TAG, "type=" + type);
            switch (type) {
                case R.id.publishSpinner:
                    LogHelper.LOGD(TAG, "type=R.id.publishSpinner");
                    // Publisher is the last level, so it is only stored and no query follows.
                    SelectedTypeInfo.getInstance().setPublisher((String) adapter.getAdapter().getItem(position));
                    break;
                case R.id.subjectSpinner:
                    LogHelper.LOGD(TAG, "type=R.id.subjectSpinner");
                    SelectedTypeInfo.getInstance().setSubject((String) adapter.getAdapter().getItem(position));
                    // Reloads only the publisher list, since MSG_QUERY_SUBJECT in doBackground
                    // queries publishers for the newly stored subject.
                    getThreadHandler().sendSyncMessageAndObj(MSG_QUERY_SUBJECT, SelectedTypeInfo.getInstance());
                    break;
                case R.id.gradeSpinner:
                    LogHelper.LOGD(TAG, "type=R.id.gradeSpinner");
                    SelectedTypeInfo.getInstance().setGradeBean((GradeBean) adapter.getAdapter().getItem(position));
                    // Reloads the subject list and then the publisher list through the
                    // fall-through in doBackground; the grade list itself stays as is.
                    getThreadHandler().sendSyncMessageAndObj(MSG_QUERY_GRADE, SelectedTypeInfo.getInstance());
                    break;
            }
        }
    };


    @Override
    public void doBackground(Message msg) {
        switch (msg.what) {
            // Entry of the full chain from sendToGetSpinnerData: grades for the selected address
            // are posted under MSG_QUERY_GRADE, which on the UI side means the grade list. A level
            // is skipped when obj is not a SelectedTypeInfo or no UI handler exists, yet the later
            // levels still run.
            case MSG_QUERY_SPINNER:
                if (!Utils.isNull(msg.obj) && msg.obj instanceof SelectedTypeInfo) {
                    SelectedTypeInfo typeInfo = (SelectedTypeInfo) msg.obj;
                    if (!Utils.isNull(getUiHandler())) {
                        getUiHandler().sendSyncMessageAndObj(MSG_QUERY_GRADE,
                                getGradeList(new String[]{typeInfo.getAddress()}));
                    }
                }
                // fall through: grade -> subject -> publisher
            case MSG_QUERY_GRADE:
                if (!Utils.isNull(msg.obj) && msg.obj instanceof SelectedTypeInfo) {
                    SelectedTypeInfo typeInfo = (SelectedTypeInfo) msg.obj;
                    if (!Utils.isNull(getUiHandler())) {
                        // The grade id is read from whatever grade SelectedTypeInfo holds at this
                        // moment, with the activity passed to getGradeBean.
                        getUiHandler().sendSyncMessageAndObj(MSG_QUERY_SUBJECT,
                                getSubjectList(new String[]{typeInfo.getAddress(), String.valueOf(typeInfo.getGradeBean(MainActivity.this).getGradeId())}));
                    }
                }
            case MSG_QUERY_SUBJECT:
                if (!Utils.isNull(msg.obj) && msg.obj instanceof SelectedTypeInfo) {
                    SelectedTypeInfo typeInfo = (SelectedTypeInfo) msg.obj;
                    if (!Utils.isNull(getUiHandler())) {
                        // The publisher query needs all three keys: address, grade id and subject.
                        getUiHandler().sendSyncMessageAndObj(MSG_QUERY_PUBLISH,
                                getPublicList(new String[]{typeInfo.getAddress(), String.valueOf(typeInfo.getGradeBean(MainActivity.this).getGradeId()), typeInfo.getSubject(MainActivity.this)}));
                    }
                }
                break;
            // Sent by postToGetData only when needUpdateDB returned UPDATED. The check URL carries
            // the current database version as dv, and the download service writes into the cache
            // directory.
            case MSG_CHECK_DB:
                int dv = getCurrDbVersion();
                // With dv 7 the URL ends in pkg=com.dralatro.videolist&v=243&mc=<device
                // brand>&dv=7; pkg and v are fixed in the string, while mc and dv vary.
                String url = AppHelper.BASE_NET_ADDR + "?pkg=com.dralatro.videolist&v=243&mc=" + android.os.Build.BRAND + "&dv=" + dv;
                LogHelper.LOGD(TAG, "url=" + url);
                DataDownloadService.startActionCheckData(MainActivity.this, url, getCacheDir().getAbsolutePath(), "com.dralatro.videolist");
                break;
        }
    }

    @Override
    public void notifyUI(Message msg) {
        // Runs on the UI handler with the lists built in doBackground; a null or non-ArrayList obj
        // is ignored.
        switch (msg.what) {
            case MSG_QUERY_GRADE:
                LogHelper.LOGD(TAG, "MSG_QUERY_GRADE");
                if (!Utils.isNull(msg.obj) && msg.obj instanceof ArrayList) {
                    // Each adapter is created once and handed to the action bar, and later lists
                    // go through updateAdapter under the same code.
                    if (Utils.isNull(gradeAdapter)) {
                        gradeAdapter = new SpinnerAdapter(MainActivity.this,
                                (ArrayList<Object>) msg.obj);
                        customActionBar.setAdapter(MSG_QUERY_GRADE, gradeAdapter);
                    } else {
                        customActionBar.updateAdapter(MSG_QUERY_GRADE, (ArrayList<Object>) msg.obj);
                    }
                }
                break;
            case MSG_QUERY_SUBJECT:
                LogHelper.LOGD(TAG, "MSG_QUERY_SUBJECT");
                if (!Utils.isNull(msg.obj) && msg.obj instanceof ArrayList) {
                    // Only the subject list is reordered by Appen.sortOrder, both on first display
                    // and on updates.
                    ArrayList sortOrder = Appen.sortOrder((ArrayList) msg.obj);
                    if (Utils.isNull(subjectAdapter)) {
                        subjectAdapter = new SpinnerAdapter(MainActivity.this,
                                (ArrayList<Object>) sortOrder);
                        customActionBar.setAdapter(MSG_QUERY_SUBJECT, subjectAdapter);
                    } else {
                        customActionBar.updateAdapter(MSG_QUERY_SUBJECT, (ArrayList<Object>) sortOrder);
                    }
                }
                break;
            case MSG_QUERY_PUBLISH:
                LogHelper.LOGD(TAG, "MSG_QUERY_PUBLISH");
                if (!Utils.isNull(msg.obj) && msg.obj instanceof ArrayList) {
                    if (Utils.isNull(publishAdapter)) {
                        publishAdapter = new SpinnerAdapter(MainActivity.this, (ArrayList<Object>) msg.obj);
                        customActionBar.setAdapter(MSG_QUERY_PUBLISH, publishAdapter);
                    } else {
                        customActionBar.updateAdapter(MSG_QUERY_PUBLISH, (ArrayList<Object>) msg.obj);
                    }
                }
                break;
        }
    }

    /**
     * fragment的回调，根据type重新获取数据或切换本地/在线状态
     *
     * @param b 包含"type"的参数
     */
    @Override
    public void onFragmentInteraction(Bundle b) {
        if (Utils.isNull(b)) return;
        // getInt returns 0 when type is missing, which matches neither case because resource ids
        // are nonzero.
        int type = b.getInt("type");
        switch (type) {
            case R.id.Local_Check:
                // Without an isLocal key the action bar state stays unchanged.
                if (b.containsKey("isLocal")) {
                    customActionBar.changedState(b.getBoolean("isLocal"));
                }
                break;
            case R.id.DEFAULT_ADDRESS_SET_BACK:
                LogHelper.LOGD("MainActivity", "DEFAULT_ADDRESS_SET_BACK!!!");
                // A new default address affects all three lists, so the whole chain runs again.
                sendToGetSpinnerData();
                break;
        }
    }

    /**
     * 交给后台线程获取数据，再通过UI handler回传展示
     */
    private void sendToGetSpinnerData() {
        // If data.db is absent from the databases directory or the copy flag is unset, the request
        // is dropped without notice rather than queued; otherwise the chain starts at
        // MSG_QUERY_SPINNER, so all three lists reload.
        File file = getDatabasePath("data.db");
        if (file.exists() && SelectedTypeInfo.getInstance().isCopySuccess())
            getThreadHandler().sendSyncMessageAndObj(MSG_QUERY_SPINNER, SelectedTypeInfo.getInstance());
    }
}
