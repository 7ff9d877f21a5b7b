/*
 * Shows download progress for an app update: name, version, a progress bar with a coloured
 * percentage label, and a cancel button that dismisses the dialog. getDialogView runs on the first
 * show(), fills the views from the stored name and version, and then MiddleView's width callback
 * posts a wide or narrow sizing runnable. setProgress updates the bar and label only once those
 * views exist, so progress is meant to be pushed after show().
 */
package com.dralatro.lee.dialogs;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.lee.AppUpdate.R;

import java.text.NumberFormat;

public class UpdatingDialog extends BaseDialog {

    private static final String TAG = "UpdatingDialog";

    private ProgressBar mProgressBar;

    private Button cancelBtn;

    private TextView appNameTxt;

    private TextView versionNameTxt;

    private String appName;

    private String versionName;

    private View.OnClickListener cancelListener = null;

    private TextView progressTxt;

    /**
     * Last progress applied to the views; it changes only when setProgress finds the views built,
     * so it stays 0 for calls made before show().
     */
    private int mProgress = 0;

    private LinearLayout contentLayout;

    public UpdatingDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpdatingDialog(Context context, int theme, int viewId) {
        super(context, theme, viewId);
    }

    public UpdatingDialog(Context context, int theme, View dialogView) {
        super(context, theme, dialogView);
    }

    @Override
    public View getDialogView() {
        MiddleView layout = (MiddleView) LayoutInflater.from(getContext()).inflate(R.layout.rb_app_update_updating_dialog_view, null);
        contentLayout = (LinearLayout) layout.findViewById(R.id.rb_app_update_updating_content_layout);
        layout.setOnLayoutCallBack(new MiddleView.OnLayoutCallBack() {
            @Override
            public void callBack(int width) {
                // A width of exactly 1280 or 1366 picks the wide sizing and any other width the
                // narrow one; posting runs it later on the content layout's queue.
                if(width == 1280 || width == 1366){
                    contentLayout.post(setLandParamsAction);
                }else{
                    contentLayout.post(setPortParamsAction);
                }
            }
        });

        appNameTxt = (TextView) layout.findViewById(R.id.rb_app_update_updating_app_name);
        appNameTxt.setText(appName);

        versionNameTxt = (TextView) layout.findViewById(R.id.rb_app_update_updating_version_name);
        // The version label is the resource string plus the raw version name, which reads null if
        // never set.
        versionNameTxt.setText(getContext().getString(R.string.rb_app_update_version)+versionName);

        mProgressBar = (ProgressBar) layout.findViewById(R.id.rb_app_update_progressBar);
        progressTxt = (TextView) layout.findViewById(R.id.rb_app_update_progress_txt);
        // Applies the stored progress to the fresh views; it is 0 unless an earlier setProgress
        // ran on views that already existed.
        setProgress(mProgress);

        cancelBtn = (Button) layout.findViewById(R.id.rb_app_update_cancel_btn);
        cancelBtn.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the base Dialog, which also fires any DialogDismissListener.
                if (mDialog != null&&mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        return layout;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Treats levelProgress as hundredths of the whole: 45 becomes 0.45 and is formatted with no
     * fraction digits, e.g. 45% in an English locale.
     */
    public void setProgress(int levelProgress) {
        if (mProgressBar != null && progressTxt != null) {
            mProgress = levelProgress;
            mProgressBar.setProgress(levelProgress);
            NumberFormat mProgressFormat = NumberFormat.getPercentInstance();
            mProgressFormat.setMaximumFractionDigits(0);
            double progressPercent = (double) levelProgress / 100;
            String progressFormatted = mProgressFormat.format(progressPercent);
            SpannableString sp = new SpannableString(progressFormatted);
            // Both spans cover every character except the last, so with 45% the digits 45 get a 23
            // px size and green colour while the percent sign keeps the TextView style; this
            // assumes the locale puts the sign at the end.
            sp.setSpan(new AbsoluteSizeSpan(23), 0, progressFormatted.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
            sp.setSpan(new ForegroundColorSpan(Color.GREEN), 0, progressFormatted.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
            progressTxt.setText(sp);
        } else {
            Log.e(TAG, "set progress error..");
        }
    }

    /**
     * Wide sizing: dialog_width dimension as width, wrapped height, left gravity, vertical
     * orientation, 300 px side padding and 25 px at top and bottom.
     */
    Runnable setLandParamsAction = new Runnable() {
        @Override
        public void run() {
            //分辨率大的  设置 ，dialog 横屏对话框
            LinearLayout.LayoutParams memParams = new LinearLayout.LayoutParams(getContext().getResources()
                    .getDimensionPixelSize
                            (R.dimen.rb_app_update_appupdate_dialog_width)
                    , ActionBar.LayoutParams.WRAP_CONTENT);
            memParams.gravity = Gravity.LEFT;
            contentLayout.setLayoutParams(memParams);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(300, 25, 300, 25);
        }
    };

    /**
     * Narrow sizing: port_width dimension with 120 px side padding and 20 px at top and bottom.
     */
    Runnable setPortParamsAction = new Runnable() {
        @Override
        public void run() {
            //分辨率小的  设置 ，dialog  竖屏对话框,
            LinearLayout.LayoutParams memParams = new LinearLayout.LayoutParams(getContext().getResources()
                    .getDimensionPixelSize
                            (R.dimen.rb_app_update_appupdate_dialog_port_width)
                    , ActionBar.LayoutParams.WRAP_CONTENT);
            memParams.gravity = Gravity.LEFT;
            contentLayout.setLayoutParams(memParams);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(120, 20, 120, 20);

        }
    };

}
