package com.evrario.sasy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Holds the app's one player. "startforeground" (from playlayout) shows the ongoing notification
 * and starts the player that playlayout made; the notification's buttons send "play", "prev" and
 * "next", which work the player screen's own controls, and "stop", which ends it all.
 */
public class notif_service extends Service {
    public static MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY below means the system does not restart this service with a null intent
        // after killing it, so the action is read without a null check.
        String action = intent.getAction();
        if ("startforeground".equals(action)) {
            // Channels exist only from Android O; below it the channel id is not used, so nothing
            // is created there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                        playlayout.CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            // The notification takes id 1, the id it is later looked up by.
            startForeground(1, new NotificationCompat.Builder(this, playlayout.CHANNEL_ID)
                    .setSmallIcon(R.drawable.notifimg).setContent(playlayout.notif_Layout).setOngoing(true).build());
            // The player must already be set before "startforeground" is sent, or this throws a
            // NullPointerException.
            player.start();
        } else if ("play".equals(action)) {
            // These click the player screen's own views, so the screen must still hold them; its
            // handlers then do the work.
            playlayout.play_img.performClick();
        } else if ("prev".equals(action)) {
            playlayout.pre_img.performClick();
        } else if ("next".equals(action)) {
            playlayout.next.performClick();
        } else if ("stop".equals(action)) {
            // Passing true also removes the notification.
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the service stops its player, so a newly opened track never plays beside it.
        player.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}
