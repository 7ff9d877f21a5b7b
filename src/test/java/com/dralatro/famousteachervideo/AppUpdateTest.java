/*
 * Tests the app update against the HTTP server that AppTestCase starts. putApk places an APK and
 * its detail text under the server root. Either startApp or an explicit check then brings up the
 * offer dialog. assertInstalled waits for the install intent the device records and compares the
 * named file byte for byte with the served APK. Other tests drive the check classes and
 * DownloadRunnable directly, collecting their reports in a Heard list so that a whole sequence is
 * compared in one assertEquals. Work runs on other threads, so each wait goes through
 * device.waitFor with a 30 s limit.
 */
package com.dralatro.famousteachervideo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.checkdb.CheckData;
import com.dralatro.lee.AppUpdate.ApUpdateFactory;
import com.dralatro.lee.AppUpdate.BaseCheck;
import com.dralatro.lee.AppUpdate.CheckImpl;
import com.dralatro.lee.AppUpdate.ReCheckUpdate;
import com.dralatro.lee.download.DownloadBean;
import com.dralatro.lee.download.DownloadRunnable;
import com.dralatro.lee.download.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import static com.dralatro.lee.AppUpdate.R.id.rb_app_update_negative_btn;
import static com.dralatro.lee.AppUpdate.R.id.rb_app_update_positive_btn;
import static com.dralatro.lee.AppUpdate.R.id.rb_app_update_updata_detail;
import static com.dralatro.lee.AppUpdate.R.id.rb_app_update_updating_version_name;
import static com.dralatro.lee.AppUpdate.R.id.rb_app_update_version_name;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J11: the app update, and the rules it rests on. */
public class AppUpdateTest extends AppTestCase {
    /**
     * Written next to each APK as its .txt file, and expected back unchanged as the dialog's
     * update detail.
     */
    static final String DETAIL = "修复了播放问题";

    /** J11: the start with data.db ready offers the update; "update" downloads it with progress and installs it. */
    @Test
    public void theStartOffersAnUpdateThatIsDownloadedAndInstalled() throws Exception {
        // The version code 244 goes into the served file name, and the dialog's version label is
        // expected to show that same number.
        File apk = putApk(244);
        MainActivity main = startApp();
        // The first run is finished and the device settled before a second start, and only that
        // second start is awaited for the offer.
        main.finish();
        device.settle();
        startApp();

        // A null before accepts any dialog that is showing.
        Dialog tip = awaitDialog(null);
        assertEquals("版本：244", text(tip, rb_app_update_version_name));
        assertEquals(DETAIL, text(tip, rb_app_update_updata_detail));
        // Set before the click that starts the download, so a slowed transfer keeps the progress
        // dialog up while awaitDialog looks for it.
        server.chunkDelayMs = 40;
        tip.findViewById(rb_app_update_positive_btn).performClick();
        // Passing tip skips the offer dialog, which stays the latest dialog until a new one shows.
        Dialog progress = awaitDialog(tip);
        assertEquals("版本：244", text(progress, rb_app_update_updating_version_name));
        assertInstalled(apk);
        // Once the install is requested, the progress dialog must be closed.
        assertFalse(progress.isShowing());
    }

    /** "next" closes the offer; an enforced update's "exit" ends the app. */
    @Test
    public void nextClosesTheOfferAndAnEnforcedExitEndsTheApp() throws Exception {
        File apk = putApk(244);
        MainActivity main = startApp();
        // The check is started by hand on the running activity, so its offer is not tied to a new
        // start.
        new ApUpdateFactory().createDefaultCheck().startCheck(main);
        Dialog tip = awaitDialog(null);
        assertEquals("下次再说", text(tip, rb_app_update_negative_btn));
        tip.findViewById(rb_app_update_negative_btn).performClick();
        assertFalse(tip.isShowing());
        // On a normal offer the negative button only closes the dialog, and the activity keeps
        // running.
        assertFalse(main.isFinishing());

        // A file with the .enforce suffix beside the served APK makes the next offer an enforced
        // one. Its negative button is expected to carry a different label and to finish the
        // activity.
        new File(apk.getPath() + ".enforce").createNewFile();
        new ApUpdateFactory().createDefaultCheck().startCheck(main);
        // tip is closed but may still be the latest dialog, so it is passed in to be skipped.
        Dialog enforced = awaitDialog(tip);
        assertEquals("退出", text(enforced, rb_app_update_negative_btn));
        enforced.findViewById(rb_app_update_negative_btn).performClick();
        assertTrue(main.isFinishing());
    }

    /** An APK already downloaded with the right md5 is installed as it is. */
    @Test
    public void anApkAlreadyThereIsInstalledWithoutDownload() throws Exception {
        File apk = putApk(244);
        // Same name as the served APK, under the app's ApUpdate folder in external storage, where
        // the check is expected to look first.
        File local = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/ApUpdate/" + apk.getName());
        local.getParentFile().mkdirs();
        Files.copy(apk.toPath(), local.toPath());
        // A fixed timestamp, checked again below: a download that rewrote the file would change
        // it.
        local.setLastModified(1000000000L);
        MainActivity main = startApp();
        new ApUpdateFactory().createDefaultCheck().startCheck(main);
        Dialog tip = awaitDialog(null);
        tip.findViewById(rb_app_update_positive_btn).performClick();
        assertInstalled(local);
        assertEquals(1000000000L, local.lastModified());
        // No progress dialog followed the click, so the offer is still the latest dialog.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    /** No newer version and an unreachable server end the check without a word. */
    @Test
    public void noUpdateAndNetworkErrorsEndQuietly() throws Exception {
        putApk(243);
        MainActivity main = startApp();
        // With only version 243 served, the check is expected to end in CHECK_ERROR. It must do
        // the same once the server is stopped, with no dialog and no install request.
        awaitCheckError(main);
        server.stop();
        awaitCheckError(main);
        assertNull(ShadowDialog.getLatestDialog());
        // device.external collects the intents sent out of the app, so an empty list means no
        // install was asked for.
        assertTrue(device.external.isEmpty());
        assertFalse(main.isFinishing());
    }

    /** The background variant: after the offer DownloadService downloads without dialogs and installs. */
    @Test
    public void theBackgroundVariantDownloadsInDownloadService() throws Exception {
        File apk = putApk(244);
        MainActivity main = startApp();
        new ApUpdateFactory().createUpdateBackgroundCheck().startCheck(main);
        Dialog tip = awaitDialog(null);
        tip.findViewById(rb_app_update_positive_btn).performClick();
        assertInstalled(apk);
        // The background variant shows no progress dialog, so the offer is still the latest
        // dialog.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    /** Both update checks: null body and bad JSON → 4, no update → the server's code, an update without file →
     * nothing, a local file with the md5 → fileExist, one without → needUpdate. */
    @Test
    public void updateChecksReportByTheAnswer() throws Exception {
        File dir = app.getCacheDir();
        // The local copy holds bytes 1, 2, 3, so only the answer carrying their md5 may report
        // fileExist. That requires the url below, query included, to be matched to p-2.apk.
        Files.write(new File(dir, "p-2.apk").toPath(), new byte[]{1, 2, 3});
        String update = "{\"updateflag\":true,\"file\":\"http://h/apk/p-2.apk?a=1\",\"md5\":\"";
        // There are six answers but only five reports. The null and malformed answers each give
        // onError 4. The false flag gives its errorcode 2. The update without a file gives
        // nothing. The matching md5 gives fileExist, and "00" gives needUpdate.
        String[] answers = {null, "{updateflag", "{\"updateflag\":false,\"errorcode\":2}",
                "{\"updateflag\":true,\"md5\":\"00\"}", update + md5(new byte[]{1, 2, 3}) + "\"}", update + "00\"}"};
        // Both check classes get the same arguments and must report exactly the same sequence.
        for (BaseCheck check : new BaseCheck[]{new CheckData("", dir.getPath()), new ReCheckUpdate("", dir.getPath())}) {
            Heard heard = new Heard();
            check.setOnCheckListener(heard);
            for (String answer : answers) {
                check.doCheck(answer);
            }
            // Heard is a List, so it equals an Arrays.asList that holds the same entries in the
            // same order.
            assertEquals(Arrays.asList("onError 4", "onError 4", "onError 2", "fileExist", "needUpdate"), heard);
        }
    }

    /** DownloadRunnable resumes a .temp partial file from its end (the bytes there stay); a file whose md5
     * differs from the given one ends in error 600 without a final file; a partial file whose end differs from
     * the server's is downloaded again from the start. */
    @Test
    public void aDownloadResumesItsPartialFileAndChecksTheMd5() throws Exception {
        byte[] served = bytes(100000, 7);
        File file = new File(server.root(), "files/f.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), served);
        byte[] expected = served.clone();
        // Byte 5 lies inside the 50000-byte partial file. Only a resume that keeps those bytes and
        // fetches from offset 50000 yields expected, whose md5 the bean requires.
        expected[5] ^= 1;
        File dir = new File(app.getCacheDir(), "dl");
        dir.mkdirs();
        Files.write(new File(dir, "f.bin.temp").toPath(), Arrays.copyOf(expected, 50000));
        DownloadBean bean = new DownloadBean(server.base() + "files/f.bin", dir.getPath(), md5(expected), true);

        assertEquals("onSuccess f.bin", download(bean));
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "f.bin").toPath()));
        // The second run is expected to fetch the file as served. Its md5 differs from the one
        // given, so it ends in 600 and leaves no f.bin.
        assertEquals("onError 600", download(bean));
        assertFalse(new File(dir, "f.bin").exists());

        byte[] stale = Arrays.copyOf(served, 50000);
        // Byte 49998 is near the end of the partial file. Since that end disagrees with the
        // server's copy, the whole file must be fetched again, which gives served.
        stale[49998] ^= 1;
        Files.write(new File(dir, "f.bin.temp").toPath(), stale);
        assertEquals("onSuccess f.bin", download(new DownloadBean(bean.getUrl(), dir.getPath(), md5(served), true)));
        assertArrayEquals(served, Files.readAllBytes(new File(dir, "f.bin").toPath()));
    }

    /** A download the server refuses once succeeds on the retry; a DownloadService hears its user data with the file. */
    @Test
    public void aRefusedDownloadIsRetriedAndTheServiceHearsItsUserData() throws Exception {
        final byte[] body = bytes(5000, 3);
        final int[] calls = {0};
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flaky.createContext("/", ex -> {
            // The first request gets 503 and every later one gets 200. The counter lives in an
            // array so the lambda can change it.
            ex.sendResponseHeaders(calls[0]++ == 0 ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        flaky.start();
        String dir = new File(app.getCacheDir(), "dl").getPath();
        String url = "http://127.0.0.1:" + flaky.getAddress().getPort() + "/r.bin";
        // Success here despite the first 503 shows that the download was retried.
        assertEquals("onSuccess r.bin", download(new DownloadBean(url, dir, md5(body), true)));

        final Told told = Robolectric.setupService(Told.class);
        // Passes "tag" as user data, which downloadSuccess is expected to receive together with
        // the file r.bin.
        told.fetch(new DownloadBean(url, dir, md5(body), true));
        device.waitFor("user data", 30000, () -> told.heard != null);
        assertEquals("tag r.bin", told.heard);
        flaky.stop(0);
    }

    public static class Told extends DownloadService {
        /**
         * Volatile because the download thread writes it while waitFor reads it on the test
         * thread.
         */
        volatile String heard;

        void fetch(DownloadBean bean) {
            handleActionDownload(bean, "tag");
        }

        @Override
        public void downloadSuccess(String userData, File file) {
            heard = userData + " " + file.getName();
        }
    }

    /**
     * Runs the download on its own thread and returns the first report. onStart and onProgress
     * record nothing, so that first entry is the outcome.
     */
    private String download(DownloadBean bean) {
        final Heard heard = new Heard();
        DownloadRunnable runnable = new DownloadRunnable(bean);
        runnable.setOnDownloadStateChanged(heard);
        new Thread(runnable).start();
        device.waitFor("download end", 30000, () -> !heard.isEmpty());
        return heard.get(0);
    }

    /** What a check or a download reports. */
    static class Heard extends ArrayList<String> implements BaseCheck.CheckListener, DownloadRunnable.DownloadStateChanged {
        public void needUpdate(Object obj) {
            add("needUpdate");
        }

        public void fileExist(Object obj) {
            add("fileExist");
        }

        public void onError(int error) {
            add("onError " + error);
        }

        /**
         * Records nothing, so that only outcomes reach the list.
         */
        public void onStart() {
        }

        public void onSuccess(File file) {
            add("onSuccess " + file.getName());
        }

        public void onProgress(int progress) {
        }
    }

    static byte[] bytes(int length, int step) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast keeps the low 8 bits, so the content is fixed and repeatable. For example,
            // bytes(4, 3) gives 0, 3, 6, 9.
            bytes[i] = (byte) (i * step);
        }
        return bytes;
    }

    static String md5(byte[] bytes) throws Exception {
        // BigInteger(1, ...) reads the digest as a positive number, and %032x restores the leading
        // zeros that the number drops. A digest starting with byte 0x0a therefore still begins
        // with "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private File putApk(int versionCode) throws Exception {
        // The served name is <package>-<versionCode>.apk under apk/, with its detail text in a
        // file of the same name plus .txt.
        File apk = new File(server.root(), "apk/" + app.getPackageName() + "-" + versionCode + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), bytes(200000, 31));
        Files.write(new File(apk.getPath() + ".txt").toPath(), DETAIL.getBytes(StandardCharsets.UTF_8));
        return apk;
    }

    private void awaitCheckError(MainActivity main) {
        final int[] result = {0};
        CheckImpl check = new ApUpdateFactory().createDefaultCheck();
        // The listener keeps the last type reported. After the wait, settle lets pending work run
        // before the caller's assertions.
        check.setOnCheckListener(type -> result[0] = type);
        check.startCheck(main);
        device.waitFor("check error", 30000, () -> result[0] == CheckImpl.CHECK_ERROR);
        device.settle();
    }

    /** Waits for a shown dialog other than before. */
    private Dialog awaitDialog(final Dialog before) {
        // The latest dialog must be a different one from before and must be showing, so an older
        // or closed dialog does not count.
        device.waitFor("dialog", 30000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The install request names a file with the APK's content. */
    private void assertInstalled(File apk) throws Exception {
        device.waitFor("install", 30000, () -> !device.external.isEmpty());
        Intent install = device.external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path is read as a local file and must hold exactly the APK's bytes.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
