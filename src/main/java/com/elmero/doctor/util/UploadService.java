/*
 * A started-only service that kicks off the upload and stops at once, leaving the work to
 * UploadDataUtil's own thread.
 */
package com.elmero.doctor.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Uploads the user's unsynced data while the app is in the background, then stops.
 */
public class UploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // upLoadData runs the uploads on its own worker thread
        UploadDataUtil.getinstance(getApplicationContext()).upLoadData();
        // stopSelf(startId) stops only when no newer start request has arrived, and
        // START_NOT_STICKY keeps the system from restarting the service after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
