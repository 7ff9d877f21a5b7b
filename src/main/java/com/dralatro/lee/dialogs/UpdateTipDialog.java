/*
 * Shows an update prompt with the app's icon, name, version, update notes and two buttons. The
 * setters only store values; getDialogView, which BaseDialog's init calls on the first show(),
 * inflates the layout fresh and copies those values into the views, so every setter must be called
 * before that first show(). The root MiddleView reports a width through its layout callback, and
 * the callback posts one of two runnables that resize and pad the content layout.
 */
package com.dralatro.lee.dialogs;

import android.app.ActionBar;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.lee.AppUpdate.R;

/**
 * Description : 是否更新 Dialog
 */
public class UpdateTipDialog extends BaseDialog {

    private Button positiveButton;

    private Button negativeButton;

    private ImageView appIcon;

    private int iconId = 0;

    private View.OnClickListener positiveButtonListener = null;

    private View.OnClickListener negativeButtonListener = null;

    private TextView appNameTxt;

    private TextView appVersionNameTxt;

    private TextView  updateContentTxt;

    private String appName;

    private String appVersionName;

    private String updateConent;

    private String positive;

    private String negative;

    LinearLayout contentLayout;

    /**
     * Layout inflated by getDialogView; its root must be a MiddleView and contain every id looked
     * up below, or the casts and setText calls fail.
     */
    int layoutRes =  R.layout.rb_app_update_update_dialog_view;

    public UpdateTipDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpdateTipDialog(Context context, int theme, int viewId) {
        super(context, theme, viewId);
    }

    public UpdateTipDialog(Context context, int theme, View dialogView) {
        super(context, theme, dialogView);
    }

    /**
     * 初始化 dialog 的 View
     * @return DialogView
     */
    @Override
    public View getDialogView() {
        MiddleView layout = (MiddleView) LayoutInflater.from(getContext()).inflate(layoutRes, null);
        contentLayout = (LinearLayout) layout.findViewById(R.id.rb_app_update_content_layout);
            //检测屏幕分辨率,弹出窗动态 设置layout各种参数
        layout.setOnLayoutCallBack(new MiddleView.OnLayoutCallBack() {
            @Override
            public void callBack(int width) {
                // Only a width of exactly 1280 or 1366 selects the wide layout; 1024 or 1920, for
                // example, gets the narrow one. post defers the change to the content layout's
                // message queue instead of running it inside the callback.
                if(width == 1280 || width == 1366){
                    contentLayout.post(setLandParamsAction);
                }else{
                    contentLayout.post(setPortParamsAction);
                }
            }
        });
        appIcon = (ImageView) layout.findViewById(R.id.rb_app_update_app_icon);
        appIcon.setImageResource(iconId);

        appNameTxt = (TextView) layout.findViewById(R.id.rb_app_update_app_name);
        appNameTxt.setText(appName);

        appVersionNameTxt = (TextView) layout.findViewById(R.id.rb_app_update_version_name);
        // The version label is the resource string followed directly by the version name; an unset
        // name appends the text null.
        appVersionNameTxt.setText(getContext().getString(R.string.rb_app_update_version)+appVersionName);

        updateContentTxt = (TextView) layout.findViewById(R.id.rb_app_update_updata_detail);
        updateContentTxt.setText(updateConent);

        positiveButton = (Button) layout.findViewById(R.id.rb_app_update_positive_btn);
        // Null or empty text falls back to OK. Without a listener the button just dismisses; a
        // supplied listener replaces that, so it must dismiss the dialog itself if needed.
        positiveButton.setText(TextUtils.isEmpty(positive) ? "OK" : positive);
        positiveButton.setOnClickListener(positiveButtonListener != null ? positiveButtonListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        negativeButton = (Button) layout.findViewById(R.id.rb_app_update_negative_btn);
        negativeButton.setOnClickListener(negativeButtonListener != null ? negativeButtonListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        negativeButton.setText(TextUtils.isEmpty(negative) ? "Cancel" : negative);

        return layout;
    }

    public void setIconId(int id){
        this.iconId = id;
    }

    public void setAppName(String appName) {this.appName = appName;}

    public void setAppVersionName(String versionName) {this.appVersionName = versionName;}

    public void setUpdataConent(String content) {this.updateConent = content;}

    /**
     * Stores text and listener for the next getDialogView; a null listener keeps the default
     * dismiss behaviour.
     */
    public void setPositiveButton(String text,View.OnClickListener listener) {
        this.positive = text;
        this.positiveButtonListener = listener;
    }

    public void setNegativeButton(String text,View.OnClickListener listener) {
        this.negative = text;
        this.negativeButtonListener= listener;
     }

    /**
     * Wide layout: width from the dialog_width dimension, height wrapping content, left-aligned,
     * with fixed pixel padding of 285 at the sides, 50 above and 45 below.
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
            contentLayout.setPadding(285, 50, 285, 45);

        }
    };

    /**
     * Narrow layout: same steps as the wide one but with the port_width dimension, 120 px side
     * padding and 25 px at top and bottom.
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
            contentLayout.setPadding(120, 25, 120, 25);

        }
    };
}
