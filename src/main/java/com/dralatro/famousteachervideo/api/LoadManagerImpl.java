/*
 * Declares the load operations LoadManager implements; wait(int) and notify(int) overload, not
 * replace, Object's monitor methods.
 */
package com.dralatro.famousteachervideo.api;

public interface LoadManagerImpl<T> {
    T doInBackground(Object userData, int pos);

    void wait(int requestId);

    void notify(int requestId);

    void destroyLoadManager(String tag);

    void execution(int requestId, Object userData);

    void execution(int requestId, Object userData, int pos);
}
