package com.zenvivik.helper.download;

import android.webkit.URLUtil;

import com.zenvivik.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP, at most {@link #setMaxTaskInSameTime(int)} at once, the others waiting.
 * A task's url is a path relative to each of its servers (tried in turn) or a network url used as
 * is; the file is written to saveDir/fileName + ".part" (resumed with a Range request) and renamed
 * to saveDir/fileName when complete. Tasks, their state and progress are kept in the database.
 */
public class DownloadPool {

    /**
     * States and error codes share one field. run() stores the result of transfer() as the state,
     * so an error code becomes the task's stored state.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    /** Waiting again after a resume. */
    public static final int STATE_RESUMED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;
    /** No server could be reached or the connection broke. */
    public static final int ERROR_NETWORK = 0xff01;
    /** The server answered with an error status. */
    public static final int ERROR_SERVER = 0xff02;
    /** The file could not be created, written or renamed. */
    public static final int ERROR_FILE = 0xff03;
    /** A relative url and no server to download it from. */
    public static final int ERROR_NO_SERVER = 0xff04;
    /** No space left on the device (65287). */
    public static final int ERROR_NO_SPACE = 0xff07;

    static final String PART_SUFFIX = ".part";
    /**
     * Returned only once stopped is set, so run() never stores it.
     */
    private static final int STOPPED = -1;
    /**
     * Progress reaches the database at most once per 500 ms while bytes arrive.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private static DownloadPool instance;

    private final CopyOnWriteArrayList<SimpleDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Threads are created as needed, so maxTask alone limits how many transfers run at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * waiting and running are only touched under the pool's monitor: by synchronized methods, or
     * inside synchronized (DownloadPool.this).
     */
    private final LinkedList<Task> waiting = new LinkedList<>();
    private final Map<String, Task> running = new HashMap<>();
    private DownloadDbAccess db;
    /**
     * A value below 1 lets schedule() start nothing.
     */
    private int maxTask = 1;
    private boolean autoResumePaused;

    public static synchronized DownloadPool getInstance() {
        if (instance == null) {
            instance = new DownloadPool();
        }
        return instance;
    }

    /** What to download; see {@link DownloadPool#add(DownloadAddEntity)}. */
    public static class DownloadAddEntity {
        List<String> servers = new ArrayList<>();
        String fileName;
        String saveDir;
        String downloadUrl;
        String userData;
        boolean writeToDb;
        boolean deleteExistFile;

        public void setServers(String... servers) {
            this.servers = new ArrayList<>(Arrays.asList(servers));
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setSaveDir(String saveDir) {
            this.saveDir = saveDir;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setUserData(String userData) {
            this.userData = userData;
        }

        /** False keeps the task only in memory, gone once it stops. */
        public void setWriteToDb(boolean writeToDb) {
            this.writeToDb = writeToDb;
        }

        /** Removes a file already at saveDir/fileName (and a partial one) when the task is added. */
        public void setDeleteExistFile(boolean deleteExistFile) {
            this.deleteExistFile = deleteExistFile;
        }
    }

    public synchronized DownloadDbAccess getDBHelper() {
        return db;
    }

    /** Uses the database and queues its unfinished tasks again (paused ones only with autoResumePaused). */
    public synchronized void setDBHelper(DownloadDbAccess db) {
        this.db = db;
        if (db != null) {
            // Every row that is not finished is queued again. A row left DOWNLOADING or in an
            // error state comes back as WAITING, and a paused row comes back only with
            // autoResumePaused.
            requeue("s." + DownloadDbHelper.STATE + "!=?", STATE_FINISHED);
        }
    }

    public synchronized DownloadPool setMaxTaskInSameTime(int max) {
        // A higher limit starts waiting tasks at once. A lower one stops nothing that is already
        // running.
        maxTask = max;
        schedule();
        return this;
    }

    /** Whether paused tasks are resumed when the pool is set up; true also resumes them now. */
    public synchronized DownloadPool setAutoResumePaused(boolean autoResumePaused) {
        this.autoResumePaused = autoResumePaused;
        if (autoResumePaused && db != null) {
            // requeue skips urls that are already queued or running.
            requeue("s." + DownloadDbHelper.STATE + "=?", STATE_PAUSED);
        }
        return this;
    }

    public void addDownloadListener(SimpleDownloadListener listener) {
        if (listener != null) {
            // The copy-on-write list lets listeners be added or removed during a notification
            // without taking the pool lock.
            listeners.addIfAbsent(listener);
        }
    }

    public void removeDownloadListener(SimpleDownloadListener listener) {
        listeners.remove(listener);
    }

    /** Queues a download; a url already in the pool is left alone. */
    public synchronized void add(DownloadAddEntity entity) {
        // A url that is only in the database, such as a finished or paused task, also makes this
        // return. Use resume() or deleteDownTask() to act on it.
        if (exist(entity.downloadUrl)) {
            return;
        }
        DownloadDbItem item = new DownloadDbItem();
        item.url = entity.downloadUrl;
        item.servers = entity.servers;
        item.fileName = entity.fileName;
        item.saveDir = entity.saveDir;
        item.userData = entity.userData;
        item.status = STATE_WAITING;
        // Both files are removed before the task is queued, so no Range request appends to an old
        // partial file.
        if (entity.deleteExistFile) {
            new File(item.saveDir, item.fileName).delete();
            partFile(item).delete();
        }
        // Without a database the task lives only in memory, even when writeToDb was set.
        Task task = new Task(item, entity.writeToDb && db != null);
        if (task.writeToDb) {
            db.insert(item);
        }
        waiting.add(task);
        // Listeners see STATE_WAITING first; schedule() may then move the task straight to
        // DOWNLOADING.
        notifyState(item);
        schedule();
    }

    /** Whether a task with this url is queued, running or in the database. */
    public synchronized boolean exist(String url) {
        return find(url) != null || (db != null && db.findTask(url) != null);
    }

    /** Stops a running or waiting task (also one in an error state) and marks it paused. */
    public synchronized void pause(String url) {
        // take() stops a running task first. After stop() returns its thread writes nothing more,
        // so the partial file length below is final.
        Task task = take(url);
        DownloadDbItem item = task != null ? task.item : (db != null ? db.findTask(url) : null);
        // A task found only in the database, such as one in an error state, is paused through its
        // row.
        if (item != null && item.status != STATE_FINISHED && item.status != STATE_PAUSED) {
            if (task != null && task.writeToDb) {
                // the task has stopped writing: keep what its partial file holds
                db.updateProgress(url, partFile(item).length(), item.fileSize, STATE_PAUSED);
            }
            // A task held only in memory changes its state for listeners but never in the
            // database.
            changeState(item, task == null || task.writeToDb, STATE_PAUSED);
        }
        // take() may have freed a running slot.
        schedule();
    }

    /** Queues a paused or failed task again. */
    public synchronized void resume(String url) {
        // Memory-only tasks have no row, so they cannot be resumed.
        if (find(url) != null || db == null) {
            return;
        }
        DownloadDbItem item = db.findTask(url);
        if (item != null && item.status != STATE_FINISHED) {
            queue(item, STATE_RESUMED);
            schedule();
        }
    }

    public void deleteDownTask(String url) {
        deleteDownTask(url, false);
    }

    /** Stops the task and removes it; with deleteFile also its file and partial file. */
    public synchronized void deleteDownTask(String url, boolean deleteFile) {
        // The task is stopped before its row and files go, so its thread cannot write them again.
        Task task = take(url);
        DownloadDbItem item = task != null ? task.item : null;
        if (db != null) {
            // A task that is not in the pool still has its row and files removed.
            if (item == null) {
                item = db.findTask(url);
            }
            db.delete(url);
        }
        if (deleteFile && item != null) {
            new File(item.saveDir, item.fileName).delete();
            partFile(item).delete();
        }
        schedule();
    }

    private void requeue(String selection, int state) {
        // Oldest first, so tasks start again in the order they were added.
        for (DownloadDbItem item : db.findDownload(selection, "s." + DownloadDbHelper.ADDED + " asc, s._id asc",
                null, 0, new String[]{String.valueOf(state)})) {
            if (find(item.url) == null && (item.status != STATE_PAUSED || autoResumePaused)) {
                queue(item, item.status == STATE_PAUSED || item.status == STATE_RESUMED
                        ? STATE_RESUMED : STATE_WAITING);
            }
        }
        schedule();
    }

    private void queue(DownloadDbItem item, int state) {
        waiting.add(new Task(item, true));
        // The state is not written again when it is unchanged, e.g. a RESUMED row queued as
        // RESUMED.
        if (item.status != state) {
            changeState(item, true, state);
        }
    }

    /** Starts waiting tasks while there are free slots. */
    private void schedule() {
        // Runs after every change to waiting, running or maxTask. A slot freed by a finished task
        // is refilled from run().
        while (running.size() < maxTask && !waiting.isEmpty()) {
            Task task = waiting.removeFirst();
            if (task.writeToDb) {
                // the row may have been changed (e.g. its servers) or removed meanwhile
                DownloadDbItem row = db.findTask(task.item.url);
                if (row == null) {
                    // A removed row uses no slot; the loop goes on to the next waiting task.
                    continue;
                }
                // The fresh row replaces the item. The byte offset comes from the partial file's
                // length, not from this row.
                task.item = row;
            }
            // The task is registered before execute, so pause() and find() see it at once.
            running.put(task.item.url, task);
            changeState(task.item, task.writeToDb, STATE_DOWNLOADING);
            executor.execute(task);
        }
    }

    private Task find(String url) {
        // Looks in running, then in waiting in queue order. The database is not searched.
        Task task = running.get(url);
        if (task == null) {
            for (Task t : waiting) {
                if (t.item.url.equals(url)) {
                    return t;
                }
            }
        }
        return task;
    }

    /** Removes the task from the pool, stopping it if it runs. */
    private Task take(String url) {
        Task task = running.remove(url);
        if (task != null) {
            task.stop();
            return task;
        }
        for (Iterator<Task> it = waiting.iterator(); it.hasNext(); ) {
            task = it.next();
            if (task.item.url.equals(url)) {
                it.remove();
                return task;
            }
        }
        return null;
    }

    private void changeState(DownloadDbItem item, boolean toDb, int state) {
        // status changes even without toDb, so memory-only tasks still report the right state.
        item.status = state;
        if (toDb) {
            db.updateTaskState(item.url, state);
        }
        notifyState(item);
    }

    private void notifyState(DownloadDbItem item) {
        for (SimpleDownloadListener l : listeners) {
            // The fourth argument, userData2, is always null from this pool.
            l.onStateChanged(item.url, item.servers, item.userData, null, item.status);
        }
    }

    static File partFile(DownloadDbItem item) {
        return new File(item.saveDir, item.fileName + PART_SUFFIX);
    }

    /** The addresses to try: the url itself when it is a network url, else server + "/" + url. */
    static List<String> addresses(DownloadDbItem item) {
        List<String> list = new ArrayList<>();
        if (URLUtil.isNetworkUrl(item.url)) {
            list.add(item.url);
        } else if (item.servers != null) {
            for (String server : item.servers) {
                if (server != null && server.trim().length() > 0) {
                    list.add(StringUtils.combine(server.trim(), item.url, "/"));
                }
            }
        }
        // An empty list makes run() end with ERROR_NO_SERVER.
        return list;
    }

    private static long parseLong(String s) {
        try {
            // Gives -1 for a missing or malformed header, which the caller reads as an unknown
            // length.
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Called in finally, after the result is decided. Closing a stream that is already
                // closed is allowed.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One download, run on a pool thread. */
    private class Task implements Runnable {
        DownloadDbItem item;
        final boolean writeToDb;
        /**
         * Set under the task's monitor. Being volatile lets saveProgress and run read it without
         * that monitor.
         */
        volatile boolean stopped;

        Task(DownloadDbItem item, boolean writeToDb) {
            this.item = item;
            this.writeToDb = writeToDb;
        }

        /** After this returns the task writes no more to its file. */
        synchronized void stop() {
            stopped = true;
        }

        synchronized boolean write(OutputStream out, byte[] buf, int n) throws IOException {
            // Because this shares a monitor with stop(), a write either completes before stop()
            // returns or never starts.
            if (!stopped) {
                out.write(buf, 0, n);
            }
            return !stopped;
        }

        @Override
        public void run() {
            int result = ERROR_NO_SERVER;
            for (String address : addresses(item)) {
                result = transfer(address);
                // Network and server errors move on to the next address. Finished, file, space and
                // STOPPED results end the loop.
                if (result != ERROR_NETWORK && result != ERROR_SERVER) {
                    break;
                }
            }
            synchronized (DownloadPool.this) {
                // After a pause and resume, the entry may already belong to a new task for the
                // same url. Only this task's own entry is removed.
                if (running.get(item.url) == this) {
                    running.remove(item.url);
                }
                try {
                    // A stopped task leaves its state to pause() or deleteDownTask().
                    if (!stopped) {
                        changeState(item, writeToDb, result);
                        if (result == STATE_FINISHED) {
                            for (SimpleDownloadListener l : listeners) {
                                l.onTaskFinish(item.url, item.saveDir, item.fileName, item.userData, null,
                                        item.servers);
                            }
                        }
                    }
                } finally {
                    schedule(); // a failing listener must not hold up the waiting tasks
                }
            }
        }

        private void saveProgress(long downloaded, long total) {
            synchronized (DownloadPool.this) {
                // A stopped task's progress is dropped, so a deleted row is not written again and
                // pause() keeps its own figures.
                if (!stopped) {
                    item.downloaded = downloaded;
                    item.fileSize = total;
                    if (writeToDb) {
                        db.updateProgress(item.url, downloaded, total, STATE_DOWNLOADING);
                    }
                }
            }
        }

        /** Downloads from one address; returns STATE_FINISHED, an error code or STOPPED. */
        private int transfer(String address) {
            File dir = new File(item.saveDir);
            File part = partFile(item);
            // Also fails when the path exists as a plain file.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return ERROR_FILE;
            }
            // Gives 0 when there is no partial file, and then no Range header is sent.
            long have = part.length();
            int failure = ERROR_NETWORK;
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(address).openConnection();
                // A 15 s connect timeout and 30 s without data both end as an IOException,
                // reported as ERROR_NETWORK.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                // This still returns ERROR_SERVER below. The next address, or a later resume, then
                // starts from byte 0.
                if (code == 416) {
                    part.delete(); // the partial file does not fit the server's file: start over
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    return ERROR_SERVER;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 answer ignored the Range and sends the whole file, so the partial file
                    // is rewritten from the start.
                    have = 0;
                }
                long length = parseLong(conn.getHeaderField("Content-Length"));
                // Content-Length counts only this response. For example, 1000 bytes kept plus a
                // 206 of 4000 gives a total of 5000. Without the header the total stays 0.
                long total = length < 0 ? 0 : have + length;
                // Only the bytes still to come must fit.
                if (length > 0 && dir.getUsableSpace() < length) {
                    return ERROR_NO_SPACE;
                }
                in = conn.getInputStream();
                // failure is switched around each step so the catch can tell file errors from
                // stream errors.
                failure = ERROR_FILE;
                // The file is appended to only when resuming after a 206.
                out = new FileOutputStream(part, have > 0);
                failure = ERROR_NETWORK;
                // Written before the first read, so the row shows the total as soon as it is
                // known.
                saveProgress(have, total);
                byte[] buf = new byte[8192];
                long saved = System.currentTimeMillis();
                int n;
                while ((n = in.read(buf)) != -1) {
                    failure = ERROR_FILE;
                    if (!write(out, buf, n)) {
                        // The partial file keeps what was written, for a later Range request.
                        return STOPPED;
                    }
                    failure = ERROR_NETWORK;
                    have += n;
                    if (System.currentTimeMillis() - saved >= PROGRESS_INTERVAL) {
                        saveProgress(have, total);
                        saved = System.currentTimeMillis();
                    }
                }
                failure = ERROR_FILE;
                out.close();
                if (total > 0 && have < total) {
                    // The stream ended early. The next address resumes from the partial file.
                    return ERROR_NETWORK;
                }
                // With an unknown length, the final size becomes the total.
                saveProgress(have, have);
                // stop() cannot slip between this check and the rename. A task stopped here keeps
                // its partial file.
                synchronized (this) {
                    if (stopped) {
                        return STOPPED;
                    }
                    File target = new File(dir, item.fileName);
                    // Any file already at the target is removed first, so the new file takes its
                    // place.
                    target.delete();
                    return part.renameTo(target) ? STATE_FINISHED : ERROR_FILE;
                }
            } catch (IOException e) {
                // A file error with less than one buffer (8192 bytes) free is reported as
                // ERROR_NO_SPACE.
                return failure == ERROR_FILE && dir.getUsableSpace() < 8192 ? ERROR_NO_SPACE : failure;
            } finally {
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
