package com.dralatro.lee.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the update dialog layouts; tells its callback the screen width once it has been laid
 * out, so the dialog can pick its wide or narrow layout.
 */
public class MiddleView extends LinearLayout {

    private OnLayoutCallBack mCallBack;
    /**
     * Set only once the callback has run and never reset, so a callback set afterwards never
     * fires.
     */
    private boolean mCalledBack;

    public MiddleView(Context context) {
        super(context);
    }

    public MiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutCallBack(OnLayoutCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout counts: the callback changes the layout, which lays it out again.
        if (!mCalledBack && mCallBack != null) {
            mCalledBack = true;
            // Reports the whole display's width, not this view's width r - l.
            mCallBack.callBack(getResources().getDisplayMetrics().widthPixels);
        }
    }

    public interface OnLayoutCallBack {
        void callBack(int width);
    }
}
