/*
 * Action bar with publisher, grade and subject spinners and a download-manager button. setAdapter
 * installs a spinner's adapter, chosen by a flag matching MainActivity's query message constants.
 * updateAdapter refreshes that adapter's list later, and updateIndex re-syncs all three spinners.
 * After each of these, the spinner is moved to the item recorded in the SelectedTypeInfo
 * singleton. Spinner selections go to one registered listener, tagged with the spinner's view id.
 * Every method except the constructor relies on the fields filled in onFinishInflate.
 */
package com.dralatro.famousteachervideo.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.activity.DownloadActivity;
import com.dralatro.famousteachervideo.activity.MainActivity;
import com.dralatro.famousteachervideo.adapter.SpinnerAdapter;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.lee.AppUpdate.Utils;

import java.util.ArrayList;

public class CustomActionBar extends RelativeLayout implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private final static String TAG = "CustomActionBar";
    private Spinner mPublisher,mGrade,mSubject;
    private View mDownloadManagerBtn;
    private OnSpinnerItemSelected listener;
    public CustomActionBar(Context context, AttributeSet attrs) {
        // A layout transition set from XML is kept; a default one is added only when none exists,
        // so the visibility changes in changedState animate.
        super(context, attrs);
        if(getLayoutTransition() == null)
            setLayoutTransition(new LayoutTransition());
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain views with all four ids. Otherwise findViewById returns null and
        // the listener registration below throws.
        mPublisher = (Spinner) findViewById(R.id.publishSpinner);
        mGrade = (Spinner)  findViewById(R.id.gradeSpinner);
        mSubject = (Spinner) findViewById(R.id.subjectSpinner);
        mDownloadManagerBtn = findViewById(R.id.downloadManager);
        mSubject.setOnItemSelectedListener(this);
        mGrade.setOnItemSelectedListener(this);
        mPublisher.setOnItemSelectedListener(this);
        mDownloadManagerBtn.setOnClickListener(this);
    }


    /**
     * The flag selects the spinner: MSG_QUERY_PUBLISH publisher, MSG_QUERY_GRADE grade,
     * MSG_QUERY_SUBJECT subject; other values are ignored.
     */
    public void setAdapter(int flag,SpinnerAdapter adapter){
        switch (flag){
            case MainActivity.MSG_QUERY_PUBLISH:
                mPublisher.setAdapter(adapter);
                // The adapter maps the stored publisher to a position, so the spinner reopens on
                // the user's last choice rather than on item 0.
                int index = adapter.indexItem(SelectedTypeInfo.getInstance().getPublisher());
                mPublisher.setSelection(index);
                break;
            case MainActivity.MSG_QUERY_GRADE:
                mGrade.setAdapter(adapter);
                index = adapter.indexItem(SelectedTypeInfo.getInstance().getGradeBean());
                LogHelper.LOGD(TAG,"index=" +  index);
                mGrade.setSelection(index);
                break;
            case MainActivity.MSG_QUERY_SUBJECT:
                mSubject.setAdapter(adapter);
                index = adapter.indexItem(SelectedTypeInfo.getInstance().getSubject());
                mSubject.setSelection(index);
                break;
        }
    }


    public void updateIndex(){
        // Only the grade adapter is checked. The publisher and subject adapters are cast and used
        // unguarded, so all three must have been set through setAdapter first.
        if(mGrade.getAdapter()!=null){
            int index = ((SpinnerAdapter)mGrade.getAdapter()).indexItem(SelectedTypeInfo.getInstance().getGradeBean());
            LogHelper.LOGD(TAG,"index=" +  index);
            mGrade.setSelection(index);
            index=  ((SpinnerAdapter)mPublisher.getAdapter()).indexItem(SelectedTypeInfo.getInstance().getPublisher());
            mPublisher.setSelection(index);
            index = ((SpinnerAdapter)mSubject.getAdapter()).indexItem(SelectedTypeInfo.getInstance().getSubject());
            mSubject.setSelection(index);
        }
    }


    /**
     * Needs an adapter already installed by setAdapter for the same flag. The list is swapped in
     * place, then the selection is looked up again because positions can shift. For example, if
     * the stored grade moves from position 2 to 0, the selection follows to 0.
     */
    public void updateAdapter(int flag, ArrayList<Object> list){
        switch (flag){
            case MainActivity.MSG_QUERY_PUBLISH:
                ((SpinnerAdapter)mPublisher.getAdapter()).updateList(list);
                mPublisher.setSelection(((SpinnerAdapter)mPublisher.getAdapter()).indexItem(SelectedTypeInfo.getInstance().getPublisher()));
                break;
            case MainActivity.MSG_QUERY_GRADE:
                ((SpinnerAdapter)mGrade.getAdapter()).updateList(list);
                int index = ((SpinnerAdapter)mGrade.getAdapter()).indexItem(SelectedTypeInfo.getInstance().getGradeBean());
                LogHelper.LOGD(TAG,"index=" +  index);
                mGrade.setSelection(index);
                break;
            case MainActivity.MSG_QUERY_SUBJECT:
                ((SpinnerAdapter)mSubject.getAdapter()).updateList(list);
                mSubject.setSelection(((SpinnerAdapter)mSubject.getAdapter()).indexItem(SelectedTypeInfo.getInstance().getSubject()));
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(!Utils.isNull(listener)){
            // The last argument is the spinner's view id (publishSpinner, gradeSpinner or
            // subjectSpinner), not a MSG_QUERY flag. That id is how the listener tells the three
            // spinners apart. The call is skipped when Utils.isNull reports no listener.
            listener.onSpinnerChanged(parent,view,position,parent.getId());
        }
        LogHelper.LOGE(TAG,"spinner onItemSelected" + position + "VALUE");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.downloadManager:
                // DownloadActivity is started only when AppHelper reports isClickAble as true;
                // otherwise the tap is ignored.
                if(AppHelper.getInstance().isClickAble())getContext().startActivity(new Intent(getContext(), DownloadActivity.class));

                break;
        }
    }


    /**
     * type receives the id of the spinner that changed.
     */
    public interface OnSpinnerItemSelected{
        void onSpinnerChanged(AdapterView<?> parent, View view, int position, int type);
    }

    public void setOnSpinnerItemSelectListener(OnSpinnerItemSelected listener) {
        this.listener = listener;
    }

    /**
     * true hides all three spinners with GONE so they free their space; false shows them again.
     * The download button is left as it is.
     */
    public void changedState(boolean changed){
        mPublisher.setVisibility(changed ? View.GONE : View.VISIBLE);
        mGrade.setVisibility(changed ? View.GONE : View.VISIBLE);
        mSubject.setVisibility(changed ? View.GONE : View.VISIBLE);
    }
}
