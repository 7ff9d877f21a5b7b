package com.dralatro.famousteachervideo;

import android.content.Intent;
import android.widget.Spinner;

import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.bean.GradeBean;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.famousteachervideo.config.Appen;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.famousteachervideo.view.TabPageIndicator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SelectionTest extends AppTestCase {

    /** J9: another app opens the list with a subject and publisher; a new list intent also sets the grade. */
    @Test
    public void listActionSetsTheSelection() {
        // subjectId 2 and gradeId 0 should come up as 数学 and 全部年级, as assertShown checks below.
        device.launch(listIntent(2, 0, "人民教育出版社"));
        device.waitFor("catalogue rows", 30000, () -> onlineList() != null && onlineList().getCount() > 0);
        MainActivity main = device.find(MainActivity.class);
        // The catalogue holds 4 rows for 数学 with 人民教育出版社; each is checked against the three
        // filters.
        assertShown(main, "全部年级", "数学", "人民教育出版社", 4);

        TabPageIndicator tabs = main.findViewById(R.id.videoIndicator);
        // Leave the first tab so the next list intent can be seen to bring it back.
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        // This second intent reaches the same MainActivity, so the selection and the tab must both
        // be reset by it.
        device.launch(listIntent(3, 519, "北京师范大学出版社"));
        assertTrue(tabs.getChildAt(0).isSelected());
        assertShown(main, "初一", "英语", "北京师范大学出版社", 2);
    }

    /** J9 on a new process: the grade names come from the installed catalogue, even before the spinners ask for them. */
    @Test
    public void listActionOnANewProcessKeepsTheGrade() throws Exception {
        // The first start installs the catalogue; the grade names must later come from it.
        startApp().finish();
        device.settle();
        // Clearing both statics makes the next launch behave like a new process.
        setStatic(SelectedTypeInfo.class, "instance", null);
        setStatic(Appen.class, "GRADE_MAP", null);
        // the background spinner query cannot fill the grade map before the list intent is read
        synchronized (Appen.class) {
            device.launch(listIntent(3, 770, "江苏教育出版社"));
        }
        // 高二 can only come from looking up gradeId 770, as the grade map was emptied and its
        // filler is held off.
        assertShown(device.find(MainActivity.class), "高二", "英语", "江苏教育出版社", 2);
    }

    /** A subjectId outside the subject array selects "all subjects"; the source goes back to the first, with its grades. */
    @Test
    public void badSubjectIdSelectsAllSubjects() {
        MainActivity main = startApp();
        // Pick a source other than the first so the return to it shows.
        main.findViewById(R.id.teacher_hd).performClick();
        device.settle();
        // The array length is one past the last index, so this subjectId is out of range.
        device.launch(listIntent(app.getResources().getStringArray(R.array.subject).length, 520, null));
        assertTrue(main.findViewById(R.id.teacher_hg).isSelected());
        // The null publisher shows as 全部版本; gradeId 520 is kept as 初二.
        assertShown(main, "初二", "全部科目", "全部版本", 5);
        // Six grades are the list of the first source, not of teacher_hd.
        device.waitFor("the grades of the first source", 10000, () -> BrowseTest.items(main, R.id.gradeSpinner)
                .equals(Arrays.asList("全部年级", "三年级", "初一", "初二", "高一", "高二")));
    }

    /** J2: the selection is saved when the screen goes and restored by the next start. */
    @Test
    public void selectionIsRestoredOnTheNextStart() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.teacher_qd).performClick();
        // The 启东 source offers 4 grades; 初二 leaves 3 rows.
        select(main, "初二", 4);
        device.waitFor("启东 初二 rows", 10000, () -> onlineList().getCount() == 3);
        main.finish();
        device.settle();
        // a new process
        setStatic(SelectedTypeInfo.class, "instance", null);
        setStatic(Appen.class, "GRADE_MAP", null);

        main = startApp();
        assertTrue(main.findViewById(R.id.teacher_qd).isSelected());
        assertShown(main, "初二", "全部科目", "全部版本", 3);
        // The restored source is proven by the rows, not only by the button state.
        assertEquals("启东名师", row(0).getSource());
    }

    /** Observers hear real changes only; a new source is announced as "address". */
    @Test
    public void observersHearRealChangesOnly() {
        MainActivity main = startApp();
        device.settle();
        final List<Object> heard = new ArrayList<>();
        SelectedTypeInfo.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                heard.add(arg);
            }
        });
        // The second click on the same source must not be announced again.
        main.findViewById(R.id.teacher_hd).performClick();
        device.settle();
        main.findViewById(R.id.teacher_hd).performClick();
        device.settle();
        assertEquals(Arrays.asList((Object) "address"), heard);

        heard.clear();
        select(main, "初一", 5);
        // A grade change is announced with a null argument, unlike a source change.
        assertEquals(Arrays.asList((Object) null), heard);

        heard.clear();
        // These match the current selection (id 519 is 初一, all subjects, null publisher), so none
        // of them is a change.
        SelectedTypeInfo.getInstance().setGradeBean(new GradeBean().setGradeId(519).setGradeName("初一"));
        SelectedTypeInfo.getInstance().setSubject("全部科目");
        SelectedTypeInfo.getInstance().setPublisher(null);
        assertEquals(0, heard.size());
    }

    private Intent listIntent(int subjectId, int gradeId, String publisher) {
        Intent i = new Intent(app.getString(R.string.listAction));
        i.putExtra("subjectId", subjectId);
        i.putExtra("gradeId", gradeId);
        // A null publisher asks for 全部版本.
        i.putExtra("publisher", publisher);
        return i;
    }

    /** Selects a grade once the grade spinner offers the grades of the new source. */
    private void select(MainActivity main, String grade, int grades) {
        // The spinner fills after the source changes; before that indexOf could give -1.
        device.waitFor(grades + " grades", 10000, () -> BrowseTest.items(main, R.id.gradeSpinner).size() == grades);
        ((Spinner) main.findViewById(R.id.gradeSpinner)).setSelection(BrowseTest.items(main, R.id.gradeSpinner).indexOf(grade));
        device.settle();
    }

    private OnLineVideoListBean row(int i) {
        return (OnLineVideoListBean) onlineList().getAdapter().getItem(i);
    }

    /** Waits until the spinners show grade, subject and publisher and the online list holds that many rows; they must match. */
    private void assertShown(MainActivity main, String grade, String subject, String publisher, int rows) {
        device.waitFor(grade + " " + subject + " " + publisher + ", " + rows + " rows", 10000, () -> {
            Object g = ((Spinner) main.findViewById(R.id.gradeSpinner)).getSelectedItem();
            // The spinner has no selected item until its grades arrive.
            return g != null && grade.equals(((GradeBean) g).getGradeName()) && onlineList().getCount() == rows
                    && subject.equals(((Spinner) main.findViewById(R.id.subjectSpinner)).getSelectedItem())
                    && publisher.equals(((Spinner) main.findViewById(R.id.publishSpinner)).getSelectedItem());
        });
        for (int i = 0; i < rows; i++) {
            // An "all" value matches any row; otherwise each row must carry the value.
            assertTrue(grade.equals("全部年级") || grade.equals(row(i).getGrade()));
            assertTrue(subject.equals("全部科目") || subject.equals(row(i).getSubject()));
            assertTrue(publisher.equals("全部版本") || publisher.equals(row(i).getPublisher()));
        }
    }
}
