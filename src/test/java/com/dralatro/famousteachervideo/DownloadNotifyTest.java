/*
 * Drives the app's download path end to end against the local test server and checks the
 * notifications it raises. Each test queues a video through DownloadUtils.addDownload and then
 * waits on the states the pool reports. A listener registered in listen() collects those states
 * into a shared list. awaitState counts matching entries in that list, and servers reads back the
 * server text the pool stored for a url in its database. The no-space test moves the main looper's
 * clock forward to check the half-hour notice window.
 */
package com.dralatro.famousteachervideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.utils.DownloadUtils;
import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.helper.download.SimpleDownloadListener;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: what the app's download listener does with the pool's states. */
public class DownloadNotifyTest extends AppTestCase {
    /**
     * Set in listen before each test; shadowOf(nm) gives the notifications the app has posted.
     */
    NotificationManager nm;
    /** States the pool reported, heard after the app's own listener. */
    final List<Integer> states = new ArrayList<>();

    @Before
    public void listen() {
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pool is a singleton, so this listener hears every task of the test; the list is
        // locked because awaitState reads it while callbacks add to it.
        DownloadPool.getInstance().addDownloadListener(new SimpleDownloadListener() {
            @Override
            public void onStateChanged(String url, List<String> servers, String userData, String userData2, int status) {
                synchronized (states) {
                    states.add(status);
                }
            }
        });
    }

    /** J14: a finished download gives a notification that opens MainActivity. */
    @Test
    public void finishedDownloadNotifiesAndOpensTheApp() throws Exception {
        assertEquals(0, DownloadUtils.addDownload(video("hg", 1), server.base()));
        // The 20 s wait covers the whole download, and exactly one notification is expected.
        device.waitFor("notification", 20000, () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is the file name built by video, "hg_001.mp4" for code "hg" and
        // number 1.
        assertEquals("hg_001.mp4", shadowOf(n).getContentText().toString());
        // Sending the content intent must bring MainActivity to the top within 30 s.
        n.contentIntent.send();
        device.waitFor("main screen", 30000, () -> device.top() instanceof MainActivity);
    }

    /** No space left (65287): one notification, then none for 30 minutes. */
    @Test
    public void noSpaceNotifiesOncePerHalfHour() throws Exception {
        File dir = new File(Configuration.LOCAL_DIR);
        dir.mkdirs();
        File big = new File(server.root(), "videos/big/big.mp4");
        big.getParentFile().mkdirs();
        OnLineVideoListBean bean = video("big", 1).setResPath("videos/big").setFileName("big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // The length is the usable space plus 1L << 30 = 1073741824 bytes, so the file always
            // exceeds the free room by a gigabyte and the download must fail with ERROR_NO_SPACE.
            f.setLength(dir.getUsableSpace() + (1L << 30)); // sparse: takes no room on the disk
            // Moves the main looper's clock 31 minutes ahead first, past the 30-minute window, so
            // the first no-space error is expected to notify.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));

            DownloadUtils.addDownload(bean, server.base());
            awaitState(DownloadPool.ERROR_NO_SPACE, 1);
            assertEquals(1, shadowOf(nm).size());
            assertEquals(app.getString(R.string.download_error_noSpace),
                    shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
            // Clears the first notice; the second error comes within the window, so the count must
            // stay at 0.
            nm.cancelAll();
            DownloadPool.getInstance().resume(bean.getDownloadUrl());
            awaitState(DownloadPool.ERROR_NO_SPACE, 2);
            assertEquals(0, shadowOf(nm).size());

            // After another 30 minutes the window has passed, and the third error notifies again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            DownloadPool.getInstance().resume(bean.getDownloadUrl());
            awaitState(DownloadPool.ERROR_NO_SPACE, 3);
            assertEquals(1, shadowOf(nm).size());
        } finally {
            // Deleting in finally keeps the huge file from lingering when an assertion fails.
            big.delete();
        }
    }

    /** A failed task without valid servers gets the configured servers; an unreachable server is an error. */
    @Test
    public void failedTaskWithoutServersGetsTheConfiguredOnes() {
        // Saves the test server as the only configured download address, with an empty play
        // address.
        Configuration.saveSharedPref(app, new ArrayList<>(Arrays.asList(server.base())), "");
        OnLineVideoListBean noServer = video("hg", 1);
        OnLineVideoListBean unreachable = video("hg", 2);

        // An empty server string gives ERROR_NO_SERVER; the app's listener then stores the
        // configured address for the task, which the next assert reads back.
        DownloadUtils.addDownload(noServer, "");
        awaitState(DownloadPool.ERROR_NO_SERVER, 1);
        assertEquals(server.base(), servers(noServer.getDownloadUrl()));
        // Resuming with the stored address lets the same task finish into its save dir.
        DownloadPool.getInstance().resume(noServer.getDownloadUrl());
        awaitState(DownloadPool.STATE_FINISHED, 1);
        assertTrue(new File(noServer.getSaveDir(), noServer.getFileName()).isFile());

        // Port 1 on localhost refuses connections, so the task fails with ERROR_NETWORK and keeps
        // its given server rather than the configured one.
        DownloadUtils.addDownload(unreachable, "http://127.0.0.1:1/");
        awaitState(DownloadPool.ERROR_NETWORK, 1);
        assertEquals("http://127.0.0.1:1/", servers(unreachable.getDownloadUrl()));
    }

    static OnLineVideoListBean video(String code, int n) {
        // %03d pads the number to three digits, so code "hg" and n 1 give "hg_001.mp4"; the book
        // name is the same string.
        String name = String.format("%s_%03d.mp4", code, n);
        return new OnLineVideoListBean().setSource("黄冈视频").setResPath("videos/" + code).setFileName(name)
                .setBookName(name);
    }

    /**
     * Passes once the state has been reported at least times times in total, over all urls, within
     * 20000 ms; the label shows the state in hex.
     */
    void awaitState(int state, int times) {
        device.waitFor("state " + Integer.toHexString(state) + " x" + times, 20000, () -> {
            synchronized (states) {
                int n = 0;
                for (int s : states) {
                    n += s == state ? 1 : 0;
                }
                return n >= times;
            }
        });
    }

    static String servers(String url) {
        // Finds the downloading row whose s0 column matches url, and moveToFirst fails the test
        // when there is none. Column 6 is read as the stored server text, which equals the address
        // when there is one server.
        try (Cursor c = DownloadDbAccess.getInstance().queryDownloading("s.s0=?", null, null, 0, new String[]{url})) {
            assertTrue(c.moveToFirst());
            return c.getString(6);
        }
    }
}
