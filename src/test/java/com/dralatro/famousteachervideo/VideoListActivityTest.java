/*
 * Checks, against real files made under the app's files folder, what VideoListActivity lists for
 * the searchpath extra it is opened with, the result line it shows, the intent its taps send to
 * the external player, and how it reacts to media broadcasts. Each test builds a folder tree with
 * LocalVideosTest.file, opens the screen with open(), then waits until result() begins with the
 * end-of-search text before it reads rows(). tap() settles the device after each click, so the
 * recorded external intents and toasts can be checked straight after it.
 */
package com.dralatro.famousteachervideo;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.famousteachervideo.activity.VideoListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dralatro.famousteachervideo.LocalVideosTest.file;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoListActivityTest extends AppTestCase {

    /** J12: the video files under the search path are listed and counted; a tap opens the external player. */
    @Test
    public void findsVideoFilesAndPlaysTheTappedOne() throws Exception {
        // notes.txt is not a video type, so three of the four files are expected; b.AVI shows that
        // the extension match ignores case, and sub/deeper shows that the search goes into nested
        // folders.
        File root = new File(app.getFilesDir(), "movies");
        file(root + "/a.mp4");
        file(root + "/notes.txt");
        file(root + "/sub/b.AVI");
        file(root + "/sub/deeper/c.mkv");
        VideoListActivity list = open(root);
        device.waitFor("search result", 10000, () -> result(list).startsWith("文件检索结束"));
        assertEquals("文件检索结束，共找到 3 个相关类型文件", result(list));
        assertEquals(Arrays.asList("a.mp4", "b.AVI", "c.mkv"), rows(list));

        // a tap right after the screen comes back is ignored for 100 ms
        device.controller(VideoListActivity.class).pause().resume();
        tap(list, 1);
        assertEquals(0, device.external.size());
        // After settle() the second tap on the same row is expected to start the player.
        device.settle();
        tap(list, 1);
        // The player gets the whole found list plus the tapped index. Row 1 is sub/b.AVI, so index
        // is 1 and medialist[1] is that file's absolute path.
        Intent play = device.external.get(0);
        assertEquals("dream.dreamplayer.MEDIAPLAYER", play.getAction());
        List<String> paths = play.getStringArrayListExtra("medialist");
        assertEquals(3, paths.size());
        assertEquals(new File(root, "sub/b.AVI").getAbsolutePath(), paths.get(1));
        assertEquals(1, play.getIntExtra("index", -1));
    }

    /** Nothing found shows "未搜索到文件"; no player installed shows the tip. */
    @Test
    public void nothingFoundAndNoPlayer() throws Exception {
        // readme.txt makes the folder exist with no video in it, so the count is 0 and the hint is
        // shown.
        File empty = new File(app.getFilesDir(), "empty");
        file(empty + "/readme.txt");
        VideoListActivity list = open(empty);
        device.waitFor("search result", 10000, () -> result(list).startsWith("文件检索结束"));
        assertEquals("文件检索结束，共找到 0 个相关类型文件", result(list));
        assertEquals("未搜索到文件\n", ((TextView) list.findViewById(R.id.hint)).getText().toString());

        file(empty + "/x.mp4");
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. The player start therefore fails, the activity shows its tip
        // toast and no external intent is recorded.
        shadowOf(app).checkActivities(true);
        // A finished media scan of the folder makes the screen search again, which finds the newly
        // made x.mp4.
        list.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(empty)));
        device.waitFor("one file", 10000, () -> result(list).contains("共找到 1 个"));
        tap(list, 0);
        assertEquals(0, device.external.size());
        assertEquals("启动视频播放器失败，请确认是否安装", ShadowToast.getTextOfLatestToast());
    }

    /** Unmounting a card trims its files, not those of a card whose name begins the same, from the list; mounting it searches again. */
    @Test
    public void mountEventsRefreshTheList() throws Exception {
        // card and card2 share a name prefix. Unmounting card must drop only its two files while
        // card2/d.mp4 stays, so the match has to be on the whole folder, not on leading text.
        File root = new File(app.getFilesDir(), "storage");
        file(root + "/inner/a.mp4");
        file(root + "/card/b.mp4");
        file(root + "/card/c.rmvb");
        file(root + "/card2/d.mp4");
        VideoListActivity list = open(root);
        device.waitFor("search result", 10000, () -> result(list).contains("共找到 4 个"));

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(new File(root, "card"))));
        device.settle();
        // After the unmount only d.mp4 and a.mp4 stay listed, in this order, and the result line
        // now shows the count of 2.
        assertEquals(Arrays.asList("d.mp4", "a.mp4"), rows(list));
        assertEquals("文件检索结束，共找到 2 个相关类型文件", result(list));

        // Mounting the same card starts a new search, which brings back all four files.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(root, "card"))));
        device.waitFor("search again", 10000, () -> result(list).contains("共找到 4 个"));
        assertEquals(4, rows(list).size());
    }

    private VideoListActivity open(File path) {
        Intent intent = new Intent(app, VideoListActivity.class).putExtra("searchpath", path.getAbsolutePath());
        return (VideoListActivity) device.launch(intent);
    }

    private void tap(VideoListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.filePath);
        // The list's item click handler gets the position, so a null view is enough; the id passed
        // is the position as well.
        list.performItemClick(null, position, position);
        device.settle();
    }

    private static String result(VideoListActivity activity) {
        return ((TextView) activity.findViewById(R.id.searchResult)).getText().toString();
    }

    private static List<String> rows(VideoListActivity activity) {
        ListView list = activity.findViewById(R.id.filePath);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows hold File objects, so the tests compare only their names.
            names.add(((File) list.getItemAtPosition(i)).getName());
        }
        return names;
    }
}
