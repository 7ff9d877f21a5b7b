/*
 * Player controller overlay built on ExoMediaController, with previous, next, download, close and
 * list-toggle buttons plus a play list. makeControllerView inflates the layout and fills the view
 * fields. Callers then attach their listeners and data through the setters, which need those
 * fields, so they must run after it. Touching the top or bottom bar or the list, and toggling the
 * list, all call show(3000) so the controls stay up while in use.
 */
package com.dralatro.famousteachervideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.adapter.PlayListAdapter;
import com.dralatro.famousteachervideo.bean.OnLineVideoListBean;
import com.dralatro.hlsplayer.ExoMediaController;

import java.util.ArrayList;

public class MediaController extends ExoMediaController implements View.OnTouchListener, View.OnClickListener {
    private View previousButton;
    private View nextButton;
    private View downloadButton;
    private View closeButton;
    private View listButton;
    private ListView playList;

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View makeControllerView() {
        // With this as the root, inflate attaches the layout to this view and returns this, so
        // rootView is the controller itself.
        View rootView = inflate(getContext(), R.layout.view_online_media_controller, this);
        previousButton = rootView.findViewById(R.id.btn_pre);
        nextButton = rootView.findViewById(R.id.btn_next);
        downloadButton = rootView.findViewById(R.id.btn_Download);
        closeButton = rootView.findViewById(R.id.btn_Close);
        listButton = rootView.findViewById(R.id.btn_List);
        listButton.setOnClickListener(this);
        playList = (ListView) rootView.findViewById(R.id.playList);
        // Keeping rows non-focusable lets taps reach the list's item-click listener instead of
        // focusable children inside a row.
        playList.setItemsCanFocus(false);
        View topBar = rootView.findViewById(R.id.top_bar);
        View bottomBar = rootView.findViewById(R.id.bottom_bar);
        playList.setOnTouchListener(this);
        topBar.setOnTouchListener(this);
        bottomBar.setOnTouchListener(this);
        return rootView;
    }

    public void setDownloadButtonVisibility(int visibility) {
        downloadButton.setVisibility(visibility);
    }

    public void setHeadButtonListeners(View.OnClickListener downLoad, View.OnClickListener close) {
        downloadButton.setOnClickListener(downLoad);
        closeButton.setOnClickListener(close);
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener pre) {
        nextButton.setOnClickListener(next);
        previousButton.setOnClickListener(pre);
    }

    public void hideListBtn() {
        listButton.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new adapter with the item_list_play row layout, replacing any previous
     * list.
     */
    public void setPlayList(ArrayList<OnLineVideoListBean> beans) {

        PlayListAdapter adapter = new PlayListAdapter(getContext(), R.layout.item_list_play, beans);
        playList.setAdapter(adapter);
    }

    public void checkListItem(int index) {
        // setItemChecked shows a checked state only when the list has a choice mode, for example
        // one set in the layout.
        playList.setItemChecked(index, true);
    }

    public void setPlayListListener(AdapterView.OnItemClickListener listener) {
        playList.setOnItemClickListener(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        show(3000);
        // Touches on either bar are consumed so they do not pass to the player underneath. For the
        // list, false is returned so scrolling and item clicks keep working.
        if (v.getId() == R.id.top_bar || v.getId() == R.id.bottom_bar) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) { // 点击列表按钮
        show(3000);
        // Each tap flips the list between VISIBLE and GONE.
        if (playList.getVisibility() == View.VISIBLE) {
            playList.setVisibility(View.GONE);
        } else {
            playList.setVisibility(View.VISIBLE);
        }
    }
}
