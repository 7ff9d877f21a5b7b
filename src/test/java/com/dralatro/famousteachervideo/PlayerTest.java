/*
 * Robolectric tests of PlayerActivity opened by tapping rows of MainActivity's online list. tap
 * clicks a row and waits for the player on top, and row reads the expected title from the same
 * list's bean. The tests cover streaming through the video service, playing a downloaded copy,
 * previous and next, error dialogs, and the result returned when the player closes. seek drives
 * the seek bar's listener with a value out of 1000. Every wait polls the device with a time limit.
 */
package com.dralatro.famousteachervideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.activity.PlayerActivity;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.hlsplayer.CompositedVideoView;
import com.zenvivik.helper.download.DownloadPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import standin.Device;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestCase {

    /** J5: a tapped online row streams through the video service; the controller pauses, seeks and closes. */
    @Test
    public void tappedRowStreamsAndTheControllerWorks() {
        startApp();
        PlayerActivity player = tap(0);
        CompositedVideoView video = player.findViewById(R.id.video_view);
        device.waitFor("stream playing", 15000, video::isPlaying);
        assertEquals(StandIn.VIDEO_MS, video.getDuration());
        assertEquals(row(0), text(player, R.id.mediacontroller_file_name));
        // The play list holds all 30 rows of the online list the tapped row came from.
        assertEquals(30, ((ListView) player.findViewById(R.id.playList)).getCount());

        // Play/pause toggles: the first click pauses, the second resumes.
        player.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertTrue(video.isPlaying());
        // Progress 500 of 1000 must put the position at or past half of StandIn.VIDEO_MS.
        seek(player, 500);
        assertTrue(video.getCurrentPosition() >= StandIn.VIDEO_MS / 2);

        // Close finishes with result code 564 and a time_viewed extra that, after the seek, is at
        // least half the duration.
        player.findViewById(R.id.btn_Close).performClick();
        assertTrue(player.isFinishing());
        assertEquals(564, shadowOf(player).getResultCode());
        assertTrue(shadowOf(player).getResultIntent().getIntExtra("time_viewed", 0) >= StandIn.VIDEO_MS / 2);
        device.settle();
        assertTrue(device.top() instanceof MainActivity);
    }

    /** A downloaded copy plays through MediaPlayer, without a download button; at its end the next row streams. */
    @Test
    public void downloadedCopyPlaysLocallyAndCompletionPlaysTheNext() throws IOException {
        startApp();
        OnLineVideoListBean bean = (OnLineVideoListBean) onlineList().getAdapter().getItem(0);
        // The copy goes at LOCAL_DIR/source/fileName of row 0. Device.addMedia gives it a 3000 ms
        // duration, so getDuration tells local playback from the stream.
        File copy = new File(Configuration.LOCAL_DIR + bean.getSource(), bean.getFileName());
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[1024]);
        Device.addMedia(copy.getAbsolutePath(), 3000);

        PlayerActivity player = tap(0);
        CompositedVideoView video = player.findViewById(R.id.video_view);
        device.waitFor("local playing", 10000, video::isPlaying);
        assertEquals(3000, video.getDuration());
        assertEquals(row(0), text(player, R.id.mediacontroller_file_name));
        assertEquals(View.GONE, player.findViewById(R.id.btn_Download).getVisibility());

        // 995 of 1000 is 2985 ms of 3000. Completion then moves to row 1, which has no copy, so it
        // streams and shows the download button.
        seek(player, 995);
        device.waitFor("next row streaming", 15000,
                () -> row(1).equals(text(player, R.id.mediacontroller_file_name)) && video.isPlaying());
        assertEquals(StandIn.VIDEO_MS, video.getDuration());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_Download).getVisibility());
    }

    /** Previous and next wrap around the play list; a row picked in the list plays. */
    @Test
    public void previousAndNextWrapAndTheListPicks() {
        startApp();
        PlayerActivity player = tap(0);
        CompositedVideoView video = player.findViewById(R.id.video_view);
        device.waitFor("first row playing", 15000, video::isPlaying);

        // From row 0, previous goes to row 29, the last of 30; next returns to 0 and then to 1, so
        // both buttons wrap.
        player.findViewById(R.id.btn_pre).performClick();
        awaitPlaying(player, row(29));
        player.findViewById(R.id.btn_next).performClick();
        awaitPlaying(player, row(0));
        player.findViewById(R.id.btn_next).performClick();
        awaitPlaying(player, row(1));

        player.findViewById(R.id.btn_List).performClick();
        ListView list = player.findViewById(R.id.playList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The pick is made with the list shown, and row 5 must then play.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        awaitPlaying(player, row(5));
    }

    /** A service error code or an unplayable stream shows the error dialog; dismissing it ends the player. */
    @Test
    public void serviceOrPlayerErrorShowsTheDialogThatEndsThePlayer() throws IOException {
        startApp();
        OnLineVideoListBean bean = (OnLineVideoListBean) onlineList().getAdapter().getItem(0);
        // Deleting the file behind row 0's download URL on the test server makes the service
        // report an error. The toast shows its message and the dialog the connect failure.
        assertTrue(new File(server.root(), bean.getDownloadUrl()).delete());
        PlayerActivity player = tap(0);
        AlertDialog dialog = awaitErrorDialog();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.video_error_netConnectFail), shadowOf(dialog).getMessage().toString());
        // The neutral button dismisses the dialog and leaves no PlayerActivity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        device.settle();
        assertNull(device.find(PlayerActivity.class));

        // Port 0 gives a free port. Closing the socket at the end of the try leaves nothing
        // listening, so the address the service hands out cannot be played.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        FakeVideoService service = new FakeVideoService().answer(0, "http://127.0.0.1:" + closedPort + "/v.m3u8");
        try {
            player = tap(1);
            dialog = awaitErrorDialog();
            assertEquals(app.getString(R.string.video_error_playNet), shadowOf(dialog).getMessage().toString());
            // Cancelling instead of using the button also ends the player and returns to
            // MainActivity.
            dialog.cancel();
            device.settle();
            assertTrue(player.isDestroyed());
            assertTrue(device.top() instanceof MainActivity);
        } finally {
            service.stop();
        }
    }

    /** Leaving by the back key while the download button's task is still being added: the time viewed comes
     * back, and the task is still confirmed. */
    @Test
    public void backKeyWhileADownloadIsAdded() {
        startApp();
        PlayerActivity player = tap(0);
        CompositedVideoView video = player.findViewById(R.id.video_view);
        device.waitFor("stream playing", 15000, () -> video.isPlaying()
                && player.findViewById(R.id.btn_Download).getVisibility() == View.VISIBLE);
        seek(player, 500);
        // While this monitor is held the task added by the click cannot complete, so the back
        // press and destroy run first. The success toast is awaited only after the lock is
        // released.
        synchronized (DownloadPool.getInstance()) { // holds the download worker
            player.findViewById(R.id.btn_Download).performClick();
            player.onBackPressed();
            // The result intent is already set by the back press, before settling destroys the
            // activity.
            assertTrue(shadowOf(player).getResultIntent().getIntExtra("time_viewed", 0) >= StandIn.VIDEO_MS / 2);
            device.settle();
            assertTrue(player.isDestroyed());
        }
        device.waitFor("added toast", 10000,
                () -> ShadowToast.showedToast(app.getString(R.string.video_add_download_success)));
    }

    /**
     * Clicks a row of the online list with a view from its adapter, then waits up to 10000 ms for
     * a PlayerActivity on top.
     */
    private PlayerActivity tap(int position) {
        ListView list = onlineList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        device.waitFor("player", 10000, () -> device.top() instanceof PlayerActivity);
        return (PlayerActivity) device.top();
    }

    /**
     * Requires isShowing as well, because a dismissed earlier dialog can still be the latest one.
     */
    private AlertDialog awaitErrorDialog() {
        device.waitFor("error dialog", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A row change counts only once the title shows name and the new row is playing.
     */
    private void awaitPlaying(PlayerActivity player, String name) {
        CompositedVideoView video = player.findViewById(R.id.video_view);
        device.waitFor(name + " playing", 15000,
                () -> name.equals(text(player, R.id.mediacontroller_file_name)) && video.isPlaying());
    }

    /** Drags the controller's seek bar to progress (of 1000). */
    private static void seek(PlayerActivity player, int progress) {
        SeekBar bar = player.findViewById(R.id.mediacontroller_seekbar);
        // Calls the listener as a user drag (fromUser true) rather than setting progress, so the
        // player's own seek handling runs.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * findViewById returns the first android.R.id.list in MainActivity's tree; its titles must
     * match the list tap clicks.
     */
    private String row(int position) {
        ListView list = device.find(MainActivity.class).findViewById(android.R.id.list);
        return ((OnLineVideoListBean) list.getAdapter().getItem(position)).getBookName();
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
