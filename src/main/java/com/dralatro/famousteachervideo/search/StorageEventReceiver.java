package com.dralatro.famousteachervideo.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the media mount, unmount and scanner broadcasts and passes them on as StorageEventListener
 * calls, with the storage path from the intent's file:// data.
 */
public abstract class StorageEventReceiver extends BroadcastReceiver implements StorageEventListener {

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Must pair with register() on the same context; a second unregister throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The filter asks for the file scheme, so the data is always there.
        String path = intent.getData().getPath();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            onMounted(path);
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
            onUnmounted(path);
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            // The path is read but not passed on for a finished scan.
            onFileChanged();
        }
    }
}
