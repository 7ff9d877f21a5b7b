/*
 * Reads the screen of the app running on the stand-in device: the texts, selections, spinner values and list rows
 * that show, the toasts and the open dialog; and draws the screen into a PNG file.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Screen {

    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        walk(activity.getWindow().getDecorView(), sb, "  ");
        // Only the text of the latest toast is reported, even when several were shown, and it is
        // still reported after that toast would have left the screen.
        if (ShadowToast.shownToastCount() > 0) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog:\n");
            walk(dialog.getWindow().getDecorView(), sb, "  ");
        }
        return sb.toString();
    }

    private static void walk(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A spinner is reported by its selected item alone and its children are not walked; a
        // GradeBean item shows its grade name.
        if (v instanceof Spinner) {
            Object item = ((Spinner) v).getSelectedItem();
            sb.append(indent).append("spinner ").append(name(v)).append(": ")
                    .append(item instanceof com.dralatro.famousteachervideo.bean.GradeBean
                            ? ((com.dralatro.famousteachervideo.bean.GradeBean) item).getGradeName() : item).append('\n');
            return;
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            sb.append(indent).append("list ").append(name(v)).append(": ")
                    .append(list.getAdapter() == null ? 0 : list.getAdapter().getCount()).append(" rows\n");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append(((TextView) v).getText().toString().replace('\n', ' '))
                    .append(v.isSelected() ? "  [selected]" : "").append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), sb, v instanceof AbsListView ? indent + "| " : indent);
            }
        }
    }

    private static String name(View v) {
        return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
    }

    public static void capture(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
