/*
 * Checks the catalogue update from end to end against the test server. A zipped SQLite package
 * placed under server.root() is downloaded, unzipped into the cache dir as "mydata" and recorded
 * in the version row, then installed at the following start. Tests read state through the version
 * and video content URIs, and read Robolectric's captured log to see which branch the download
 * service took. makePackage builds a package from the bundled asset, check starts the service's
 * check again, and restart finishes the activity and starts a new one.
 */
package com.dralatro.famousteachervideo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.checkdb.DataDownloadService;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.database.VideoDbBean;
import com.dralatro.famousteachervideo.helper.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10: the catalogue update, and the rules it rests on. */
public class CatalogueUpdateTest extends AppTestCase {
    /**
     * Book 100001 gets this name only in a built package, so seeing it proves the package was
     * installed.
     */
    static final String RENAMED = "更新后的第一课";

    /** J10: a newer package is downloaded, recorded, and installed by the next start. */
    @Test
    public void aNewerCatalogueIsDownloadedAndInstalledOnTheNextStart() throws Exception {
        MainActivity main = startApp();
        // Waits until the configuration holds the server's addresses: the play address is the base
        // plus "msvideos", and the download list holds only the base.
        device.waitFor("server addresses", 30000, () -> (server.base() + "msvideos").equals(Configuration.getPlayAdr(app)));
        assertArrayEquals(new String[]{server.base()}, Configuration.getDownloadAdr(app));
        makePackage(new File(server.root(), "data/data-15.zip"));

        // This start finds version 15 on the server. The checks below show it is only recorded:
        // upload becomes 15, current stays 14, and the book keeps its old name.
        main = restart(main);
        device.waitFor("package recorded", 30000, () -> "15".equals(version().getAsString("upload")));
        File unzipped = new File(app.getCacheDir(), "mydata");
        assertEquals(unzipped.getAbsolutePath(), version().getAsString("savePath"));
        assertTrue(unzipped.isFile());
        assertEquals(14, (int) version().getAsInteger("current"));
        assertFalse(RENAMED.equals(bookName("100001")));

        // The next start installs the recorded package: current becomes 15, the renamed book
        // appears, and there are still 70 rows.
        restart(main);
        device.waitFor("package installed", 30000, () -> version().getAsInteger("current") == 15);
        assertEquals(RENAMED, bookName("100001"));
        assertEquals(70, count());
    }

    /** No update, a package that is no zip, a broken partial download, a server that is down: data.db stays. */
    @Test
    public void noUpdateAndErrorsLeaveTheCatalogue() throws Exception {
        startApp();
        // Waits for the first check's outcome before any package is placed, so later log lines
        // belong to later checks.
        awaitLog("MyDownloadService", "recheck onError0");
        File zip = new File(server.root(), "data/data-15.zip");
        zip.getParentFile().mkdirs();
        // 300 zero bytes are not a zip file, so this package must be rejected.
        Files.write(zip.toPath(), new byte[300]);
        check();
        awaitLog("MyDownloadService", "download fail is not zip file");

        makePackage(zip);
        byte[] good = Files.readAllBytes(zip.toPath());
        // Half of the good package with one byte flipped, left as a partial download; resuming it
        // cannot give the right md5, and the partial file must be deleted.
        byte[] partial = Arrays.copyOf(good, good.length / 2);
        partial[10] ^= 1;
        Files.write(new File(app.getCacheDir(), "data-15.zip.temp").toPath(), partial);
        check();
        awaitLog("DownloadService", "download onError");
        assertFalse("a package with a wrong md5 is not resumed again", new File(app.getCacheDir(), "data-15.zip.temp").exists());

        // With the server stopped, the check must fail without touching the data.
        server.stop();
        check();
        awaitLog("MyDownloadService", "recheck onError4");

        // After all three failures the version row is unchanged: current and upload are 14, and
        // the save path is the bare "mydata".
        assertEquals("14/14/mydata", version().getAsString("current") + "/" + version().getAsString("upload")
                + "/" + version().getAsString("savePath"));
        assertFalse(new File(app.getCacheDir(), "mydata").exists());
        assertEquals(70, count());
    }

    /** A package already in the cache dir with the right md5 is unpacked and recorded without a download. */
    @Test
    public void aMatchingCachedPackageIsUsedWithoutDownload() throws Exception {
        File cached = new File(app.getCacheDir(), "data-15.zip");
        Files.copy(makePackage(new File(server.root(), "data/data-15.zip")).toPath(), cached.toPath());
        // Sets an old timestamp so the test can show the cached file was not rewritten.
        cached.setLastModified(1000000000L);

        startApp();
        device.waitFor("package recorded", 30000, () -> "15".equals(version().getAsString("upload")));
        // An unchanged timestamp shows the cached package was used as it was and not downloaded
        // again.
        assertEquals(1000000000L, cached.lastModified());
        assertTrue(new File(app.getCacheDir(), "mydata").isFile());
    }

    /** needUpdateDB at a start: an empty catalogue or an upload older than the bundled one reinstall the bundled
     * catalogue; a newer download whose file is gone, or that has no path, installs nothing. */
    @Test
    public void theStartReinstallsAnEmptyOrOutdatedCatalogueButNoMissingDownload() throws Exception {
        MainActivity main = startApp();
        // Deleting every video row makes the next start reinstall the bundled catalogue, giving 70
        // rows again.
        app.getContentResolver().delete(VideoDbBean.VIDEO_URI, null, null);
        main = restart(main);
        assertEquals(70, count());

        ContentValues v = new ContentValues();
        // An upload of 13, below the bundled 14, together with a renamed book; the restart must
        // reinstall the bundled data and drop the rename.
        v.put("upload", 13);
        app.getContentResolver().update(VideoDbBean.VERSION_URI, v, null, null);
        ContentValues row = new ContentValues();
        row.put("bookName", RENAMED);
        app.getContentResolver().update(VideoDbBean.VIDEO_URI, row, "bookId = ?", new String[]{"100001"});
        main = restart(main);
        device.waitFor("bundled catalogue", 30000, () -> version().getAsInteger("upload") == 14);
        assertFalse(RENAMED.equals(bookName("100001")));

        // An upload of 15 whose save path names a file that does not exist. The start must leave
        // current at 14 and keep running.
        v.put("upload", 15);
        v.put("savePath", new File(app.getCacheDir(), "mydata").getPath());
        app.getContentResolver().update(VideoDbBean.VERSION_URI, v, null, null);
        main = restart(main);
        device.settle();
        assertEquals("14/15", version().getAsString("current") + "/" + version().getAsString("upload"));
        assertFalse(main.isFinishing());

        // The same newer upload with no save path at all must also install nothing.
        v.putNull("savePath");
        app.getContentResolver().update(VideoDbBean.VERSION_URI, v, null, null);
        main = restart(main);
        assertFalse(main.isFinishing());
    }

    /** The check the app sends once data.db is ready, started again. */
    private void check() {
        // Starts the check directly, with the cache dir as the save dir and the package name as
        // the last argument.
        DataDownloadService.startActionCheckData(app, AppHelper.BASE_NET_ADDR + "?pkg=com.dralatro.videolist&v=243&dv=14",
                app.getCacheDir().getAbsolutePath(), "com.dralatro.videolist");
    }

    private void awaitLog(final String tag, final String msg) {
        device.waitFor(msg, 30000, () -> {
            // Searches all log lines captured under the tag for an exact match of the message.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (msg.equals(item.msg)) {
                    return true;
                }
            }
            return false;
        });
        // Settles after the match so work the service does after logging has finished.
        device.settle();
    }

    private MainActivity restart(MainActivity main) {
        // Finishes and settles first, so the old instance is gone before the new start.
        main.finish();
        device.settle();
        return startApp();
    }

    /** The bundled catalogue as version 15, its first row renamed, zipped as the package's only entry. */
    private File makePackage(File zip) throws Exception {
        // Copies the bundled asset to a temp file so it can be changed without touching the app's
        // own data.
        File db = File.createTempFile("package", ".db");
        try (InputStream in = app.getAssets().open("mydata")) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        d.execSQL("update dataversion set version = ?", new Object[]{15});
        d.execSQL("update data set bookName = ? where bookId = ?", new Object[]{RENAMED, "100001"});
        d.close();
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The one entry is named "mydata", the name the unzipped file has in the cache dir.
            out.putNextEntry(new ZipEntry("mydata"));
            Files.copy(db.toPath(), out);
        }
        db.delete();
        return zip;
    }

    private ContentValues version() {
        try (Cursor c = app.getContentResolver().query(VideoDbBean.VERSION_URI, null, null, null, null)) {
            // Stays empty when the table has no row, so the getters return null; the waits
            // therefore compare from the literal side.
            ContentValues v = new ContentValues();
            if (c.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(c, v);
            }
            return v;
        }
    }

    private String bookName(String bookId) {
        try (Cursor c = app.getContentResolver().query(VideoDbBean.VIDEO_URI, new String[]{"bookName"},
                "bookId = ?", new String[]{bookId}, null)) {
            // Gives null when no row has that bookId.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int count() {
        try (Cursor c = app.getContentResolver().query(VideoDbBean.VIDEO_URI, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }
}
