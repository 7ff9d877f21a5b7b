/*
 * Builds a row of equal-width text tabs from a ViewPager's adapter and reports tab clicks by page
 * index. notifyDataChanged creates one tab per page, titled with the adapter's page title, and
 * marks the pager's current page as selected. onClick forwards the clicked tab's id to the
 * listener. A click does not move the selection by itself, so the caller must call
 * setSelectedPosition, for example from the listener.
 */
package com.dralatro.famousteachervideo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.famousteachervideo.R;
import com.dralatro.lee.AppUpdate.Utils;

public class TabPageIndicator extends LinearLayout implements View.OnClickListener{

    public interface OnFromChangedClickListener{
        void onClick(int position);
    }
    private OnFromChangedClickListener listener;
    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Rebuilds every tab from scratch, so calling it again after the adapter changes replaces the
     * old tabs. A null pager or adapter throws NullPointerException.
     */
    public void notifyDataChanged(ViewPager pager) {
        if (Utils.isNull(pager)||Utils.isNull(pager.getAdapter())){
            throw new NullPointerException("pageAdapter is null");
        }
        int count = pager.getAdapter().getCount();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView view = (TextView) View.inflate(getContext(), R.layout.table_item, null);
            // The view id equals the page index, and onClick sends it as the position.
            view.setId(i);
            view.setText(pager.getAdapter().getPageTitle(i));
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            ll.weight = 1;
            ll.gravity= Gravity.CENTER;
            addView(view, ll);
            view.setOnClickListener(this);
        }
        setSelectedPosition(pager.getCurrentItem());
    }
    @Override
    public void onClick(View v) {
        if (!Utils.isNull(listener)){
            listener.onClick(v.getId());
        }
    }
    public void setOnFromChangedListener(OnFromChangedClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(position == i);
        }
    }
}
