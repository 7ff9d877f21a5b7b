package com.dralatro.famousteachervideo.search;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Finds the files under a path whose names end with one of the given comma-separated suffixes
 * (case-insensitive). Each folder's matches are published as a batch and join getFiles() on the
 * main thread, so a list shown by an adapter grows as the search goes on.
 */
public class Searcher extends AsyncTask<Void, List<File>, Void> {

    private final String mPath;
    private final String[] mSuffixes;
    private final boolean mRecursive;
    private final ArrayList<File> mFiles = new ArrayList<File>();
    /**
     * Always equals mFiles.size(), as both change together in onProgressUpdate().
     */
    private int mTotalNum;

    public Searcher(String path, String suffixes, boolean recursive) {
        mPath = path;
        // Lowered once with Locale.US, as matches() lowers names; e.g. ".MP4, .avi" gives ".mp4"
        // and " .avi", trimmed when matching.
        mSuffixes = suffixes.toLowerCase(Locale.US).split(",");
        mRecursive = recursive;
    }

    /** The files found so far; only touched on the main thread. */
    public ArrayList<File> getFiles() {
        return mFiles;
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mPath != null) {
            search(new File(mPath));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void search(File dir) {
        File[] files = dir.listFiles();
        // listFiles() gives null for a non-folder or unreadable folder; cancellation is checked
        // once per folder.
        if (files == null || isCancelled()) {
            return;
        }
        // Sorting fixes the order of each batch and of the subfolders searched below.
        Arrays.sort(files);
        List<File> batch = new ArrayList<File>();
        List<File> folders = new ArrayList<File>();
        for (File f : files) {
            if (f.isDirectory()) {
                folders.add(f);
            } else if (matches(f.getName())) {
                batch.add(f);
            }
        }
        if (!batch.isEmpty()) {
            // Folders without matches publish nothing, so every update holds at least one file.
            publishProgress(batch);
        }
        // Subfolders come after this folder's batch is published, depth first.
        if (mRecursive) {
            for (File folder : folders) {
                search(folder);
            }
        }
    }

    private boolean matches(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String suffix : mSuffixes) {
            suffix = suffix.trim();
            // Blank entries, e.g. from a trailing comma, match nothing.
            if (suffix.length() > 0 && lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(List<File>... values) {
        for (List<File> batch : values) {
            mFiles.addAll(batch);
            mTotalNum += batch.size();
        }
    }
}
