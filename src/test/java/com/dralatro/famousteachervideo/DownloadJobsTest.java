/*
 * Exercises downloads started from the player and the download screen against the test server.
 * Each task is followed through its DownloadDbAccess record and DownloadPool state constants.
 * Tests add tasks with DownloadUtils.addDownload, slow the server through chunkDelayMs to keep a
 * task running, and wait on the stored status before looking at views. The ListView helpers read
 * rows by adapter position from the laid-out children, so they see only rows on screen. The last
 * test holds the download database in a transaction to stall a load across a pause.
 */
package com.dralatro.famousteachervideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.famousteachervideo.activity.DownloadActivity;
import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.activity.PlayerActivity;
import com.dralatro.famousteachervideo.adapter.LocalVideoListAdapter;
import com.dralatro.famousteachervideo.bean.LocalVideoListBean;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.utils.DownloadUtils;
import com.dralatro.famousteachervideo.view.TabPageIndicator;
import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadDbItem;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.helper.download.DownloadingProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadJobsTest extends AppTestCase {

    /** J6: the player's download button downloads the video from the saved download server. */
    @Test
    public void playerDownloadButtonDownloadsTheVideo() {
        startApp();
        // Waits until the first saved download address is the test server's base, which the
        // player's button then uses.
        device.waitFor("download servers saved", 20000,
                () -> Configuration.getDownloadAdr(app)[0].equals(server.base()));
        ListView list = onlineList();
        OnLineVideoListBean bean = row(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        device.waitFor("player", 10000, () -> device.top() instanceof PlayerActivity);
        PlayerActivity player = (PlayerActivity) device.top();
        View button = player.findViewById(R.id.btn_Download);
        device.waitFor("download button", 10000, () -> button.getVisibility() == View.VISIBLE);

        button.performClick();
        device.waitFor("added toast", 10000,
                () -> ShadowToast.showedToast(app.getString(R.string.video_add_download_success)));
        // The file is checked only after the record reaches STATE_FINISHED, so its full length is
        // on disk.
        waitForState(bean, DownloadPool.STATE_FINISHED);
        File file = new File(Configuration.LOCAL_DIR + bean.getSource(), bean.getFileName());
        assertEquals(StandIn.VIDEO_BYTES, file.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        device.waitFor("notification", 10000, () -> shadowOf(nm).size() == 1);

        player.findViewById(R.id.btn_Close).performClick();
        device.waitFor("main screen", 10000, () -> device.top() instanceof MainActivity);
        // The downloaded video leaves the online list, 30 rows becoming 29, and no remaining row
        // has its file name.
        device.waitFor("online row gone", 10000, () -> onlineList().getCount() == 29);
        for (int i = 0; i < onlineList().getCount(); i++) {
            assertNotEquals(bean.getFileName(), row(i).getFileName());
        }
        ((TabPageIndicator) device.top().findViewById(R.id.videoIndicator)).getChildAt(1).performClick();
        device.settle();
        ListView local = list(device.top().getWindow().getDecorView(), LocalVideoListAdapter.class);
        assertEquals(1, local.getCount());
        assertEquals(file.getAbsolutePath(), ((LocalVideoListBean) local.getAdapter().getItem(0)).getFileAbsolutePath());
    }

    /** J7: the action bar's download button lists the tasks; pause, resume and delete them there. */
    @Test
    public void downloadManagerPausesResumesAndDeletes() throws Exception {
        startApp();
        OnLineVideoListBean done = row(0);
        OnLineVideoListBean slow = row(1);
        add(done);
        waitForState(done, DownloadPool.STATE_FINISHED);
        // Each chunk is held 600 ms, so the second task stays running while the screen is checked.
        server.chunkDelayMs = 600;
        add(slow);

        device.top().findViewById(R.id.downloadManager).performClick();
        device.waitFor("download screen", 10000, () -> device.top() instanceof DownloadActivity);
        DownloadActivity screen = (DownloadActivity) device.top();
        ListView rows = screen.getListView();
        device.waitFor("progress shown", 10000,
                () -> rows.getCount() == 2 && text(rows, 0, R.id.progressInfo).endsWith("/256.00KB"));
        String progress = text(rows, 0, R.id.progressInfo);
        // A change in the text proves the screen refreshes progress while the task runs.
        device.waitFor("progress refreshed", 10000, () -> !text(rows, 0, R.id.progressInfo).equals(progress));
        // The running task is listed above the finished one, and the finished row shows only the
        // total size.
        assertEquals(slow.getBookName(), text(rows, 0, R.id.name));
        assertEquals(done.getBookName(), text(rows, 1, R.id.name));
        assertEquals("256.00KB", text(rows, 1, R.id.progressInfo));

        // Pressing the running row's button pauses its task.
        rowView(rows, 0).findViewById(R.id.download_btn).performClick();
        waitForState(slow, DownloadPool.STATE_PAUSED);
        // leaving and coming back while the progress dialog waits its 600 ms to close
        Thread.sleep(100);
        // Takes the activity from pause through stop and restart to resume with the controller.
        device.controller(DownloadActivity.class).pause().stop().restart().resume();
        // The paused row's button drawable is at level 1. The same drawable is at level 0 while
        // downloading and at level 2 on a failed row.
        device.waitFor("paused row", 10000, () -> level(rows, 0) == 1 && !ShadowDialog.getLatestDialog().isShowing());
        rowView(rows, 0).findViewById(R.id.download_btn).performClick();
        device.waitFor("resumed", 20000, () -> state(slow) == DownloadPool.STATE_DOWNLOADING && level(rows, 0) == 0);

        File file = new File(done.getSaveDir(), done.getFileName());
        assertTrue(file.isFile());
        // Deleting asks for confirmation first; the message must be the delete alert string.
        rowView(rows, 1).findViewById(R.id.download_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.download_delete_alert), shadowOf(confirm).getMessage().toString());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        device.waitFor("finished row gone", 10000, () -> rows.getCount() == 1);
        // Confirming removes both the file on disk and the task's record.
        assertFalse(file.exists());
        assertNull(task(done));
        // Removes the unfinished task so it does not run on into later tests.
        DownloadPool.getInstance().deleteDownTask(slow.getDownloadUrl(), true);
    }

    /** DownloadActivity lists the running task first, then waiting and paused ones, failed ones, finished last. */
    @Test
    public void downloadScreenOrdersRunningFirstAndFinishedLast() {
        List<OnLineVideoListBean> beans = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            beans.add(DownloadNotifyTest.video("hg", i));
        }
        add(beans.get(0));
        waitForState(beans.get(0), DownloadPool.STATE_FINISHED);
        // Port 1 on the loopback address accepts no download, so this task ends in ERROR_NETWORK.
        DownloadUtils.addDownload(beans.get(1), "http://127.0.0.1:1/");
        waitForState(beans.get(1), DownloadPool.ERROR_NETWORK);
        server.chunkDelayMs = 600;
        // With the slow server, one of these three runs while the others wait, and then the fourth
        // bean is paused.
        for (int i = 2; i < 5; i++) {
            add(beans.get(i));
        }
        DownloadPool.getInstance().pause(beans.get(3).getDownloadUrl());

        device.launch(new Intent(app, DownloadActivity.class));
        ListView rows = ((DownloadActivity) device.top()).getListView();
        device.waitFor("five rows", 10000, () -> rows.getCount() == 5);
        int[] states = new int[5];
        for (int i = 0; i < 5; i++) {
            Object item = rows.getAdapter().getItem(i);
            // Items that are not DownloadingProgress are counted as 4 instead of being asked for a
            // status.
            states[i] = item instanceof DownloadingProgress ? ((DownloadingProgress) item).getStatus() : 4;
        }
        assertEquals(DownloadPool.STATE_DOWNLOADING, states[0]);
        assertEquals(beans.get(2).getBookName(), text(rows, 0, R.id.name));
        // waiting and paused rows by their last change, which may fall into the same millisecond
        assertEquals(new HashSet<>(Arrays.asList(DownloadPool.STATE_WAITING, DownloadPool.STATE_PAUSED)),
                new HashSet<>(Arrays.asList(states[1], states[2])));
        assertEquals(DownloadPool.ERROR_NETWORK, states[3]);
        assertEquals(DownloadPool.STATE_FINISHED, states[4]);
        assertEquals(2, level(rows, 3));
        // The failed row keeps its button enabled, while the finished row hides its button.
        assertTrue(rowView(rows, 3).findViewById(R.id.download_btn).isEnabled());
        assertEquals(View.GONE, rowView(rows, 4).findViewById(R.id.download_btn).getVisibility());
        // Cleans up the running and the finished tasks.
        DownloadPool.getInstance().deleteDownTask(beans.get(2).getDownloadUrl(), true);
        DownloadPool.getInstance().deleteDownTask(beans.get(4).getDownloadUrl(), true);
    }

    /** A load still running when the screen pauses does not go on polling while it is paused. */
    @Test
    public void aLoadRunningAtPauseEndsThePolling() {
        OnLineVideoListBean bean = DownloadNotifyTest.video("hg", 1);
        // The task fails against the unreachable address, giving one row that does not change.
        DownloadUtils.addDownload(bean, "http://127.0.0.1:1/");
        waitForState(bean, DownloadPool.ERROR_NETWORK);
        ListView rows = ((DownloadActivity) device.launch(new Intent(app, DownloadActivity.class))).getListView();
        device.waitFor("row", 10000, () -> rows.getCount() == 1);
        SQLiteDatabase db = DownloadDbAccess.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction(); // holds the next load at its query
        // Lets the screen start its next load, which then blocks on the open transaction.
        idle(1100);
        device.controller(DownloadActivity.class).pause();
        // Releases the stuck load only after the pause, so its result arrives while the screen is
        // paused.
        db.endTransaction();
        idle(1200);
        Object item = rows.getAdapter().getItem(0);
        idle(2500);
        // The same item object after 2.5 s means no later load replaced the adapter's contents
        // during the pause.
        assertSame(item, rows.getAdapter().getItem(0));
    }

    void idle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        // Waits on uptime passing the end point, with a limit of three times the span.
        device.waitFor(ms + " ms", ms * 3, () -> SystemClock.uptimeMillis() > end);
    }

    OnLineVideoListBean row(int i) {
        return (OnLineVideoListBean) onlineList().getAdapter().getItem(i);
    }

    void add(OnLineVideoListBean bean) {
        // The test requires addDownload to return 0.
        assertEquals(0, DownloadUtils.addDownload(bean, server.base()));
    }

    static DownloadDbItem task(OnLineVideoListBean bean) {
        return DownloadDbAccess.getInstance().findTask(bean.getDownloadUrl());
    }

    static int state(OnLineVideoListBean bean) {
        DownloadDbItem item = task(bean);
        // -1 when no record exists, which matches no stored status.
        return item == null ? -1 : item.getStatus();
    }

    void waitForState(OnLineVideoListBean bean, int state) {
        device.waitFor("state " + state, 20000, () -> state(bean) == state);
    }

    static View rowView(ListView list, int position) {
        // Turns an adapter position into a child index. The result is null when that row is not
        // laid out.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(ListView list, int position, int id) {
        View row = rowView(list, position);
        // Gives "" for a row that is not laid out, so waits keep polling instead of failing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    static int level(ListView list, int position) {
        return ((ImageView) rowView(list, position).findViewById(R.id.download_btn)).getDrawable().getLevel();
    }

    /**
     * Depth-first search for the first ListView whose adapter is of the given class; null when
     * none is found.
     */
    static ListView list(View v, Class<?> adapter) {
        if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
