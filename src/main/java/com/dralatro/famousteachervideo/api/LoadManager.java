/*
 * Runs a paged load on a background HandlerThread and feeds each page back to subclass callbacks.
 * execution resets state, calls onCreateLoad and posts position pos to the thread handler. That
 * handler calls doInBackground and sends the result, tagged with the generation it was posted
 * under, to the UI handler. There onLoading decides whether the next position is posted after 200
 * ms or the load ends with onLoadFinished. wait parks the next position in waitPos, notify resumes
 * from it, and destroyLoadManager drops both handlers and quits the thread.
 */
package com.dralatro.famousteachervideo.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dralatro.lee.AppUpdate.RefreshHandler;
import com.dralatro.lee.AppUpdate.Utils;

public abstract class LoadManager<T> implements LoadManagerImpl<T>{

    private static final boolean DEBUG = false;
    /**
     * Message codes: MSG_UPDATE asks the thread for one load and MSG_DOING carries its result
     * back; MSG_START is handled as a no-op.
     */
    private static final int MSG_UPDATE = 0x300;
    private static final int MSG_START = 0x301;
    private static final int MSG_DOING = 0x302;
    /**
     * Bundle key under which each load message carries the generation it was posted in.
     */
    private static final String KEY_GENERATION = "generation";

    private HandlerThread thread;
    private RefreshHandler mThreadHandler;
    private RefreshHandler mUiHandler;

    /**
     * While true, an accepted result records the next position in waitPos instead of posting it.
     */
    private boolean waiting = false;
    private Object userData;
    private int waitPos = 0;
    // Counts execution calls on the main thread; a load carries the count it was posted under.
    private int generation = 0;

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public LoadManager(String tag){
        thread = new HandlerThread(tag);
        thread.start();

        mThreadHandler = new RefreshHandler(thread.getLooper()) {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_UPDATE:
                        // Runs on the HandlerThread; arg1 is the request id and arg2 the position,
                        // and the message's Bundle is handed on so the generation reaches the UI
                        // side.
                        T result = doInBackground(msg.obj, msg.arg2);
                        postToUi(mUiHandler, MSG_DOING, msg.arg1, msg.arg2, result, msg.getData());
                        break;
                }
            }
        };


        mUiHandler = new RefreshHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_START:
                        break;
                    case MSG_DOING:
                        // A result of a load posted before the latest execution is dropped.
                        if (msg.getData().getInt(KEY_GENERATION) != generation) {
                            break;
                        }

                        // keep loading the next position until onLoading reports it is done
                        if(onLoading(msg.arg1, (T) msg.obj, msg.arg2)){

                            // Example: a result for position 3 is accepted, so position 4 is next;
                            // while waiting it is stored in waitPos, otherwise it is posted after
                            // 200 ms.
                            if(isWaiting()){
                                waitPos = ++msg.arg2;
                            }else {
                                postToThread(msg.arg1, userData, ++msg.arg2, 200);
                            }
                        } else {
                            // The result passed here is the one onLoading just returned false for.
                            onLoadFinished(msg.arg1, (T) msg.obj);
                        }
                        break;
                }
            }
        };
    }


    @Override
    public void wait(int requestId) {
        setWaiting(true);
    }

    @Override
    public void notify(int requestId) {
        setWaiting(false);
        // Resumes with no delay at the position saved by the last accepted result while waiting,
        // or at 0 if execution reset waitPos and nothing was saved since.
        postToThread(requestId, userData, waitPos, 0);
    }

    @Override
    public void destroyLoadManager(String tag) {
        // Once the handlers are nulled, postToThread and postToUi do nothing because of their null
        // checks.
        mThreadHandler.removeCallbacksAndMessages(null);
        mThreadHandler = null;

        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;

        thread.quit();
    }



    private void postToThread(int requestId, Object userData, int pos, int delay){
        if(!Utils.isNull(mThreadHandler)) {
            LogHelper.LOGD(getClass().getName(), "postToUi");
            // At most one load stays queued: a newer post replaces any pending MSG_UPDATE.
            mThreadHandler.removeMessages(MSG_UPDATE);
            Message msg = mThreadHandler.obtainMessage(MSG_UPDATE);
            msg.arg1 = requestId;
            msg.arg2 = pos;
            msg.obj = userData;
            msg.getData().putInt(KEY_GENERATION, generation);
            mThreadHandler.sendMessageDelayed(msg, delay);
        }
    }

    private void postToUi(Handler handler, final int what, int requestId, int pos, Object result, Bundle data){
        if(!Utils.isNull(handler)){
            handler.removeMessages(what);
            Message msg = handler.obtainMessage(what);
            msg.arg1 = requestId;
            msg.arg2 = pos;
            msg.obj = result;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void execution(int requestId, Object userData){
        execution(requestId, userData, 0);
    }

    /**
     * Starts a new request at pos; the two-argument form starts at 0.
     */
    @Override
    public void execution(int requestId, Object userData, int pos) {

        this.userData = userData;
        waitPos = 0;
        waiting = false;
        generation++;

        // Dropping queued work from both handlers, and the generation check for a load still
        // running, keep results of a previous request from reaching the callbacks of this one.
        mUiHandler.removeCallbacksAndMessages(null);
        mThreadHandler.removeCallbacksAndMessages(null);

        onCreateLoad(requestId);

        postToThread(requestId, userData, pos, 0);

    }

    protected abstract void onCreateLoad(int requestId);

    protected abstract void onLoadFinished(int requestId, T object);

    /**
     * Return true to load pos + 1 next, or false to finish with onLoadFinished.
     */
    protected abstract boolean onLoading(int requestId, T object, int pos);

}
