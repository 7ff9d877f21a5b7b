/*
 * Panel with an image and four teacher entries acting as one choice. selectPosition sets the image
 * level and marks the matching entry as selected. A click on an entry reports an index, derived
 * from the clicked view's id, to the registered listener.
 */
package com.dralatro.famousteachervideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatro.famousteachervideo.R;
import com.dralatro.lee.AppUpdate.Utils;

public class InterpretationLayout extends RelativeLayout implements View.OnClickListener{

    private ImageView interpretationImg;
    private TextView teacher_hg;
    private View teacher_hd;
    private View teacher_sjz;
    private View teacher_qd;

    public InterpretationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        interpretationImg = (ImageView) findViewById(R.id.interpretationImg);
        teacher_hg = (TextView) findViewById(R.id.teacher_hg);
        teacher_hd = findViewById(R.id.teacher_hd);
        teacher_sjz = findViewById(R.id.teacher_sjz);
        teacher_qd = findViewById(R.id.teacher_qd);
        teacher_hg.setOnClickListener(this);
        teacher_hd.setOnClickListener(this);
        teacher_sjz.setOnClickListener(this);
        teacher_qd.setOnClickListener(this);
    }

    public void selectPosition(int position){
        // The position becomes the drawable's level, so the image can switch with the selection.
        interpretationImg.setImageLevel(position);
        // Mapping: 0 is hg, 1 hd, 2 qd, 3 sjz. Any other value clears every entry's selected
        // state.
        teacher_hg.setSelected(position ==0);
        teacher_hd.setSelected(position ==1);
        teacher_qd.setSelected(position ==2);
        teacher_sjz.setSelected(position ==3);
    }


    @Override
    public void onClick(View v) {
        if(!Utils.isNull(listener)){
            // The index is the view id minus teacher_hg's id, so teacher_hg gives 0. The other
            // entries give their id offsets, which must line up with the order selectPosition
            // uses.
            listener.onClick(v.getId() - R.id.teacher_hg);
        }
    }

    public interface OnAddressChangedListener{
        void onClick(int position);
    }
    private OnAddressChangedListener listener;

    public void setOnAddressChanged(OnAddressChangedListener listener){
        this.listener = listener;
    }


}
