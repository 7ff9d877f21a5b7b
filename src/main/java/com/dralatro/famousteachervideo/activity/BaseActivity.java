/*
 * Keeps a shared subject/grade/publisher selection in step with launching intents and saved
 * settings, and reads filter lists for that selection from the video content provider. On create,
 * new intent and resume, an intent carrying the list action sets the selection; otherwise the
 * selection is restored from "settings", and it is saved there again on pause. A subclass can
 * start a background HandlerThread with addThreadManager, post work through getThreadHandler
 * (handled by doBackground) and results through getUiHandler (handled by notifyUI), and stop it
 * with removeThreadManager. The list queries build a where clause and its arguments from a small
 * string array, and grade names come from a map in Appen that reInitGradeMapAtCache fills from the
 * grade table.
 */
package com.dralatro.famousteachervideo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.api.SimpleLoopImpl;
import com.dralatro.famousteachervideo.bean.GradeBean;
import com.dralatro.famousteachervideo.config.Appen;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.helper.PersonalInfo;
import com.dralatro.famousteachervideo.helper.SDHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.lee.AppUpdate.RefreshHandler;
import com.dralatro.lee.AppUpdate.Utils;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class BaseActivity extends BaseDbActivity implements SimpleLoopImpl {

    /**
     * Extra keys read by extraEnter; subject and grade are int extras, publisher is a string
     * extra.
     */
    private static final String PARAMS_SUBJECT_ID = "subjectId";
    private static final String PARAMS_GRADE_ID = "gradeId";
    private static final String PARAMS_PUBLISHER = "publisher";

    /**
     * All three stay null until addThreadManager; thread also works as the flag the UI handler
     * checks before delivering a message.
     */
    private RefreshHandler mThreadHandler;
    private RefreshHandler mUiHandler;
    private HandlerThread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent with the list action takes precedence over the saved selection; only without
        // one is the saved selection restored.
        if (!extraEnter(getIntent())) {
            SelectedTypeInfo.getInstance().restoreSelf(this, "settings");
        }

        // Static value, set again on every create; getCurrDbVersion uses it as a fallback and
        // needUpdateDB compares the catalogue's upload version against it.
        Configuration.ASSET_DB_VERSION = Configuration.getAssetDbVersion(this);

        AppHelper.checkNetAndToast(this);

        SDHelper.initCacheDir(this);
        Configuration.EXTER_DIR = SDHelper.getTFExtStoragePathRootFolder(true)+"/";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so that the following onResume, which reads getIntent, applies this intent and
        // not the one that first started the activity.
        setIntent(intent);
        if (!extraEnter(intent)) {
            SelectedTypeInfo.getInstance().restoreSelf(this, "settings");
        }
    }

    /**
     * Returns true only for the list action, after pushing its extras into the selection. A
     * subject id outside the subject array falls back to 0: with 5 subjects, an id of 7 selects
     * subjectArr[0]. A missing grade id gives 0, and a missing publisher gives null.
     */
    private boolean extraEnter(Intent intent) {
        boolean ret = false;
        if (Utils.isNull(intent) || Utils.isNull(intent.getAction())) {
            return ret;
        }
        if (getResources().getString(R.string.listAction).equals(intent.getAction())) {
            String[] subjectArr = getResources().getStringArray(R.array.subject);
            int subjectId = intent.getIntExtra(PARAMS_SUBJECT_ID, 0);
            if (subjectId >= subjectArr.length || subjectId < 0) {
                subjectId = 0;
            }
            // A new process has no grade names yet. They are read only from an installed catalogue,
            // because the query would otherwise create an empty data.db before the first install.
            if (Appen.getGreadMap().size() == 0 && getDatabasePath("data.db").exists()) {
                reInitGradeMapAtCache(this);
            }
            SelectedTypeInfo.getInstance().
                    changedByExtraIntent(this, subjectArr[subjectId],
                            intent.getIntExtra(PARAMS_GRADE_ID, 0),
                            intent.getStringExtra(PARAMS_PUBLISHER));
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        PersonalInfo.getInstance().updatePersonalInfo();
        if (!extraEnter(getIntent())) {
            SelectedTypeInfo.getInstance().restoreSelf(this, "settings");
        }
        // onCreate and onResume both apply the same list intent; clearing the action afterwards
        // makes a later resume restore the saved selection instead of applying the intent again.
        getIntent().setAction("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with restoreSelf in onResume, so a selection changed on this screen is what the
        // next screen restores.
        SelectedTypeInfo.getInstance().saveSelf(this, "settings");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /***********  async method **************/

    protected void addThreadManager() {
        thread = new HandlerThread("video Main");
        thread.start();

        // Built on the new thread's looper, so doBackground runs off the main thread in the order
        // messages were posted.
        mThreadHandler = new RefreshHandler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                doBackground(msg);
            }
        };

        mUiHandler = new RefreshHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A doBackground still running at removeThreadManager may post here afterwards;
                // thread is null by then, and the message is dropped.
                if (!Utils.isNull(thread)) {
                    notifyUI(msg);
                }
            }
        };
    }

    protected RefreshHandler getUiHandler() {
        return mUiHandler;
    }

    protected RefreshHandler getThreadHandler() {
        return mThreadHandler;
    }

    /**
     * Quitting the looper drops its pending messages, and both handlers are then emptied, so no
     * late notifyUI can reach a finished screen; thread is cleared so that the UI handler also
     * drops what a running doBackground posts later. Each part is null-checked, so this is safe
     * to call before addThreadManager.
     */
    protected void removeThreadManager() {
        if (!Utils.isNull(thread)) {
            thread.quit();
            thread = null;
        }

        if (!Utils.isNull(mThreadHandler)) {
            mThreadHandler.removeCallbacksAndMessages(null);
        }

        if (!Utils.isNull(mUiHandler)) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * data is {source} or {source, gradeId}; a null array or any other length throws
     * ClassFormatError. The first entry is the all-subjects label, followed by one row per
     * distinct subject. With a grade other than "0" the clause becomes source and grade only, so
     * {"s1","3"} binds ["s1","3"], while {"s1","0"} binds only ["s1"] and also excludes empty
     * subjects.
     */
    protected ArrayList<String> getSubjectList(String[] data) {
        final String raw[] = {"subject"
                , "source", "localGradeId"};

        if (Utils.isNull(data) || data.length != raw.length - 1
                && data.length != 1) {
            throw new ClassFormatError("projection len error");
        }

        ArrayList<String> list = new ArrayList<>();
        String where = raw[1] + " = ? AND " + raw[0] + " != ''";
        // Values are joined with commas and split again into selection arguments, in the same
        // order as the ? placeholders.
        StringBuilder builder = new StringBuilder(data[0]);
        if (data.length != 1) {
            if (!data[1].equals("0")) {
                where = raw[1] + " = ? AND " + raw[2] + " = ? ";
                builder.append("," + data[1]);
            }
        } else {
            LogHelper.LOGD(TAG, "getSubjectList len = 1" + builder.toString());
        }

        where += " group by " + raw[0];

        list.add(getResources().getString(R.string.all_subject));

        Cursor cursor = queryRaw(raw, where, builder.toString().split(","));
        addCursorToList(list, cursor, raw[0]);
        LogHelper.LOGD(TAG, "getSubjectList len =" + list.size());

        return list;
    }

    /**
     * projection is passed unchanged as the arguments of the single "source = ?" placeholder. The
     * first entry is the all-grades label with id 0; each further entry has a distinct
     * localGradeId, and its name is looked up in the Appen grade map.
     */
    protected ArrayList<GradeBean> getGradeList(String[] projection) {
        final String raw[] = {"localGradeId"
                , "grade", "source"};
        ArrayList<GradeBean> list = new ArrayList<>();

        list.add(new GradeBean().setGradeName(getResources().getString(R.string.all_grade)).setGradeId(0));

        String where = raw[2] + " = ?  group by " + raw[0];

        Cursor cursor = queryRaw(raw, where, projection);

        // Loads the map from the grade table before the first lookup when a new process has not
        // filled it yet.
        if (Utils.isNull(Appen.getGreadMap())
                || Appen.getGreadMap().size() == 0) {
            reInitGradeMapAtCache(this);
        }

        while (cursor.moveToNext()) {
            try {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(raw[0]));
                GradeBean bean = new GradeBean().setGradeId(id).setGradeName(Appen.getGreadMap().get(id));
                list.add(bean);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, " convert grade id to name fail");
            }
        }

        LogHelper.LOGD(TAG, "getGradeList len =" + list.size());
        closeCursor(cursor);
        return list;
    }

    /**
     * projection is {source} or {source, gradeId, subject}; a null array or any other length
     * throws ClassFormatError. Grade "0" leaves out the grade filter, and the all-subjects label
     * leaves out the subject filter. For example, {"s1","0","Math"} gives "source = ? AND subject
     * = ? group by publisher" with the arguments ["s1","Math"].
     */
    protected ArrayList<String> getPublicList(String[] projection) {
        final String raw[] = {"publisher"
                , "source", "subject", "localGradeId"};

        if (Utils.isNull(projection) || projection.length != raw.length - 1
                && projection.length != 1) {
            throw new ClassFormatError("projection len error");
        }

        ArrayList<String> list = new ArrayList<>();

        list.add(getResources().getString(R.string.all_publisher));
        StringBuilder builder = new StringBuilder(projection[0]);
        String source = raw[1] + " = ? ";
        String grade = " AND " + raw[3] + " = ? ";
        String subject = " AND " + raw[2] + " = ? ";

        // Grade is appended before subject in both the clause and the argument list, so the
        // placeholders and the values stay aligned.
        if (projection.length != 1) {
            if (!projection[1].equals("0")) {
                source += grade;
                builder.append("," + projection[1]);
            }

            if (!projection[2].equals(getResources().getString(R.string.all_subject))) {
                source += subject;
                builder.append("," + projection[2]);
            }
        }

        String where = source + " group by " + raw[0];

        Cursor cursor = queryRaw(raw, where, builder.toString().split(","));
        addCursorToList(list, cursor, raw[0]);

        LogHelper.LOGD(TAG, "getPublicList len =" + list.size());
        return list;
    }

    private Cursor queryRaw(final String[] raw, final String where, final String[] projection) {
        return getContentResolver().query(VideoDbBean.VIDEO_URI, raw, where, projection, null);
    }

    /**
     * A null cursor leaves the list unchanged; otherwise every row's value in the named column is
     * appended and the cursor is closed.
     */
    private void addCursorToList(ArrayList<String> list, Cursor cursor, String raw) {
        if (!Utils.isNull(cursor)) {
            LogHelper.LOGD("addCursor to list", "count=" + cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndexOrThrow(raw)));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the catalogue's current version from the version table. It returns ASSET_DB_VERSION
     * when there is no cursor, no row or no "current" column.
     */
    public int getCurrDbVersion() {
        Cursor cursor = getContentResolver().query(VideoDbBean.VERSION_URI
                , new String[]{"current"}, null, null, null);
        int dv = Configuration.ASSET_DB_VERSION;
        if (!Utils.isNull(cursor) && cursor.getCount() > 0) {
            try {
                cursor.moveToFirst();
                dv = cursor.getInt(cursor.getColumnIndexOrThrow("current"));
            } catch (IllegalArgumentException ignored) {
            }
        }

        closeCursor(cursor);
        return dv;
    }

    /**
     * Adds or overwrites id-to-name entries in the shared map without clearing it first; when the
     * grade table has no rows, the map stays as it was.
     */
    public static void reInitGradeMapAtCache(Context context) {
        final String raw[] = {"localGradeId", "gradeName"};

        Cursor cursor = context.getContentResolver().query(VideoDbBean.GRADE_URI, raw
                , null, null, null);
        int id;
        if (!Utils.isNull(cursor) && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                try {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow("localGradeId"));
                    Appen.getGreadMap().put(id
                            , cursor.getString(cursor.getColumnIndexOrThrow("gradeName")));
                } catch (IllegalArgumentException e) {
                    Log.e("BaseActivity", " convert grade id to name fail");
                }
            }

        }

        BaseDbActivity.closeCursor(cursor);
    }

    /**
     * Copies from an asset name (isAsset) or a file path into the path to. It returns false when
     * opening, reading or writing throws, or when closing the output fails. A null input stream
     * writes nothing and still returns true.
     */
    public static boolean copyFileToDatabase(Context context, String from, String to, boolean isAsset) {
        int byteread;
        int bytesum = 0;
        boolean ret = true;
        InputStream inStream = null;
        OutputStream fs = null;

        try {
            LogHelper.LOGD("BaseActivity", "isAsset=" + isAsset + ",from=" + from);
            if (isAsset) {
                inStream = context.getResources().getAssets().open(from);
            } else {
                inStream = new FileInputStream(from);
            }

            if (!Utils.isNull(inStream)) {
                fs = new BufferedOutputStream(new FileOutputStream(to));
                byte[] buffer = new byte[2048];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (IOException e) {
            ret = false;
        } finally {
            try {
                if (!Utils.isNull(inStream)) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (!Utils.isNull(fs)) {
                    fs.close();
                }
            } catch (IOException e) {
                // Closing writes the last buffered bytes; if that fails the copy is incomplete.
                ret = false;
                e.printStackTrace();
            }
        }

        return ret;
    }
}
