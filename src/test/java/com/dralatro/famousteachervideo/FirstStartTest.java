/*
 * Starts the app on a clean install and checks that the bundled catalogue lands in data.db and
 * fills the main screen. It also checks that the catalogue content provider accepts bulk inserts
 * and refuses uris it does not match. Both tests go through startApp and the app's
 * ContentResolver.
 */
package com.dralatro.famousteachervideo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Appen;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.famousteachervideo.view.TabPageIndicator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FirstStartTest extends AppTestCase {

    /** J1: the first start installs the bundled catalogue and shows it. */
    @Test
    public void firstStartInstallsTheCatalogueAndShowsIt() {
        MainActivity main = startApp();

        assertTrue(app.getDatabasePath("data.db").isFile());
        // The version table's current column must read 14 after the install.
        try (Cursor c = app.getContentResolver().query(VideoDbBean.VERSION_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(14, c.getInt(c.getColumnIndexOrThrow("current")));
        }
        // The grade map in Appen must already be loaded, with 519 mapping to "初一".
        assertEquals("初一", Appen.getGreadMap().get(519));
        TabPageIndicator tabs = main.findViewById(R.id.videoIndicator);
        assertEquals("在线视频", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The teacher_hg source button starts selected, and each filter spinner has more than one
        // entry.
        assertTrue(main.findViewById(R.id.teacher_hg).isSelected());
        Spinner grades = main.findViewById(R.id.gradeSpinner);
        assertTrue(grades.getCount() > 1);
        assertTrue(((Spinner) main.findViewById(R.id.subjectSpinner)).getCount() > 1);
        assertTrue(((Spinner) main.findViewById(R.id.publishSpinner)).getCount() > 1);
        OnLineVideoListBean row = (OnLineVideoListBean) onlineList().getAdapter().getItem(0);
        assertEquals("黄冈视频", row.getSource());
        // The online list shows all 30 catalogue rows for the selected source.
        assertEquals(30, onlineList().getCount());
    }

    /** The catalogue provider: a bulk insert adds every row in one go; a uri it does not know is refused. */
    @Test
    public void providerBulkInsertsAndRefusesUnknownUris() {
        startApp();
        ContentResolver resolver = app.getContentResolver();
        ContentValues a = new ContentValues();
        a.put("localGradeId", 901);
        a.put("gradeName", "测试一");
        // b copies a and changes only localGradeId, so the two rows differ just in their id.
        ContentValues b = new ContentValues(a);
        b.put("localGradeId", 902);
        // bulkInsert returns the number of rows added, here 2, and the query over ids above 900
        // finds both.
        assertEquals(2, resolver.bulkInsert(VideoDbBean.GRADE_URI, new ContentValues[]{a, b}));
        try (Cursor c = resolver.query(VideoDbBean.GRADE_URI, null, "localGradeId > ?", new String[]{"900"}, null)) {
            assertEquals(2, c.getCount());
        }
        Uri unknown = Uri.parse("content://com.dralatro.lee.video/other");
        // Each of the five provider calls on the unknown uri must throw IllegalArgumentException.
        // fail throws an AssertionError, which this catch does not take, so any accepted call
        // fails the test.
        for (Runnable call : new Runnable[]{
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, a),
                () -> resolver.bulkInsert(unknown, new ContentValues[]{a}),
                () -> resolver.update(unknown, a, null, null),
                () -> resolver.delete(unknown, null, null)}) {
            try {
                call.run();
                fail("unknown uri accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
