/*
 * Callback contract notified when stored files change or when a storage root is mounted or
 * unmounted.
 */
package com.dralatro.famousteachervideo.search;

public interface StorageEventListener {

    public void onFileChanged();

    public void onMounted(String root);

    public void onUnmounted(String root);

}
