/*
 * Tests the download pool directly. It covers adding tasks through DownloadAddEntity, the
 * concurrency limit, pause and resume over a partial file, deletion and server fallback. It also
 * covers restoring tasks after the singletons are dropped, and the saved server and play
 * addresses. The recorder listener appends every url and status to events, and states and
 * awaitState filter that list per task, while state reads the status persisted in the pool's
 * database. Every task is saved under dir, the source folder under Configuration.LOCAL_DIR, with
 * its url from url(n).
 */
package com.dralatro.famousteachervideo;

import com.dralatro.famousteachervideo.config.Configuration;
import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadDbItem;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.helper.download.DownloadingProgress;
import com.zenvivik.helper.download.SimpleDownloadListener;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import standin.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The download pool that the app sets up on its start (Configuration.initDownload), and the saved server addresses. */
public class DownloadPoolTest extends AppTestCase {
    /** Every url and state the pool reported, in order. */
    final List<String[]> events = new ArrayList<>();
    /**
     * Stores each event as {url, status text}; events is locked on both write and read because the
     * pool calls back while the test scans it.
     */
    final SimpleDownloadListener recorder = new SimpleDownloadListener() {
        @Override
        public void onStateChanged(String url, List<String> servers, String userData, String userData2, int status) {
            synchronized (events) {
                events.add(new String[]{url, String.valueOf(status)});
            }
        }
    };
    String dir;

    @Before
    public void listen() {
        dir = Configuration.LOCAL_DIR + "黄冈视频/";
        DownloadPool.getInstance().addDownloadListener(recorder);
    }

    /** States 0 → 1 → 4 for each task, and no more running tasks than setMaxTaskInSameTime allows. */
    @Test
    public void runsAtMostMaxTasksAtOnce() {
        // With a limit of 2 and 40 ms between server chunks, the three tasks overlap long enough
        // for the third to wait.
        DownloadPool.getInstance().setMaxTaskInSameTime(2);
        server.chunkDelayMs = 40;
        for (int i = 1; i <= 3; i++) {
            add(i, server.base());
        }
        // Checked straight after adding: the first two run at once and the third is held in the
        // database as waiting.
        assertEquals(DownloadPool.STATE_DOWNLOADING, state(1));
        assertEquals(DownloadPool.STATE_DOWNLOADING, state(2));
        assertEquals(DownloadPool.STATE_WAITING, state(3));
        for (int i = 1; i <= 3; i++) {
            awaitState(i, DownloadPool.STATE_FINISHED);
        }
        // Replays the events in order, with "1" opening a running task and "4" closing one: for
        // 1,1,4,1,4,4 running goes 1,2,1,2,1,0, so most is 2.
        int running = 0;
        int most = 0;
        synchronized (events) {
            for (String[] e : events) {
                running += e[1].equals("1") ? 1 : e[1].equals("4") ? -1 : 0;
                most = Math.max(most, running);
            }
        }
        assertEquals(2, most);
        // The third task, though it waited, still reports exactly 0, then 1, then 4.
        assertEquals(Arrays.asList(0, 1, 4), states(3));
    }

    /** A paused task keeps its partial file and goes on from there with a Range request when resumed. */
    @Test
    public void resumeContinuesThePartialFile() throws Exception {
        server.chunkDelayMs = 100;
        add(1, server.base());
        File part = new File(dir, "hg_001.mp4.part");
        // Pauses only once at least 16 * 1024 = 16384 bytes sit in the .part file, so the resume
        // has a real offset to continue from.
        device.waitFor("partial file", 10000, () -> part.length() >= 16 * 1024);
        DownloadPool.getInstance().pause(url(1));
        // The file length after the pause is the resume offset, and the database's downloaded
        // count must equal it.
        long have = part.length();
        assertEquals(DownloadPool.STATE_PAUSED, state(1));
        DownloadingProgress progress = DownloadDbAccess.getInstance().findDownloading("s.s0=?", null, null, 0,
                new String[]{url(1)}).get(0);
        assertEquals(have, progress.getDownloaded());
        // the server's copy changes: only bytes fetched after the resume have the new value
        byte[] changed = new byte[StandIn.VIDEO_BYTES];
        Arrays.fill(changed, (byte) 9);
        // Replaces the server's file with one of the same length filled with 9, and the delay is
        // dropped so the rest arrives quickly.
        Files.write(new File(server.root(), url(1)).toPath(), changed);
        server.chunkDelayMs = 0;

        DownloadPool.getInstance().resume(url(1));
        awaitState(1, DownloadPool.STATE_FINISHED);
        // Pause and resume add 3, 2 and a second 1 between the first start and the finish.
        assertEquals(Arrays.asList(0, 1, 3, 2, 1, 4), states(1));
        byte[] got = Files.readAllBytes(new File(dir, "hg_001.mp4").toPath());
        assertEquals(StandIn.VIDEO_BYTES, got.length);
        // The last byte fetched before the pause still holds the first content's 7 and the first
        // byte after it holds the new 9, which shows the download went on from the offset instead
        // of restarting.
        assertEquals(7, got[(int) have - 1]);
        assertEquals(9, got[(int) have]);
        assertFalse(part.exists());
    }

    /** Deleting a running task with its file stops it, removes its partial file and row, and starts the next. */
    @Test
    public void deleteStopsTheTaskAndRemovesItsFile() {
        server.chunkDelayMs = 100;
        add(1, server.base());
        add(2, server.base());
        File part = new File(dir, "hg_001.mp4.part");
        // Waits for any bytes in the partial file, so the task is surely running when it is
        // deleted.
        device.waitFor("partial file", 10000, () -> part.length() > 0);

        // Passing true also removes the file; task 2 must then take over and finish, and no
        // finished file for task 1 may appear afterwards.
        DownloadPool.getInstance().deleteDownTask(url(1), true);
        assertFalse(part.exists());
        assertNull(DownloadDbAccess.getInstance().findTask(url(1)));
        assertFalse(DownloadPool.getInstance().exist(url(1)));
        assertEquals(DownloadPool.STATE_DOWNLOADING, state(2));
        server.chunkDelayMs = 0;
        awaitState(2, DownloadPool.STATE_FINISHED);
        assertFalse(new File(dir, "hg_001.mp4").exists());
        assertFalse(part.exists());
    }

    /** A server that cannot be reached or lacks the file is skipped for the next one. */
    @Test
    public void triesTheNextServer() {
        // The first address refuses connections and the second lacks the path, so only the third
        // serves the whole file.
        add(1, "http://127.0.0.1:1/", server.base() + "missing/", server.base());
        awaitState(1, DownloadPool.STATE_FINISHED);
        assertEquals(StandIn.VIDEO_BYTES, new File(dir, "hg_001.mp4").length());
    }

    /** On the next start unfinished tasks go on, paused ones stay paused unless autoResumePaused. */
    @Test
    public void pausedTasksStayPausedOnTheNextStart() throws Exception {
        // A limit of 0 keeps both tasks from starting, so they stay in the database as waiting and
        // paused.
        DownloadPool.getInstance().setMaxTaskInSameTime(0);
        add(1, server.base());
        add(2, server.base());
        DownloadPool.getInstance().pause(url(2));

        // Clearing both singleton instance fields makes the next getInstance build fresh objects
        // from the saved rows, as on a new start.
        setStatic(DownloadPool.class, "instance", null);
        setStatic(DownloadDbAccess.class, "instance", null);
        device = new Device();
        device.waitFor("waiting task done", 20000, () -> state(1) == DownloadPool.STATE_FINISHED);
        assertEquals(DownloadPool.STATE_PAUSED, state(2));

        // Only after this setting does the paused task resume and finish.
        DownloadPool.getInstance().setAutoResumePaused(true);
        device.waitFor("paused task done", 20000, () -> state(2) == DownloadPool.STATE_FINISHED);
    }

    /** Download and play addresses: the defaults until saved; empty values keep the saved ones. */
    @Test
    public void savedAddressesReplaceTheDefaults() {
        // Before anything is saved, the built-in defaults are returned.
        assertArrayEquals(new String[]{"http://download1.example:12680/", "http://download2.example:880/"},
                Configuration.getDownloadAdr(app));
        assertEquals("http://video-server.example/video/index.php", Configuration.getPlayAdr(app));
        Configuration.saveSharedPref(app, new ArrayList<>(Arrays.asList("http://a/", "http://b/")), "http://p/");
        // Neither an empty list with an empty play address nor nulls overwrite the saved values.
        Configuration.saveSharedPref(app, new ArrayList<String>(), "");
        Configuration.saveSharedPref(app, null, null);
        assertArrayEquals(new String[]{"http://a/", "http://b/"}, Configuration.getDownloadAdr(app));
        assertEquals("http://p/", Configuration.getPlayAdr(app));
    }

    static String url(int n) {
        // n 1 gives "videos/hg/hg_001.mp4", which is both the path asked of the server and the
        // task's key.
        return String.format("videos/hg/hg_%03d.mp4", n);
    }

    /**
     * The file name is the url's last segment; writing to the database is what lets state and
     * findTask see the task.
     */
    void add(int n, String... servers) {
        DownloadPool.DownloadAddEntity e = new DownloadPool.DownloadAddEntity();
        e.setServers(servers);
        e.setDownloadUrl(url(n));
        e.setFileName(new File(url(n)).getName());
        e.setSaveDir(dir);
        e.setWriteToDb(true);
        DownloadPool.getInstance().add(e);
    }

    static int state(int n) {
        // Returns -1 when the task has no row, as after deletion.
        DownloadDbItem item = DownloadDbAccess.getInstance().findTask(url(n));
        return item == null ? -1 : item.getStatus();
    }

    List<Integer> states(int n) {
        List<Integer> list = new ArrayList<>();
        synchronized (events) {
            for (String[] e : events) {
                if (e[0].equals(url(n))) {
                    list.add(Integer.parseInt(e[1]));
                }
            }
        }
        return list;
    }

    void awaitState(int n, int state) {
        // Passes once the task has reported the state at any point, not only as its latest.
        device.waitFor(url(n) + " state " + state, 20000, () -> states(n).contains(state));
    }
}
