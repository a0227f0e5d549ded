/*
 * A foreground service that owns the MediaProjection and the floating ControlBean panel. onCreate
 * posts the foreground notification and gets the window manager. Each start command clears any
 * earlier panel and projection, builds a projection from the permission result carried in the
 * intent, and creates a new panel with it. The panel calls stopSelfService when the user confirms
 * closing, and onDestroy then removes the overlay, stops the projection and clears isStart.
 */
package com.lorreza.ocr.screenpick;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.lorreza.ocr.R;
import com.lorreza.ocr.ui.LoupeScreenActivity;

public class FloatService extends Service implements ControlBean.ControlCallback {
    private ControlBean optBean;
    private WindowManager manager;
    private LayoutInflater inflater;
    public static final String FILENAME_KEY = "filename_key";
    public static final String LIST_KEY = "list_key";
    /**
     * Static flag, true from onCreate to onDestroy, that other code can read to see whether the
     * service is running.
     */
    public static boolean isStart = false;
    private MediaProjection mMediaProjection;

    /**
     * Channel id, name and description used only for the Android 8+ notification.
     */
    private final String NOTIFICATION_CHANNEL_ID = "com.tencent.trtc.apiexample.MediaService";
    private final String NOTIFICATION_CHANNEL_NAME = "com.tencent.trtc.apiexample.channel_name";
    private final String NOTIFICATION_CHANNEL_DESC = "com.tencent.trtc.apiexample.channel_desc";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FloatService.isStart = true;
        // The service goes into the foreground before onStartCommand asks for a projection.
        startNotification();
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // haveRemove makes this a no-op if the panel already removed itself.
        if (optBean != null) {
            optBean.clearView();
        }
        // The intent must carry the "code" and "data" extras from the capture-permission result.
        // A repeat start stops the projection of the earlier consent.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        // A missing "code" extra falls back to -1. MediaProjectionManager returns null for a
        // result that is not OK, and setUpVirtualDisplay then skips capture.
        mMediaProjection = ((MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE)).
                getMediaProjection(intent.getIntExtra("code", -1), (Intent) intent.getParcelableExtra("data"));
        // Building the panel attaches the overlay and creates the capture display in one step.
        optBean = new ControlBean(this, inflater, manager, this, mMediaProjection);
        // Not sticky: a restart by the system would bring a null intent and no consent.
        return START_NOT_STICKY;
    }

    /**
     * Below Android 8 nothing happens, so the service is never made foreground there.
     */
    public void startNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, LoupeScreenActivity.class);
            // The immutable flag sets the PendingIntent's mutability, which newer Android versions
            // require.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("屏幕识别已开启")
                    .setContentText("点击识别按钮可识别当前屏幕文字")
                    .setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.build();
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // The foreground notification id must be non-zero.
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed before the projection stops, so no panel stays on screen without
        // a capture source.
        if (optBean != null) {
            optBean.clearView();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        FloatService.isStart = false;
    }

    @Override
    public void stopSelfService() {
        // stopSelf leads to onDestroy, which does the cleanup.
        stopSelf();
    }
}
