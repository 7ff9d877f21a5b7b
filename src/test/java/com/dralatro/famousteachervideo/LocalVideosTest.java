/*
 * Robolectric tests of MainActivity's local-video tab. Each test writes small files under
 * Configuration.LOCAL_DIR, and in one test also on a mounted card volume, then starts the app and
 * switches to the second indicator tab. It then reads the file paths back from the
 * LocalVideoListAdapter. The helpers localList and names find that adapter among the ViewPager's
 * children and reduce its paths to bare file names in adapter order. Taps are judged by the
 * intents that appear in device.external. SDHelper keeps its volume paths in a static list, so the
 * @After hook empties it by reflection; otherwise a card added in one test would reach the next.
 */
package com.dralatro.famousteachervideo;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.adapter.LocalVideoListAdapter;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.fragment.BaseVideoListFragment;
import com.dralatro.famousteachervideo.helper.SDHelper;
import com.dralatro.famousteachervideo.utils.DownloadUtils;
import com.zenvivik.helper.download.DownloadPool;
import com.zenvivik.helper.download.SimpleDownloadListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalVideosTest extends AppTestCase {
    /** SDHelper keeps the volume paths it saw; a new process starts without them. */
    @After
    public void forgetVolumes() throws Exception {
        // getDeclaredField throws NoSuchFieldException if SDHelper's field is renamed, so this
        // string must follow that class. get(null) works because the field is static.
        Field volumes = SDHelper.class.getDeclaredField("StorageDevicesList");
        volumes.setAccessible(true);
        ((List<?>) volumes.get(null)).clear();
    }

    /** J3: the local tab hides the spinners and lists the videos of the selected source, subfolders and card too. */
    @Test
    public void localTabListsTheVideosOfTheSource() throws Exception {
        File card = new File(app.getFilesDir(), "extsd"); // SDHelper takes a volume whose path holds "sd"
        card.mkdirs();
        // Registering the folder as a mounted volume through the StorageManager shadow lets
        // SDHelper find it. The card's files under the same source folder must then join the
        // internal ones in the list.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD", Process.myUserHandle(), "mounted").build());
        // Of these six files only a.mp4, b.RMVB and c.rf5 are expected. notes.txt is not a video,
        // d.mp4 sits under another source folder, and e.mp4 lies directly in LOCAL_DIR outside any
        // source. b.RMVB checks an upper-case extension and c.rf5 a file two folders deep on the
        // card.
        file(Configuration.LOCAL_DIR + "黄冈视频/a.mp4");
        file(Configuration.LOCAL_DIR + "黄冈视频/第 三 单元/b.RMVB");
        file(Configuration.LOCAL_DIR + "黄冈视频/notes.txt");
        file(card + "/黄冈视频/sub/deeper/c.rf5");
        file(Configuration.LOCAL_DIR + "海淀名师/d.mp4");
        file(Configuration.LOCAL_DIR + "e.mp4");
        MainActivity main = startApp();

        localTab(main);
        // Polls up to 10000 ms for the first rows instead of asserting straight after the tab
        // switch.
        device.waitFor("local rows", 10000, () -> names(main).size() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.gradeSpinner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.subjectSpinner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.publishSpinner).getVisibility());
        // Order is asserted too: the two internal files come before the card's file.
        assertEquals(Arrays.asList("a.mp4", "b.RMVB", "c.rf5"), names(main));

        // The wait is for d.mp4 itself, because the previous source's rows would already make
        // size() > 0 true.
        main.findViewById(R.id.teacher_hd).performClick();
        device.waitFor("海淀 local rows", 10000, () -> names(main).contains("d.mp4"));
        assertEquals(Arrays.asList("d.mp4"), names(main));
    }

    /** J4: a tapped local row goes to the external player with the list and index; the fallback; none → toast. */
    @Test
    public void tappedLocalRowGoesToTheExternalPlayer() throws Exception {
        File a = file(Configuration.LOCAL_DIR + "黄冈视频/a.mp4");
        File b = file(Configuration.LOCAL_DIR + "黄冈视频/b.mp4");
        MainActivity main = startApp();
        localTab(main);
        device.waitFor("local rows", 10000, () -> names(main).size() == 2);
        // Only membership of the two absolute paths is checked here, not their order.
        List<String> paths = ((LocalVideoListAdapter) localList(main).getAdapter()).getFilePathList();
        assertEquals(2, paths.size());
        assertTrue(paths.contains(a.getAbsolutePath()) && paths.contains(b.getAbsolutePath()));

        // The intent for row 1 must carry the whole path list and the tapped index.
        Intent play = tap(main, 1);
        assertEquals("dream.dreamplayer.MEDIAPLAYER", play.getAction());
        assertEquals(paths, play.getStringArrayListExtra("medialist"));
        assertEquals(1, play.getIntExtra("index", -1));

        // From here Robolectric resolves each started intent. No activity is registered for the
        // player action, so it fails and the app must fall back to the explicit component added on
        // the next lines.
        shadowOf(app).checkActivities(true);
        ComponentName fallback = new ComponentName("com.dralatro.mediaplayer", "com.dralatro.movie.MovieActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(fallback);
        play = tap(main, 0);
        assertEquals(fallback, play.getComponent());
        assertEquals(paths, play.getStringArrayListExtra("medialist"));
        assertEquals(0, play.getIntExtra("index", -1));

        // With the fallback removed as well, neither intent resolves. Nothing new reaches
        // device.external and the failure toast is shown instead.
        shadowOf(app.getPackageManager()).removeActivity(fallback);
        int sent = device.external.size();
        tap(main, 0);
        assertEquals(sent, device.external.size());
        assertEquals(app.getString(R.string.start_video_play_fail), ShadowToast.getTextOfLatestToast());
    }

    /** J3: the local list is read again when a download finishes and when our storage is mounted. */
    @Test
    public void localListReloadsOnADownloadOrAMount() throws Exception {
        MainActivity main = startApp();
        // Row 0 of the online list is taken before switching tabs; the local list starts empty
        // because no files were written.
        OnLineVideoListBean row = (OnLineVideoListBean) onlineList().getAdapter().getItem(0);
        localTab(main);
        assertEquals(0, names(main).size());

        // The finished download lands in the local folder, and the list must pick it up within
        // 20000 ms without another tab switch.
        DownloadUtils.addDownload(row, server.base());
        device.waitFor("downloaded file listed", 20000, () -> names(main).contains(row.getFileName()));

        file(Configuration.LOCAL_DIR + "黄冈视频/x.mp4");
        // A mount of a path outside LOCAL_DIR must not reload the list: x.mp4 is on disk, yet the
        // count stays at the one downloaded file.
        mount("/mnt/usbhost");
        assertEquals(1, names(main).size());
        mount(Configuration.LOCAL_DIR);
        device.waitFor("x.mp4 listed", 10000, () -> names(main).contains("x.mp4"));
    }

    /** J3: a download that finishes as the lists go away is dropped, not a crash. */
    @Test
    public void downloadFinishedAsTheListsGoIsDropped() throws Exception {
        startApp();
        // Reads DownloadPool's registered listeners by reflection and keeps those whose class is
        // nested in BaseVideoListFragment; exactly two are expected.
        Field f = DownloadPool.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<SimpleDownloadListener> lists = new ArrayList<>();
        for (Object l : (List<?>) f.get(DownloadPool.getInstance())) {
            if (l.getClass().getEnclosingClass() == BaseVideoListFragment.class) {
                lists.add((SimpleDownloadListener) l);
            }
        }
        assertEquals(2, lists.size());
        String dir = Configuration.LOCAL_DIR + "黄冈视频";
        // The first listener's finish is raised on a thread other than main.
        Thread t = new Thread(() -> lists.get(0).onTaskFinish("u", dir, "a.mp4", null, null, null));
        t.start();
        t.join(); // its post waits for the main looper
        // Destroying the activity before idling the looper makes the queued post run after the
        // lists are gone. The second listener is then called directly. The test only needs neither
        // call to throw.
        device.controller(MainActivity.class).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        lists.get(1).onTaskFinish("u", dir, "a.mp4", null, null, null);
    }

    /**
     * Clicks the second child of videoIndicator, the local tab, and settles so the page switch
     * completes before rows are read.
     */
    private void localTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.videoIndicator)).getChildAt(1).performClick();
        device.settle();
    }

    /**
     * Broadcasts ACTION_MEDIA_MOUNTED with the path as a file: URI, then settles so the app's
     * handling runs before the list is checked.
     */
    private void mount(String path) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
        device.settle();
    }

    private Intent tap(MainActivity main, int position) {
        // Advancing the main looper by 200 ms lets delayed work due in that span run before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int sent = device.external.size();
        localList(main).performItemClick(null, position, position);
        device.settle();
        // Returns the first intent added by this click, or null when none was sent, as in the
        // toast case.
        return device.external.size() > sent ? device.external.get(sent) : null;
    }

    /**
     * Creates the parent folders and a one-byte file at path and returns it; Files.write
     * overwrites an existing file.
     */
    static File file(String path) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        return f;
    }

    /**
     * Maps the adapter's absolute paths to their last name element, keeping adapter order, for
     * comparison with expected names.
     */
    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (String p : ((LocalVideoListAdapter) localList(main).getAdapter()).getFilePathList()) {
            names.add(new File(p).getName());
        }
        return names;
    }

    /**
     * Scans the pager's current children for the page whose android.R.id.list has a
     * LocalVideoListAdapter; returns null when that page is not among them.
     */
    static ListView localList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(android.R.id.list);
            if (list.getAdapter() instanceof LocalVideoListAdapter) {
                return list;
            }
        }
        return null;
    }
}
