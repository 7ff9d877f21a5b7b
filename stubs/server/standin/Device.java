/*
 * Stand-in for the device's part that Robolectric leaves out: it starts the activities and services that the app
 * asks for (an Intent that no activity of the app handles belongs to another app and is only recorded), delivers
 * new Intents to a running activity as its launch mode and flags ask, ends what finishes, runs the main looper in
 * step with real time, and tells MediaPlayer about the local files it may play. Like a process start, a new Device
 * creates the app's content providers (Robolectric creates them only when first used).
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    static final int REUSE_FLAGS = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    private final Application app = RuntimeEnvironment.getApplication();
    /** Running activities, the top one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, Service> services = new LinkedHashMap<>();
    private final Map<Class<?>, Integer> lastStartId = new LinkedHashMap<>();
    /** Intents for other apps (players, the package installer), in the order the app sent them. */
    public final List<Intent> external = new ArrayList<>();

    public Device() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (int i = 0; info.providers != null && i < info.providers.length; i++) {
                Robolectric.buildContentProvider(load(info.providers[i].name, ContentProvider.class)).create(info.providers[i]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity launch(Intent intent) {
        startActivity(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        ActivityController<? extends Activity> c = controller(cls);
        return c == null ? null : (T) c.get();
    }

    public ActivityController<? extends Activity> controller(Class<?> cls) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == cls && !c.get().isFinishing()) {
                return c;
            }
        }
        return null;
    }

    /** Lets MediaPlayer play the local file at path. */
    public static void addMedia(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the device until nothing was asked of it for a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < deadline) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Runs the device until condition holds; fails after timeoutMs. */
    public void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                step();
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One step of about 10 ms: the main looper's due work, then whatever the app asked for. */
    boolean step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        boolean work = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(next);
            work = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
            work = true;
        }
        return endFinished() | work;
    }

    private void startActivity(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls = load(info.activityInfo.name, Activity.class);
        ActivityController<? extends Activity> running = controller(cls);
        // Unlike Android, a running instance is reused even when it is not on top. There, a
        // singleTop activity or FLAG_ACTIVITY_SINGLE_TOP alone would get a new instance, and
        // FLAG_ACTIVITY_CLEAR_TOP would finish the activities above it; here those stay on the
        // stack below it.
        boolean reuse = running != null && (info.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & REUSE_FLAGS) != 0);
        if (reuse && running == stack.get(stack.size() - 1)) {
            running.pause().newIntent(intent).resume();
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        if (reuse) {
            stack.remove(running);
            stack.add(running);
            running.newIntent(intent).restart().resume();
        } else {
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            external.add(intent);
            return;
        }
        Class<? extends Service> cls = load(info.serviceInfo.name, Service.class);
        int startId = lastStartId.containsKey(cls) ? lastStartId.get(cls) + 1 : 1;
        lastStartId.put(cls, startId);
        Service s = services.get(cls);
        if (s == null) {
            s = IntentService.class.isAssignableFrom(cls) ? (Service) Robolectric.buildIntentService((Class) cls, intent).create().get()
                    : Robolectric.buildService(cls, intent).create().get();
            services.put(cls, s);
        }
        s.onStartCommand(intent, 0, startId);
    }

    /** Destroys finished activities (the one below the top comes back) and services that stopped themselves. */
    private boolean endFinished() {
        boolean work = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                work = true;
            }
        }
        for (Map.Entry<Class<?>, Service> e : new ArrayList<>(services.entrySet())) {
            Service s = e.getValue();
            if (shadowOf(s).isStoppedBySelf() && shadowOf(s).getStopSelfId() == lastStartId.get(e.getKey())) {
                services.remove(e.getKey());
                s.onDestroy();
                work = true;
            }
        }
        return work;
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
