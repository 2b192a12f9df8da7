/*
 * Keeps the app running as a foreground service. Each start command fetches the notification
 * manager and, on Android 8.0 and later, registers a notification channel. It then promotes the
 * service with an ongoing notification that opens StartActivity when tapped. Returning
 * START_STICKY asks the system to recreate the service after it is killed, which runs the same
 * path again.
 */
package net.nordevo.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import net.nordevo.android.R;
import net.nordevo.android.ui.activity.StartActivity;

@SuppressWarnings("ALL")
public class MainService extends Service {

    private static final String TAG = "TC14";
    /**
     * Reused on every start, so repeated start commands replace the single notification instead of
     * adding new ones.
     */
    public static final int DEFAULT_NOTIFICATION_ID = 101;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        sendNotification();
        return Service.START_STICKY;
    }

    public void sendNotification() {
        //Создание нотификации
        String textChannel = "";
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26, so below that no channel is registered
            // before building.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "tcallerchannel";
                textChannel = channelId;
                NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                // The channel is constructed with high importance and then set to IMPORTANCE_NONE
                // before registration, so the registered importance is IMPORTANCE_NONE.
                channel.setImportance(NotificationManager.IMPORTANCE_NONE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setShowBadge(false);
                // Registering a channel whose id already exists does not create a duplicate, so
                // this may run on every start.
                notificationManager.createNotificationChannel(channel);
            }

            // The notification is ongoing and never auto-cancelled. Tapping it launches
            // StartActivity through a PendingIntent with request code 0.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, textChannel)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.notify_content_text))
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, StartActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setAutoCancel(false);
            // Posts the notification under DEFAULT_NOTIFICATION_ID and marks the service
            // foreground in one call.
            startForeground(DEFAULT_NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String getNotificationChannel(NotificationManager notificationManager) {

        String channelId = "tcallerchannel";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            channel.setImportance(NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }

        return channelId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
