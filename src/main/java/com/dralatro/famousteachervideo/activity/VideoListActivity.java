/*
 * Lists the video files found under a search root passed in the "searchpath" extra and sends the
 * tapped file, with the whole list, to an external player. onCreate reads the root and registers a
 * storage receiver. A search runs in onResume when hasPendingSearch is set, or at once on a
 * storage event unless paused, in which case it waits for the next resume. startSearch cancels any
 * running Searcher, starts a new one and binds a FileAdapter to the list returned by its getFiles.
 * Clicks are dropped until a delayed handler message sets mLagFinish after each resume.
 */
package com.dralatro.famousteachervideo.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.search.Searcher;
import com.dralatro.famousteachervideo.search.StorageEventReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends Activity {
	private static final String TAG = "VideoListActivity";
	private static final boolean DEBUG = false;
	/**
	 * Used only as the what code of the message that re-enables clicks; the delay itself is the
	 * 100 ms passed in onResume.
	 */
	private static final int LAGFINISH = 500;
	/**
	 * Comma-separated extension list handed to every Searcher as its filter.
	 */
	private static final String SUFFIX = ".avi,.rmvb,.mkv,.m2ts,.ts,.mp4,.mpeg,.vob,.wmv,.mov,.mpg,.m4v,.rm,.flv,.pmp,.asf,.psr,.3gp,.ram,.divx,.m4p,.m4b,.f4v,.3gpp,.3g2,.webm,.tp,.3dv,.3dm,.rf5";

	/**
	 * onCreate stores the raw extra here, so it can be null when the extra is absent; onNewIntent
	 * turns a null extra into "".
	 */
	private String mPath = "";
	
	private TextView mResult;
	private TextView mHint;
	private TextView mTitle;
	private Button mExit;
	private FileAdapter mFileAdapter = null;
	private ListView mList;
	
	Searcher mSearcher = null;

	private Toast toast = null;
	private StorageEventReceiver mReceiver;
	/**
	 * Starts true so that the first onResume runs the initial search.
	 */
	private boolean hasPendingSearch = true;
	private boolean isPaused = false;
	/**
	 * Cleared on each resume and set again by the LAGFINISH message, so taps in the first 100 ms
	 * after a resume are ignored.
	 */
	private boolean mLagFinish = false;
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == LAGFINISH)
			{
				mLagFinish = true;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration.EXTER_DIR = Configuration.getExterDir(this);
		mPath = parseIntent(getIntent());
		setContentView(R.layout.mp4_list_main);
		mResult = (TextView) findViewById(R.id.searchResult);
		mHint = (TextView) findViewById(R.id.hint);
		mList = (ListView) findViewById(R.id.filePath);
		mList.setEmptyView(mHint);

		// File changes and mounts need a full new search; while paused they only set the flag that
		// onResume checks.
		mReceiver = new StorageEventReceiver() {

			@Override
			public void onFileChanged() {
				if (isPaused) {
					hasPendingSearch = true;
				} else {
					startSearch();
				}
			}

			@Override
			public void onMounted(String path) {
				if (isPaused) {
					hasPendingSearch = true;
				} else {
					startSearch();
				}
			}

			// An unmount only drops entries under that mount point from the current list, with no
			// new search.
			@Override
			public void onUnmounted(String path) {
				if (mFileAdapter != null) {
					mFileAdapter.removeItems(path);
					setSearchResult(mFileAdapter.getCount());
				}
			}
		};
		mReceiver.register(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent!");
		String path = parseIntent(intent);
		if (path == null)
			path = "";
		// Only a changed path schedules a search, and it runs at the next onResume, not here; an
		// intent with the same path changes nothing.
		if (!path.equals(mPath)) {
			mPath = path;
			hasPendingSearch = true;
		}
	}
	
	private String parseIntent(Intent intent)
	{
		return intent.getStringExtra("searchpath");
	}

	/**
	 * The old search is cancelled first so that two Searchers never update the adapter at once.
	 */
	private void startSearch() {
		if (mSearcher != null) {
			mSearcher.cancel(true);
			mSearcher = null;
		}
		setHint("搜索中...");
		try
		{
			mSearcher = (Searcher) new Searcher(mPath, SUFFIX, true) {
				@Override
				protected void onProgressUpdate(List<File>... values) {
					super.onProgressUpdate(values);
					if (mFileAdapter != null) {
						mFileAdapter.notifyDataSetChanged();
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// This reads the field, which holds this task because the field is assigned
					// once execute returns.
					int total = mSearcher.getTotalNum();
					System.out.println("video totalNum = " + total);
					if (mFileAdapter != null) {
						mFileAdapter.notifyDataSetChanged();
					}
					setSearchResult(total);
					// Clearing the field means onDestroy will not cancel a search that has already
					// finished.
					mSearcher = null;
				}
			}.execute();
		}catch(Exception e)
		{
			e.printStackTrace();
			if (mFileAdapter != null) {
				mFileAdapter.notifyDataSetChanged();
			}
			// mSearcher is assigned only after execute() returns, so it is still null here and
			// nothing was searched.
			setSearchResult(0);
			mSearcher = null;
			return;
		}
		// The adapter wraps this same list, and the click handler reads it at tap time, so the
		// player gets whatever the list holds then.
		final ArrayList<File> fileArray = mSearcher.getFiles();
		
		mFileAdapter = new FileAdapter(this, fileArray);
		mList.setAdapter(mFileAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(!mLagFinish)
				{
					Log.e(TAG, "Lag didn't finish!");
					return;
				}
				Intent i = null;
				try {
					// The implicit action is tried first; if no activity handles it, the catch
					// below falls back to an explicit component.
					i = new Intent("dream.dreamplayer.MEDIAPLAYER");
					ArrayList<String> pathList = new ArrayList<String>();
					for (File file : fileArray) {
						pathList.add(file.getAbsolutePath());
					}
					i.putStringArrayListExtra("medialist", pathList);
					i.putExtra("index", position);
					startActivity(i); 
					Log.d("--->player","from action");
				} catch (ActivityNotFoundException e) {
					try
					{
						i= new Intent();
						// Matching is by substring of the upper-cased model. For example "g30x"
						// becomes "G30X" and picks the com.dralatro.movie package, while "G300"
						// fails the first clause and, matching no other, picks
						// com.dralatro.mediaplayer; both use the same class name.
						if ((Build.MODEL.toUpperCase().contains("G30") && !Build.MODEL.toUpperCase().contains("G300")) 
							|| (Build.MODEL.toUpperCase().contains("G50") && !Build.MODEL.toUpperCase().contains("G500"))
							|| (Build.MODEL.toUpperCase().contains("G35") && !Build.MODEL.toUpperCase().contains("G35S"))
							|| Build.MODEL.toUpperCase().contains("G100")
							|| Build.MODEL.toUpperCase().contains("G20")
							|| Build.MODEL.toUpperCase().contains("G18")
							|| Build.MODEL.toUpperCase().contains("G12")
							|| Build.MODEL.toUpperCase().contains("T100")
							|| Build.MODEL.toUpperCase().contains("T200")
							|| Build.MODEL.toUpperCase().contains("P100"))
							i.setClassName("com.dralatro.movie", "com.dralatro.movie.MovieActivity"); 
						else{
						    i.setClassName("com.dralatro.mediaplayer", "com.dralatro.movie.MovieActivity"); 
						}
						ArrayList<String> pathList = new ArrayList<String>();
						for (File file : fileArray) {
							pathList.add(file.getAbsolutePath());
						}
						i.putStringArrayListExtra("medialist", pathList);
						i.putExtra("index", position);
						startActivity(i);
					}
					catch(ActivityNotFoundException e1)
					{
						showOneLineTip("启动视频播放器失败，请确认是否安装", -1, -1);
					}
					
					
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume!");
		isPaused = false;

		// The flag is cleared only after startSearch, so a search requested while paused runs once
		// here.
		if (hasPendingSearch) {
			startSearch();
			hasPendingSearch = false;
		}
		// Reset on every resume; the message posted below sets it back to true 100 ms later.
		mLagFinish = false;
		if(mHandler != null)
		{
			mHandler.sendMessageDelayed(mHandler.obtainMessage(LAGFINISH), 100);
		}
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause!");
		isPaused = true;
		StatService.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			mReceiver.unregister(this);
			mReceiver = null;
		}
		// Stops a search still running when the activity is torn down.
		if (mSearcher != null) {
			mSearcher.cancel(true);
			mSearcher = null;
		}
	}

	private void setHint(String str) {
		mHint.setText(str);
	}

	/**
	 * The hint is changed only when nothing was found, but the result line is rewritten on every
	 * call.
	 */
	private void setSearchResult(int total) {
		if (total <= 0) {
			mHint.setText("未搜索到文件\n");
		}

		mResult.setText("文件检索结束，共找到 " + total + " 个相关类型文件");
	}

	// x or y of -1 centers the toast along that axis
	private void showOneLineTip(String tip, int x, int y) {
		// Gravity follows the -1 markers: (-1,-1) gives CENTER at offset (0,0), and (10,-1) gives
		// CENTER_VERTICAL with an x offset of 10.
		int flag = Gravity.TOP | Gravity.LEFT;
		// One toast is reused, so a new tip replaces the text of one already showing.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT);
		} else {
			toast.setText(tip);
		}
		if (-1 == x) {
			x = 0;
			flag = Gravity.CENTER_HORIZONTAL;
			if (-1 == y) {
				y = 0;
				flag = Gravity.CENTER;
			}
		} else if (-1 == y) {
			y = 0;
			flag = Gravity.CENTER_VERTICAL;
		}
		toast.setGravity(flag, x, y);
		toast.show();
	}

	class FileAdapter extends BaseAdapter {
		List<File> mData;
		LayoutInflater mInflater;

		public FileAdapter(Context context, List<File> files) {
			mData = files;
			mInflater = LayoutInflater.from(context);
			if(mData == null)
				mData = new ArrayList<File>();
		}

		/**
		 * The i-- after a removal re-checks the element that shifted into slot i. The separator
		 * keeps sibling mounts apart: for "/mnt/usb" it removes "/mnt/usb/a.mp4" but keeps
		 * "/mnt/usb2/b.mp4".
		 */
		public void removeItems(String path) {
			for (int i = 0; i < mData.size(); i++) {
				File file = mData.get(i);
				if (file.getAbsolutePath().startsWith(path + File.separator))
					mData.remove(i--);
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Units step at powers of 1024, so 1536 bytes gives "1.50KB" and 1023 gives "1023字节".
		 */
		private String formatSize(long size) {
			String ret = null;
			if (size < 1024) {
				ret = String.format("%d字节", size);
			} else if (size < 1024 * 1024) {
				ret = String.format("%.2fKB", (float) size / 1024);
			} else if (size < 1024 * 1024 * 1024) {
				ret = String.format("%.2fMB", (float) size / (1024 * 1024));
			} else {
				ret = String.format("%.2fGB", (float) size / (1024 * 1024 * 1024));
			}
			return ret;
		}

		/**
		 * Recycled rows reuse the holder stored in the tag. The background still alternates by
		 * position parity on every call, because a recycled row may now sit at a position of the
		 * other parity.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileHolder holder = null;
			View view = null;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.mp4_list_item, null);
				holder = new FileHolder();

				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.path = (TextView) view.findViewById(R.id.path);
				
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (FileHolder) view.getTag();
			}

			LinearLayout listLLayout=(LinearLayout)view.findViewById(R.id.listLLayout);
			if(position%2==0){
				listLLayout.setBackgroundResource(R.drawable.mp4_list_item_selector1);
			}else{
				listLLayout.setBackgroundResource(R.drawable.mp4_list_item_selector2);
			}
			
			File f = (File) getItem(position);

			if(null!=holder.icon)
				holder.icon.setImageResource(R.drawable.icon_video);
			
			holder.path.setText(f.getName());
			return view;
		}
	}

	static class FileHolder {
		ImageView icon;
		TextView path;
	}
}
