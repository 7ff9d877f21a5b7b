/*
 * The start of the app on this machine: the stand-in servers on 127.0.0.1, the launcher intent on the stand-in
 * device, the first start installing the catalogue; then prints what the screen shows and writes a screenshot
 * (target/start.png, or the file named by -Dscreenshot=...). Run with: mvn -q test -Dtest=AppLauncher
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Device device = new Device();
        device.launch(launch);
        device.waitFor("catalogue rows", 30000, () -> {
            AbsListView list = device.top().findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        device.settle();
        Activity top = device.top();
        System.out.println(Screen.describe(top));
        File png = new File(System.getProperty("screenshot", "target/start.png"));
        Screen.capture(top, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
