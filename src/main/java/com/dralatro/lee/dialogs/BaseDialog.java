/*
 * Wraps an Android Dialog that is created lazily: the constructors only store the context, theme
 * and either a layout id or a ready view. The first show() runs init, which builds the Dialog,
 * installs the content from getDialogView and passes dismissal on to the optional
 * DialogDismissListener. Because init runs only once, setCancelable and any state that
 * getDialogView reads must be set before the first show(). Subclasses override getDialogView to
 * supply their own layout.
 */
package com.dralatro.lee.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Description :   弹出对话框的 基类
 */
public class BaseDialog {
    private final static String TAG = "BaseDialog";

    private Context mContext;
    private int mTheme;
    private int dialogViewId;
    private View dialogView = null;
    /**
     * Stays null until the first show(); package-visible so subclasses can dismiss it directly.
     */
    Dialog mDialog;
    DialogDismissListener listener;
    /**
     * Read only when init runs, so setCancelable after the first show() changes nothing.
     */
    private boolean cancelable = true;

    /**
     * 带对话框 的style  并且有个内容布局view
     *
     * @param context  Context
     * @param theme    style
     * @param viewId 布局 view 的id
     */
    public BaseDialog(Context context, int theme, int viewId) {
        mContext = context;
        mTheme = theme;
        this.dialogViewId = viewId;
    }

    public BaseDialog(Context context, int theme) {
        mContext = context;
        mTheme = theme;
    }

    public BaseDialog(Context context, int theme, View dialogView) {
        mContext = context;
        mTheme = theme;
        this.dialogView = dialogView;
    }

    private void init() {
        mDialog = new Dialog(mContext, mTheme);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(getDialogView());
        if (!cancelable) {//这只为 设置 是否 能够 cancel的
            mDialog.setOnKeyListener(new DialogOnKeyListener());
        }
        // Forwards every dismissal, including one caused by cancel(), to the listener as it is at
        // dismiss time, so setOnDismissListener still works after show().
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setOnDismissListener(DialogDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the cached view; with neither a view nor a non-zero layout id, an empty View is
     * created so setContentView always gets content.
     */
    public View getDialogView() {
        if (dialogView == null) {
            if (dialogViewId != 0) {
                dialogView = LayoutInflater.from(mContext).inflate(dialogViewId,
                        null);
            } else {
                dialogView = new View(mContext);
            }
        }

        return dialogView;
    }

    public void show() {
        if (mDialog == null) {
            init();
        }
        mDialog.show();
    }

    /**
     * Does nothing before the first show() or when the dialog is already hidden.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Has effect only before the first show(), since init reads the view once.
     */
    public void setDialogView(View dialogView) {
        this.dialogView = dialogView;
    }

    /**
     * 给被继承,可以 使用 包含这个dialogBase的类的中的contetx
     * 作为一些 自定义 list 之类 的 item的 flag 设置
     *
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    class DialogOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes back-key events with repeat count 0, so the back key does not close the
            // dialog; other keys return false and keep their default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    }

    public interface DialogDismissListener {
        /**
         * Called when the Dialog is dismissed  消失的时候调用
         */
        public void onDismiss();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }
}
