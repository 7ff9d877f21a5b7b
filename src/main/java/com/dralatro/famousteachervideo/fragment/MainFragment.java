/*
 * Hosts the main screen: a ViewPager of video list pages under a TabPageIndicator of source
 * titles, plus an InterpretationLayout for choosing the teacher address. onCreate reads the titles
 * and two parallel address arrays, online and local, from resources. The pager adapter is built in
 * onActivityCreated, after initView has found the views. A tab tap moves the pager, and a page
 * change moves the indicator and reports the "isLocal" flag to the host through mListener.
 * Choosing an address stores it in SelectedTypeInfo; when the store succeeds, the layout selects
 * it and a DEFAULT_ADDRESS_SET_BACK bundle goes to the host.
 */
package com.dralatro.famousteachervideo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.adapter.VideoPageAdapter;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.helper.AppHelper;
import com.dralatro.famousteachervideo.helper.SelectedTypeInfo;
import com.dralatro.famousteachervideo.view.InterpretationLayout;
import com.dralatro.famousteachervideo.view.TabPageIndicator;
import com.dralatro.lee.AppUpdate.Utils;

public class MainFragment extends BaseFragment {
    private static final String TAG = "MainFragment";

    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private InterpretationLayout mInterpretationLayout;

    private String[] mIndicatorTitle;
    /**
     * Index-aligned with mTeachersAddress; position i picks the online entry and the local entry
     * together.
     */
    private String[] mTeachersLocalAddress;

    private String[] mTeachersAddress;

    InterpretationLayout.OnAddressChangedListener onAddressChangedListener = new InterpretationLayout.OnAddressChangedListener() {
        @Override
        public void onClick(int position) {
            if (AppHelper.getInstance().isClickAble()) {
                updateAddressPosition(position);
            }
        }
    };

    TabPageIndicator.OnFromChangedClickListener fromChangedClickListener = new TabPageIndicator.OnFromChangedClickListener() {
        @Override
        public void onClick(int position) {
            if (AppHelper.getInstance().isClickAble()) {
                mPager.setCurrentItem(position);
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Pages past the number of titles neither move the indicator nor notify the host.
            if (position < mIndicatorTitle.length) {
                mIndicator.setSelectedPosition(position);

                Bundle bundle = new Bundle();
                // Page 1 is reported as the local page and every other page as online; for
                // example, position 0 gives isLocal false.
                bundle.putBoolean("isLocal", position == 1);
                bundle.putInt("type", R.id.Local_Check);
                mListener.onFragmentInteraction(bundle);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIndicatorTitle = getActivity().getResources().getStringArray(R.array.videoFrom);
        mTeachersAddress = getActivity().getResources().getStringArray(R.array.videoListType);
        mTeachersLocalAddress = getActivity().getResources().getStringArray(R.array.videoLocalPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the child fragment manager, so the pages live and are restored with this fragment.
        FragmentStatePagerAdapter fragmentStatePagerAdapter = new VideoPageAdapter(getChildFragmentManager(), mIndicatorTitle);
        mPager.setAdapter(fragmentStatePagerAdapter);
        mIndicator.notifyDataChanged(mPager);

        LogHelper.LOGD(TAG, "mPager.getCurrentItem()=" + mPager.getCurrentItem() + "record info=" + SelectedTypeInfo.getInstance().toString());

        // Shows the stored address index again, then tells the host the address is set.
        mInterpretationLayout.selectPosition(SelectedTypeInfo.getInstance().getAddressIndex());
        Bundle bundle = new Bundle();
        bundle.putInt("type", R.id.DEFAULT_ADDRESS_SET_BACK);
        mListener.onFragmentInteraction(bundle);
    }

    public void updateAddress() {
        mInterpretationLayout.selectPosition(SelectedTypeInfo.getInstance().getAddressIndex());
    }

    private void initView(View view) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (TabPageIndicator) view.findViewById(R.id.videoIndicator);
        mInterpretationLayout = (InterpretationLayout) view.findViewById(R.id.interpretationLayout);

        mIndicator.setOnFromChangedListener(fromChangedClickListener);
        mPager.setOnPageChangeListener(pageChangeListener);
        mInterpretationLayout.setOnAddressChanged(onAddressChangedListener);
    }

    private void updateAddressPosition(int position) {
        // Out-of-range positions are ignored; mTeachersLocalAddress is read at the same position,
        // so it needs at least as many entries.
        if (Utils.isNull(mTeachersAddress) || position >= mTeachersAddress.length) {
            return;
        }
        LogHelper.LOGD(TAG, "updateAddressPosition position=" + position);
        boolean result = SelectedTypeInfo.getInstance().setAddress(position, mTeachersAddress[position], mTeachersLocalAddress[position]);
        // The layout and host change only when SelectedTypeInfo accepts the new address.
        if (result) {
            mInterpretationLayout.selectPosition(position);
            Bundle bundle = new Bundle();
            bundle.putInt("type", R.id.DEFAULT_ADDRESS_SET_BACK);
            mListener.onFragmentInteraction(bundle);
        }
    }

    public void switchToOnline() {
        // Page 0 is the online page, matching isLocal false in onPageSelected.
        mPager.setCurrentItem(0);
    }
    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(),"mainF");
    }
    @Override
    public void onPause()  {
        super.onPause();
        StatService.onPageEnd(getActivity(),"mainF");
    }


}
