/*
 * Sets up the stand-in servers for a run of the app on this machine: a server root holding the catalogue's videos
 * (a file and an HLS playlist for each row of the bundled catalogue), the server started on 127.0.0.1, and the
 * app's three server settings pointed at it.
 */
package standin;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.play.UrlFetcher;
import com.dralatro.lee.AppUpdate.ReCheckUpdate;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class StandIn {
    /** Size of each stand-in video file. */
    public static final int VIDEO_BYTES = 256 * 1024;
    /** Length of each stand-in video stream, in ms (two playlist segments). */
    public static final int VIDEO_MS = 8000;

    public static StandInServer start() throws IOException {
        File root = Files.createTempDirectory("standin").toFile();
        holdCatalogueVideos(root);
        StandInServer server = new StandInServer(root).start();
        AppHelper.BASE_NET_ADDR = server.base() + "updateData.php";
        ReCheckUpdate.BASE_URL = server.base() + "update.php";
        UrlFetcher.BASE_URL = server.base() + "msvideos";
        return server;
    }

    /** Writes videos/<code>/<name>.mp4 and .m3u8 for every row of the bundled catalogue. */
    static void holdCatalogueVideos(File root) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File db = File.createTempFile("catalogue", ".db");
        try (InputStream in = app.getAssets().open("mydata")) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        byte[] video = new byte[VIDEO_BYTES];
        Arrays.fill(video, (byte) 7);
        try (Cursor c = database.rawQuery("select vResPath, fileName from data", null)) {
            while (c.moveToNext()) {
                File file = new File(new File(root, c.getString(0)), c.getString(1));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), video);
                String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
                // Both segments name the same file of 7-bytes, not media a real HLS player could
                // decode. VIDEO_MS counts the two 4-second entries.
                Files.write(new File(file.getParentFile(), name + ".m3u8").toPath(), ("#EXTM3U\n#EXT-X-TARGETDURATION:4\n"
                        + "#EXTINF:4.0,\n" + file.getName() + "\n#EXTINF:4.0,\n" + file.getName() + "\n#EXT-X-ENDLIST\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            database.close();
            db.delete();
        }
    }
}
