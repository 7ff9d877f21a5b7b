/*
 * Robolectric tests of how the app answers the ONLINE_VIDEO action from another app. The intent
 * carries either catalogue ids in id_list or, with from, a file name. The app either opens
 * PlayerActivity or hands a downloaded copy to the external player. awaitPlaying polls until the
 * top activity is a PlayerActivity whose video view is playing. The tests then read the
 * controller's views, the toast and the intents collected in device.external.
 */
package com.dralatro.famousteachervideo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.famousteachervideo.activity.PlayerActivity;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.hlsplayer.CompositedVideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OutsidePlayTest extends AppTestCase {
    /**
     * Action of every intent these tests launch.
     */
    static final String ACTION = "com.dralatro.intent.action.ONLINE_VIDEO";

    /** J8: another app asks for catalogue rows by bookId; a missing database is installed first. */
    @Test
    public void anotherAppPlaysRowsByIdAfterTheDatabaseIsInstalled() {
        // The database file is checked absent first, so its presence after launch shows the app
        // installed it.
        assertFalse(app.getDatabasePath("data.db").exists());
        device.launch(new Intent(ACTION).putExtra("id_list", new String[]{"100002", "100041"}));
        PlayerActivity player = awaitPlaying();
        assertTrue(app.getDatabasePath("data.db").isFile());
        assertEquals("三年级数学 第2讲", text(player, R.id.mediacontroller_file_name));
        assertEquals(2, ((ListView) player.findViewById(R.id.playList)).getCount());

        // In a list built from these ids, next from the shown row gives the no_prev_next toast and
        // leaves the title, unlike the catalogue player in PlayerTest where next wraps.
        player.findViewById(R.id.btn_next).performClick();
        device.settle();
        assertEquals(app.getString(R.string.no_prev_next), ShadowToast.getTextOfLatestToast());
        assertEquals("三年级数学 第2讲", text(player, R.id.mediacontroller_file_name));
    }

    /** A downloaded row goes to the external player, unless the caller asks for online play only. */
    @Test
    public void localCopyGoesToTheExternalPlayerUnlessOnlineOnly() throws IOException {
        // A 1024-byte file is placed where the app looks for the downloaded copy of row 100001,
        // under the 黄冈视频 source folder.
        File copy = new File(Configuration.LOCAL_DIR + "黄冈视频", "hg_001.mp4");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[1024]);

        device.launch(new Intent(ACTION).putExtra("id_list", new String[]{"100001"}));
        device.waitFor("external player", 30000, () -> !device.external.isEmpty());
        Intent external = device.external.get(0);
        assertEquals("dream.dreamplayer.MEDIAPLAYER", external.getAction());
        assertEquals(Collections.singletonList(copy.getAbsolutePath()), external.getStringArrayListExtra("medialist"));
        // After settling no PlayerActivity exists, so the external player took the request instead
        // of the in-app one.
        device.settle();
        assertNull(device.find(PlayerActivity.class));

        // With package_name set to PlayerActivity.MSFDBPackageName, the copy is ignored. The row
        // streams in PlayerActivity without a download button, and device.external gains no second
        // intent.
        device.launch(new Intent(ACTION).putExtra("id_list", new String[]{"100001"})
                .putExtra("package_name", PlayerActivity.MSFDBPackageName));
        PlayerActivity player = awaitPlaying();
        assertEquals(StandIn.VIDEO_MS, ((CompositedVideoView) player.findViewById(R.id.video_view)).getDuration());
        assertEquals(View.GONE, player.findViewById(R.id.btn_Download).getVisibility());
        assertEquals(1, device.external.size());
    }

    /** With "from" the caller names the file; the url is asked for with its from parameter. */
    @Test
    public void fromCallerGetsTheUrlWithItsName() throws Exception {
        // The fake service is set to answer with hd_003's HLS address on the test server; stop in
        // finally releases it even when an assertion fails.
        FakeVideoService service = new FakeVideoService().answer(0, server.base() + "videos/hd/hd_003.m3u8");
        try {
            device.launch(new Intent(ACTION).putExtra("from", "fdb").putExtra("fdb_name", "hd_003.mp4"));
            PlayerActivity player = awaitPlaying();
            assertEquals(StandIn.VIDEO_MS, ((CompositedVideoView) player.findViewById(R.id.video_view)).getDuration());
            // Both service queries must carry from=fdb as one parameter; each query string is
            // split after '?' on '&'.
            assertEquals(2, service.queries.size());
            for (String q : service.queries) {
                assertTrue(q, Arrays.asList(q.substring(q.indexOf('?') + 1).split("&")).contains("from=fdb"));
            }
            // A request for one named file shows no list button, and previous gives the
            // no_prev_next toast.
            assertEquals(View.GONE, player.findViewById(R.id.btn_List).getVisibility());
            player.findViewById(R.id.btn_pre).performClick();
            device.settle();
            assertEquals(app.getString(R.string.no_prev_next), ShadowToast.getTextOfLatestToast());
        } finally {
            service.stop();
        }
    }

    /**
     * Allows 30000 ms because the launch may first install the database or query the service
     * before playback starts.
     */
    private PlayerActivity awaitPlaying() {
        device.waitFor("player playing", 30000, () -> device.top() instanceof PlayerActivity
                && ((CompositedVideoView) device.top().findViewById(R.id.video_view)).isPlaying());
        return (PlayerActivity) device.top();
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
