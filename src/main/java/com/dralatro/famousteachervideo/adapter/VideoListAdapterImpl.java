/*
 * Operations for replacing or extending a video list adapter's items.
 */
package com.dralatro.famousteachervideo.adapter;

import java.util.ArrayList;

public interface VideoListAdapterImpl {
	void swapItems(ArrayList<Object> videoList);
	void addItem(Object object);
	void addItems(ArrayList<Object> videoList);
}
