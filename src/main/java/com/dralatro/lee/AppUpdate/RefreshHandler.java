/*
 * Handler helpers that take a Message from the pool with obtainMessage, attach an int or an
 * object, and queue it. The sendSync variants first remove pending messages with the same what, so
 * at most one of that kind waits in the queue; sendMsgAndObj does not remove any.
 */
package com.dralatro.lee.AppUpdate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RefreshHandler extends Handler {

    /**
     * Binds to the calling thread's Looper, which must exist.
     */
    public RefreshHandler(){
        super();
    }
    public RefreshHandler(Looper looper){
        super(looper);
    }

    public void sendMsgAndObj(int what,Object obj){
        final Message msg = obtainMessage(what);
        msg.obj = obj;
        sendMessage(msg);
    }

    /**
     *同步发送消息,消息中附带一个arg
     * @param what
     * @param arg1
     */
    public void sendSyncMessageAndArg(int what,int arg1){
        removeMessages(what);
        final Message msg = obtainMessage(what);
        msg.arg1 = arg1;
        sendMessage(msg);
    }


    /**
     * 同步发送消息，只会有一条what消息
     *
     * @param what
     */
    public void sendSyncMessage(int what) {
        removeMessages(what);
        final Message msg = obtainMessage(what);
        sendMessage(msg);
    }

    /**
     * 同步发送消息，只会有一条what消息，附带Object
     * @param what
     * @param object
     */
    public void sendSyncMessageAndObj(int what, Object object) {
        removeMessages(what);
        final Message msg = obtainMessage(what);
        msg.obj = object;
        sendMessage(msg);
    }




}
