/*
 * Fills video rows for files on the device. Each row shows only the file name with the other text
 * fields hidden, and getFilePathList gathers every item's absolute path in list order.
 */
package com.dralatro.famousteachervideo.adapter;

import android.content.Context;
import android.view.View;

import com.dralatro.famousteachervideo.bean.LocalVideoListBean;

import java.util.ArrayList;

public class LocalVideoListAdapter extends BaseVideoListAdapter {

	public LocalVideoListAdapter(Context context) {
		super(context);
	}

	@Override
	void getData(ViewHolder viewHolder, int pos) {
		LocalVideoListBean bean = (LocalVideoListBean) getItem(pos);
		if (bean == null) {
			throw new NullPointerException("data unSync adapter");
		}
		viewHolder.videoIcon.setImageLevel(1);
		viewHolder.videoName.setText(bean.getFileName());

		viewHolder.videoPublish.setVisibility(View.GONE);
		viewHolder.videoSubject.setVisibility(View.GONE);
		viewHolder.publishInfo.setVisibility(View.GONE);
	}

	public ArrayList<String> getFilePathList() {
		ArrayList<String> files = new ArrayList<>();
		// Every item is cast to LocalVideoListBean, so the list must hold only that type.
		for (int i = 0; i < getCount(); i++) {
			LocalVideoListBean b = (LocalVideoListBean) getItem(i);
			files.add(b.getFileAbsolutePath());
		}
		return files;
	}
}
