/*
 * Exercises library classes the app ships with, each through its public calls: two MusicService
 * variants driven by broadcasts, INIHelper and CacheUtils, and the UpdateHelper timer loop. It
 * also covers the padding adapter, PlayNextDialog, CircleView, and DownloadListAdapter over real
 * download records. The music test registers media info with ShadowMediaPlayer first, and send
 * idles the main looper after each broadcast so receivers have run before the asserts. The adapter
 * test needs startApp and a finished download, so it runs the pool against the test server.
 */
package com.dralatro.famousteachervideo;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.activity.VideoListActivity;
import com.dralatro.famousteachervideo.adapter.DownloadListAdapter;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.utils.CacheUtils;
import com.dralatro.famousteachervideo.utils.DownloadUtils;
import com.dralatro.famousteachervideo.view.CircleView;
import com.dralatro.famousteachervideo.view.PlayNextDialog;
import com.zenvivik.app.MusicService;
import com.zenvivik.helper.INIHelper;
import com.zenvivik.helper.UpdateHelper;
import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.util.adapter.BaseAdapterExAdjust;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the library pieces, each driven as a caller would. */
public class LibraryPiecesTest extends AppTestCase {

    /** Both MusicServices play looping music, pause and resume it by broadcast, and start a named activity. */
    @Test
    public void musicServicesPlayPauseResumeAndStartAnActivity() throws Exception {
        // Any resource id serves as the track; only its android.resource uri has to match the
        // registered media info of 5000 ms.
        int track = R.drawable.icon;
        // MediaPlayer.create(context, resId) plays android.resource://<package>/<resId>
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + track),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Both classes are driven with the constants of the com.zenvivik.app one, so both must
        // answer the same actions.
        for (Class<? extends Service> cls : Arrays.asList(MusicService.class, com.zenvivik.util.service.MusicService.class)) {
            ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
            send(new Intent(MusicService.ACTION_MUSIC_START).putExtra(MusicService.KEY_MUSIC, track));
            // The player is read through the private field music.
            Field field = cls.getDeclaredField("music");
            field.setAccessible(true);
            MediaPlayer music = (MediaPlayer) field.get(service.get());
            assertTrue(music.isPlaying());
            assertTrue(music.isLooping());
            send(new Intent(MusicService.ACTION_MUSIC_PAUSE));
            assertFalse(music.isPlaying());
            send(new Intent(MusicService.ACTION_MUSIC_RESUME));
            assertTrue(music.isPlaying());
            // only this app's broadcasts reach it; a track that fails again after its restart stops
            List<Integer> flags = new ArrayList<>();
            // Gathers the export flag of each receiver that listens for ACTION_PRESTART; exactly
            // one, not exported, is expected.
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                if (w.intentFilter.hasAction(MusicService.ACTION_PRESTART)) {
                    flags.add(w.flags & Context.RECEIVER_NOT_EXPORTED);
                }
            }
            assertEquals(Arrays.asList(Context.RECEIVER_NOT_EXPORTED), flags);
            // The first error makes the service replace its player with a new one that plays; a
            // second error on that one leaves the field null.
            shadowOf(music).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            MediaPlayer again = (MediaPlayer) field.get(service.get());
            assertTrue(again != music && again.isPlaying());
            shadowOf(again).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertNull(field.get(service.get()));

            // The prestart broadcast names a package and a class, and the service starts that
            // activity.
            send(new Intent(MusicService.ACTION_PRESTART).putExtra(MusicService.KEY_PRESTART_PACKAGE, app.getPackageName())
                    .putExtra(MusicService.KEY_PRESTART_CLASS, VideoListActivity.class.getName()));
            assertEquals(VideoListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // After destroy, a start broadcast must not create a player.
            service.destroy();
            send(new Intent(MusicService.ACTION_MUSIC_START).putExtra(MusicService.KEY_MUSIC, track));
            assertNull(field.get(service.get()));
        }
    }

    /** INIHelper keeps its keys in the file; CacheUtils gives the external cache dir. */
    @Test
    public void iniHelperKeepsKeysInItsFile() throws Exception {
        String path = new File(app.getFilesDir(), "settings.ini").getPath();
        // A new INIHelper on the same path reads the saved keys back, non-ASCII values included,
        // and an absent key gives null.
        INIHelper ini = new INIHelper(path);
        ini.setKey("volume", "7");
        ini.setKey("name", "张三");
        ini.save();
        INIHelper again = new INIHelper(path);
        assertEquals("7", again.getKey("volume"));
        assertEquals("张三", again.getKey("name"));
        assertNull(again.getKey("missing"));
        assertEquals(app.getExternalCacheDir(), CacheUtils.getExternalCacheDir(app));
    }

    /** zenvivik's UpdateHelper calls its listeners every interval until stopped. */
    @Test
    public void updateHelperCallsItsListenersUntilStopped() {
        // A one-element array, so the anonymous listener can change the count.
        final int[] ticks = {0};
        UpdateHelper.setUpdateTime(20);
        // add returns false for an object that is not a listener.
        assertFalse(UpdateHelper.add("no listener"));
        assertTrue(UpdateHelper.add(new UpdateHelper.onUpdateListener() {
            @Override
            public void onUpdate() {
                ticks[0]++;
            }
        }));
        // Started twice; the check below expects exactly one loop thread, found by a stack frame
        // from a nested UpdateHelper class.
        UpdateHelper.start();
        UpdateHelper.start();
        device.waitFor("three updates", 10000, () -> ticks[0] >= 3);
        // a second start replaces the running loop
        device.waitFor("one loop", 2000, () -> Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().startsWith(UpdateHelper.class.getName() + "$"))).count() == 1);
        // The count taken after stop must not grow once the device settles.
        UpdateHelper.stop();
        int stopped = ticks[0];
        device.settle();
        assertEquals(stopped, ticks[0]);
    }

    /** BaseAdapterExAdjust pads its count to a multiple of the adjust size with disabled, empty rows. */
    @Test
    public void adjustedAdapterPadsItsCount() {
        BaseAdapterExAdjust<String> adapter = new BaseAdapterExAdjust<>();
        adapter.setDataSource(Arrays.asList("a", "b", "c", "d", "e"));
        assertEquals(5, adapter.getCount());
        // Pads to the next multiple of 4: 5 items become 8, with rows 5 to 7 disabled and null,
        // while 4 items stay 4.
        adapter.setAdjustSize(4);
        assertEquals(8, adapter.getCount());
        assertEquals("e", adapter.getItem(4));
        assertNull(adapter.getItem(6));
        assertTrue(adapter.isEnabled(4));
        assertFalse(adapter.isEnabled(5));
        adapter.setDataSource(Arrays.asList("a", "b", "c", "d"));
        assertEquals(4, adapter.getCount());
    }

    /** PlayNextDialog shows its label and calls its two listeners; CircleView cycles its frames. */
    @Test
    public void playNextDialogAndCircleView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        PlayNextDialog dialog = new PlayNextDialog.Builder(activity)
                .setOnClickPlay("第二课", () -> heard.add("play"))
                .setOnClickPrev("上一课", () -> heard.add("prev"))
                .createDialog();
        // Clicking prev dismisses the dialog, which is shown again before play; the listeners are
        // heard in click order.
        dialog.show();
        assertEquals("第二课", ((TextView) dialog.findViewById(R.id.class_name_x)).getText().toString());
        dialog.findViewById(R.id.prev_x).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.play_x).performClick();
        assertEquals(Arrays.asList("prev", "play"), heard);

        // count 3 and delayTime 50 give three frames, switched every 50 ms.
        CircleView circle = new CircleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.count, "3").addAttribute(R.attr.delayTime, "50").build());
        activity.setContentView(circle);
        List<Integer> frames = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The first read happens without moving the clock, then each 50 ms step moves one
            // frame, so the fourth read wraps back to loading0001.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 50));
            frames.add(shadowOf(circle.getBackground()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.loading0001, R.drawable.loading0002, R.drawable.loading0003,
                R.drawable.loading0001), frames);
    }

    /** DownloadListAdapter lists the download records: the video's fields, progress only while unfinished,
     * and deletes a record by its delete button. */
    @Test
    public void downloadListAdapterListsTheRecords() {
        MainActivity main = startApp();
        // Waits until the app has saved the test server as its first download address, so the
        // downloads go there.
        device.waitFor("server addresses", 30000, () -> server.base().equals(Configuration.getDownloadAdr(app)[0]));
        final OnLineVideoListBean first = (OnLineVideoListBean) onlineList().getAdapter().getItem(0);
        OnLineVideoListBean second = (OnLineVideoListBean) onlineList().getAdapter().getItem(1);
        DownloadUtils.addDownload(first, Configuration.getDownloadAdr(app));
        // Status 4 is taken as finished; the 200 ms chunk delay set next keeps the second download
        // running while its view is built.
        device.waitFor("first download", 30000, () -> DownloadDbAccess.getInstance().findTask(first.getDownloadUrl()).getStatus() == 4);
        server.chunkDelayMs = 200;
        DownloadUtils.addDownload(second, Configuration.getDownloadAdr(app));

        DownloadListAdapter adapter = new DownloadListAdapter(main);
        // Ordered by _id ascending, so the finished record is row 0 and the running one row 1.
        adapter.setDataSource(DownloadDbAccess.getInstance().findDownload(null, "s._id asc", null, 0, null));
        assertEquals(2, adapter.getCount());
        View done = adapter.getView(0, null, onlineList());
        View running = adapter.getView(1, null, onlineList());
        assertEquals(first.getBookName(), ((TextView) done.findViewById(R.id.name)).getText().toString());
        assertEquals(first.getSource(), ((TextView) done.findViewById(R.id.source)).getText().toString());
        assertEquals(second.getBookName(), ((TextView) running.findViewById(R.id.name)).getText().toString());
        // Progress info is hidden for the finished record and shown for the running one.
        assertEquals(View.GONE, done.findViewById(R.id.progressInfo).getVisibility());
        assertEquals(View.VISIBLE, running.findViewById(R.id.progressInfo).getVisibility());
        // The delete button on the running row must remove that task's record.
        running.findViewById(R.id.download_del).performClick();
        device.waitFor("record deleted", 30000, () -> DownloadDbAccess.getInstance().findTask(second.getDownloadUrl()) == null);
    }

    private void send(Intent intent) {
        // Idling the main looper lets the registered receivers handle the broadcast before the
        // caller checks.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
