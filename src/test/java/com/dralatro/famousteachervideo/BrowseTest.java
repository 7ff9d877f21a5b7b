/*
 * Drives the main screen under Robolectric to check how the online video list is browsed. startApp
 * and device launch and settle the app. The tests then press teacher buttons, move spinners and
 * scroll, and wait on the list adapter's count and rows. Helpers read rows through onlineList(),
 * pick spinner entries by their shown text, and call BaseActivity's private filter-list methods by
 * reflection. Other tests exercise PinyinComparator, LoadManager and OnLineVideoListAdapter
 * directly, with no activity involved.
 */
package com.dralatro.famousteachervideo;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Spinner;

import com.dralatro.famousteachervideo.activity.BaseActivity;
import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.activity.PlayerActivity;
import com.dralatro.famousteachervideo.adapter.OnLineVideoListAdapter;
import com.dralatro.famousteachervideo.api.LoadManager;
import com.dralatro.famousteachervideo.bean.GradeBean;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.helper.PinyinComparator;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each device.waitFor names what it waits for, is bounded by a limit and polls a condition, so a
 * load that never arrives fails the test instead of hanging it.
 */
public class BrowseTest extends AppTestCase {

    /** J2: teacher button and spinners narrow the online list, later spinners refill, scrolling adds a page. */
    @Test
    public void teacherSpinnersAndScrollingBrowseTheCatalogue() {
        MainActivity main = startApp();
        device.settle();
        // The first page holds 30 rows. Moving the selection to the last row starts the next load,
        // which adds 10, so the wait is for 40 and not 60.
        assertEquals(30, onlineList().getCount());
        scrollToEnd();
        device.waitFor("second page", 10000, () -> onlineList().getCount() == 40);

        // The button reloads the list and refills the grade spinner, so the wait checks both;
        // waiting on only one could read the other before it has changed.
        main.findViewById(R.id.teacher_hd).performClick();
        device.waitFor("海淀 rows and grades", 10000, () -> "海淀名师".equals(row(0).getSource())
                && items(main, R.id.gradeSpinner).size() == 5);
        assertEquals(12, onlineList().getCount());
        assertEquals(Arrays.asList("全部年级", "三年级", "初一", "初二", "高一"), items(main, R.id.gradeSpinner));

        // Choosing a grade also refills the subject spinner, which here narrows to the all entry
        // plus one subject.
        select(main, R.id.gradeSpinner, "初一");
        device.waitFor("初一 rows and subjects", 10000, () -> onlineList().getCount() == 3
                && items(main, R.id.subjectSpinner).size() == 2);
        // Every one of the three remaining rows must carry the chosen grade.
        for (int i = 0; i < 3; i++) {
            assertEquals("初一", row(i).getGrade());
        }
        assertEquals(Arrays.asList("全部科目", "语文"), items(main, R.id.subjectSpinner));
        // The publisher is chosen on top of the grade, and one row is left, so the filters combine
        // rather than replace each other.
        select(main, R.id.publishSpinner, "江苏教育出版社");
        device.waitFor("one row", 10000, () -> onlineList().getCount() == 1);
        assertEquals("江苏教育出版社", row(0).getPublisher());
    }

    /** The subject spinner is ordered by PinyinComparator; the lists follow source, grade and subject. */
    @Test
    public void filterListsFollowTheSelection() throws Exception {
        MainActivity main = startApp();
        // Six entries means the all entry plus five subjects, so the spinner has finished filling.
        device.waitFor("subjects", 10000, () -> items(main, R.id.subjectSpinner).size() == 6);
        // the database groups subjects by code point: 化学, 数学, 物理, 英语, 语文
        assertEquals(Arrays.asList("全部科目", "语文", "数学", "英语", "物理", "化学"), items(main, R.id.subjectSpinner));

        // call hands the arguments over as a single String[]. The list starts with an entry whose
        // id is 0.
        List<GradeBean> grades = call(main, "getGradeList", "启东名师");
        assertEquals(4, grades.size());
        assertEquals(0, grades.get(0).getGradeId());
        assertEquals(520, grades.get(2).getGradeId());
        assertEquals("初二", grades.get(2).getGradeName());

        assertEquals(Arrays.asList("全部科目", "数学", "英语"), call(main, "getSubjectList", "黄冈视频", "519"));
        // Passing "0" as the grade gives the same six subjects as passing no grade, so "0" leaves
        // the grade unrestricted.
        assertEquals(6, this.<String>call(main, "getSubjectList", "黄冈视频", "0").size());
        assertEquals(6, this.<String>call(main, "getSubjectList", "黄冈视频").size());

        assertEquals(4, this.<String>call(main, "getPublicList", "海淀名师").size());
        // Four publishers both with no filter and with a grade of "0", so grade "0" does not
        // narrow the list, and the all-subjects name does not narrow it either.
        assertEquals(4, this.<String>call(main, "getPublicList", "海淀名师", "0", "物理").size());
        assertEquals(4, this.<String>call(main, "getPublicList", "海淀名师", "515", "全部科目").size());
        // no 四年级 rows, and no 数学 in 初一, at 海淀名师
        assertEquals(Arrays.asList("全部版本"), call(main, "getPublicList", "海淀名师", "516", "全部科目"));
        assertEquals(Arrays.asList("全部版本"), call(main, "getPublicList", "海淀名师", "519", "数学"));
        assertEquals(Arrays.asList("全部版本"), call(main, "getPublicList", "海淀名师", "0", "化学"));
    }

    /** A tapped row goes to the player inside a window of at most 30 rows, at the converted index. */
    @Test
    public void tappedRowIsPlayedFromAWindowOfTheList() {
        MainActivity main = startApp();
        scrollToEnd();
        device.waitFor("second page", 10000, () -> onlineList().getCount() == 40);
        // Each case is {tapped position, expected window start, expected window length}. Tapping
        // 20 gives a window from 5 of 30 rows, with index 20 - 5 = 15. Tapping 35 gives a start of
        // 20, and only 20 of the 40 rows remain. Tapping 3 clamps the start to 0.
        int[][] cases = {{3, 0, 30}, {20, 5, 30}, {35, 20, 20}};
        for (int[] c : cases) {
            // Moves the main looper's clock on by 200 ms before each tap, so the taps are not
            // handled at the same instant.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            onlineList().performItemClick(null, c[0], c[0]);
            // Robolectric records the started intent without bringing the player up, which is why
            // main is still on top at the end.
            Intent play = shadowOf(app).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
            Parcelable[] list = play.getParcelableArrayExtra(PlayerActivity.ONLINE_LIST);
            assertEquals(c[2], list.length);
            int index = play.getIntExtra(PlayerActivity.CURRENT_INDEX, -1);
            assertEquals(c[0] - c[1], index);
            // The row at the sent index must be the tapped row, and the first row sent must be the
            // list row at the window start.
            assertEquals(row(c[0]).getFileName(), ((OnLineVideoListBean) list[index]).getFileName());
            assertEquals(row(c[1]).getFileName(), ((OnLineVideoListBean) list[0]).getFileName());
        }
        assertSame(main, device.top());
    }

    /** The subject order is the same whichever string comes first; a string equals itself. */
    @Test
    public void pinyinComparatorIsSymmetric() {
        PinyinComparator c = new PinyinComparator();
        assertEquals(0, c.compare("abc", "abc"));
        String[][] pairs = {{"ab", "ac"}, {"Math", "小学数学"}, {"语文", "数学"}};
        for (String[] p : pairs) {
            // For each pair, swapping the arguments must flip the sign of the result. One pair
            // mixes Latin and Chinese text.
            assertEquals(-Integer.signum(c.compare(p[0], p[1])), Integer.signum(c.compare(p[1], p[0])));
        }
    }

    /** A load still running when a new request starts does not reach the callbacks of the new one. */
    @Test
    public void newRequestDropsTheResultOfALoadStillRunning() throws Exception {
        // One gate per request, so the test decides when each background call may return.
        CountDownLatch[] gates = {new CountDownLatch(1), new CountDownLatch(1)};
        // Released once each time a background call begins, so the test can wait until a call is
        // really running.
        Semaphore entered = new Semaphore(0);
        List<String> heard = new ArrayList<>();
        LoadManager<String> loads = new LoadManager<String>("test") {
            @Override
            public String doInBackground(Object o, int pos) {
                entered.release();
                try {
                    // "old" blocks on the first gate and any other argument blocks on the second.
                    gates["old".equals(o) ? 0 : 1].await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // The result joins the argument and the position, so "new" at position 0 gives
                // "new0".
                return o + "" + pos;
            }

            @Override
            protected void onCreateLoad(int requestId) {
            }

            @Override
            protected void onLoadFinished(int requestId, String object) {
                heard.add("finished " + object);
            }

            @Override
            protected boolean onLoading(int requestId, String object, int pos) {
                heard.add(object);
                return false;
            }
        };
        loads.execution(1, "old");
        entered.acquire();
        // Issued with the same request id while the old call is still blocked in its gate.
        loads.execution(1, "new");
        gates[0].countDown();
        entered.acquire(); // the old result is on its way to the main thread now
        // Runs the main looper so any delivery of the old result happens before the new call is
        // released.
        device.settle();
        gates[1].countDown();
        device.waitFor("new result", 10000, () -> heard.contains("finished new0"));
        // Neither "old0" nor its finish appear, only the new request's progress and finish, in
        // that order.
        assertEquals(Arrays.asList("new0", "finished new0"), heard);
        // Removes the manager registered under "test".
        loads.destroyLoadManager("test");
    }

    /** J2: a page whose rows are all downloaded is passed over, not taken for the end of the list. */
    @Test
    public void downloadedPageIsPassedOver() throws Exception {
        MainActivity main = startApp();
        // Creates a local file for every row of the first page, so the whole page counts as
        // downloaded.
        for (int i = 0; i < 30; i++) {
            LocalVideosTest.file(Configuration.LOCAL_DIR + row(i).getSource() + "/" + row(i).getFileName());
        }
        main.findViewById(R.id.teacher_hd).performClick();
        device.settle();
        // Moves the clock on 200 ms so the second teacher button is handled apart from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        main.findViewById(R.id.teacher_hg).performClick();
        // Ten rows means the downloaded page of 30 was skipped and the next page loaded, instead
        // of the list being treated as ended.
        device.waitFor("the rows after the downloaded page", 10000, () -> onlineList().getCount() == 10);
    }

    /** The list adapter shows the first list it is given and keeps a list handed back to it. */
    @Test
    public void adapterShowsAndKeepsItsList() {
        OnLineVideoListAdapter adapter = new OnLineVideoListAdapter(app);
        // A one-element array, so the anonymous observer can change it.
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Adding the first list must notify observers exactly once.
        adapter.addItems(new ArrayList<Object>(Arrays.asList(new OnLineVideoListBean())));
        assertEquals(1, changes[0]);
        // Handing the adapter its own list must not empty it.
        adapter.swapItems(adapter.getItems());
        assertEquals(1, adapter.getCount());
    }

    private void scrollToEnd() {
        onlineList().setSelection(onlineList().getCount() - 1);
        device.settle();
    }

    private OnLineVideoListBean row(int i) {
        return (OnLineVideoListBean) onlineList().getAdapter().getItem(i);
    }

    private void select(MainActivity main, int spinnerId, String name) {
        ((Spinner) main.findViewById(spinnerId)).setSelection(items(main, spinnerId).indexOf(name));
        // Settles so the reload triggered by the selection has run before the caller checks.
        device.settle();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> call(MainActivity main, String name, String... args) throws Exception {
        // The method is looked up on BaseActivity with a String[] parameter, so the name must
        // match a method declared there and not only in MainActivity.
        Method m = BaseActivity.class.getDeclaredMethod(name, String[].class);
        m.setAccessible(true);
        // The array is cast to Object so invoke passes it as one argument instead of spreading it
        // over the parameters.
        return (List<T>) m.invoke(main, (Object) args);
    }

    /**
     * Static, so other tests can read spinner contents too.
     */
    static List<String> items(MainActivity main, int spinnerId) {
        Spinner s = main.findViewById(spinnerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            Object o = s.getItemAtPosition(i);
            // Grade entries show their grade name; every other entry is cast to String.
            names.add(o instanceof GradeBean ? ((GradeBean) o).getGradeName() : (String) o);
        }
        return names;
    }
}
