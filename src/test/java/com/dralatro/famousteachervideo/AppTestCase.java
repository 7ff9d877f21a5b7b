package com.dralatro.famousteachervideo;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.config.Appen;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.helper.PersonalInfo;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.zenvivik.helper.download.DownloadDbAccess;
import com.zenvivik.helper.download.DownloadPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

import standin.Device;
import standin.StandIn;
import standin.StandInServer;

/** The app on the stand-in device, with the stand-in servers; each test starts like a new process. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public abstract class AppTestCase {
    protected Application app;
    protected Device device;
    protected StandInServer server;

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LOCAL_DIR is fixed when the class loads, so it may hold files from an earlier test.
        File[] left = new File(Configuration.LOCAL_DIR).listFiles();
        // Only the directory's contents are removed; the directory itself stays.
        for (int i = 0; left != null && i < left.length; i++) {
            delete(left[i]);
        }
        server = StandIn.start();
        device = new Device();
    }

    /** Robolectric keeps static state from test to test; a new process would start without it. */
    @After
    public void endProcess() throws Exception {
        server.stop();
        // Each class keeps its singleton in a static field named "instance". If one is renamed,
        // getDeclaredField throws and every test fails in teardown.
        for (Class<?> c : new Class<?>[]{SelectedTypeInfo.class, AppHelper.class, PersonalInfo.class,
                DownloadPool.class, DownloadDbAccess.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(Appen.class, "GRADE_MAP", null);
    }

    static void delete(File f) {
        // Children are deleted before their directory, because File.delete does not remove a
        // non-empty directory. listFiles gives null for a plain file.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible reaches private fields, but a static final field still cannot be set this
        // way.
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the app from the launcher and waits for the rows of the online list. */
    protected MainActivity startApp() {
        device.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waits up to 30000 ms for the list to show at least one row.
        device.waitFor("catalogue rows", 30000, () -> onlineList() != null && onlineList().getCount() > 0);
        return device.find(MainActivity.class);
    }

    /** The list of the pager's current page. */
    protected ListView onlineList() {
        // Null when no screen is on top or it has no android.R.id.list view.
        return device.top() == null ? null : (ListView) device.top().findViewById(android.R.id.list);
    }
}
