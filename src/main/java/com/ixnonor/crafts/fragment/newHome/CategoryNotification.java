/*
 * Runs as a WorkManager job that turns its input data (category, short description, image URL)
 * into a big-picture notification which opens MainActivity with a category link. doWork reads the
 * three input strings, checks the notification permission and passes them to showNotification.
 * showNotification sets up the channel, tap intent and default icon, then asks Glide for the
 * image. The notification is posted only from Glide's ready callback, so it appears after doWork
 * has already returned. It does not appear at all when the URL is null or empty or the image fails
 * to load.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import animedrawing.tutorial.stepbystep.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixnonor.crafts.activity.MainActivity;

public class CategoryNotification extends Worker {
    public CategoryNotification(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        android.util.Log.d("categoryNotification", "in constructor");
    }


    /**
     * Builds and posts the notification. Exceptions before the Glide request are caught and logged
     * at the end, and exceptions inside the image callback are caught there, so none reach doWork.
     */
    private void showNotification(Context context, String category, String shortDescription, String imgurl) {
        try {
            Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The builder in the callback uses this same ID, so it has to match the channel
            // registered below or Android 8 and later will not show the notification.
            String CHANNEL_ID = "16969";
            Intent intent = new Intent(context, MainActivity.class);
            // MainActivity receives the category through the "link" extra; the category is
            // concatenated as is, so a category "abc" gives a link ending in /category/abc.
            intent.putExtra("link", "http://deeplink.example/category/"+category);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The fixed request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent on
            // every run and overwrites its link extra with the latest category. FLAG_IMMUTABLE is
            // required for PendingIntents from Android 12.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            String name = "Video Reminder";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8 (API 26). Creating a channel whose ID is already
            // registered does not add a second one, so repeating this on every run is harmless.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }



            // The launcher bitmap is decoded before the request and captured by the callback as
            // the large icon, while the downloaded image fills the expanded BigPictureStyle area.
            Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher1);

            // Without a usable URL no request is made and nothing is posted.
            if(imgurl!=null && !imgurl.isEmpty()) {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imgurl)
                        .into(new CustomTarget<Bitmap>() {
                            // Only defers to the base class, so a failed download ends without any
                            // notification.
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }

                            // Nothing to release here, because the bitmap is handed to the
                            // notification and the target holds no view.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            // Called once Glide has decoded the image; the builder is assembled
                            // here because the big picture only exists at this point.
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                try {

                                    NotificationCompat.Builder mBuilder =
                                            new NotificationCompat.Builder(context, CHANNEL_ID)
                                                    .setSmallIcon(R.drawable.video_player_ic)
                                                    .setContentTitle(category)
                                                    .setContentText(shortDescription)
                                                    .setLargeIcon(largeIcon)
                                                    .setStyle(new NotificationCompat.BigPictureStyle()
                                                            .bigPicture(resource))
                                                    .setAutoCancel(true)
                                                    .setSound(notificationSoundUri)
                                                    .setContentIntent(pendingIntent)
                                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                    // A constant ID makes each new notification replace the
                                    // previous one instead of stacking.
                                    int mNotificationId = 169;
                                    notificationManager.notify(mNotificationId, mBuilder.build());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
            }

            // Logged as soon as the Glide request is queued, before the image arrives, so it does
            // not confirm that a notification was shown.
            android.util.Log.d("enterLastPage", "notification endgame");
        } catch (Exception ex) {
            android.util.Log.d("enterLastPage", "notification error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns success whether or not a notification is posted, so WorkManager does not retry this
     * job.
     */
    @NonNull
    @Override
    public Result doWork() {
        android.util.Log.d("categoryNotification", "in do work");

        // A missing key comes back as null, and a null imgurl leads to no notification.
        String category = getInputData().getString("category");
        String short_description = getInputData().getString("short_description");
        String imgUrl = getInputData().getString("imgurl");
        // On Android 13 and later POST_NOTIFICATIONS is a runtime permission; without it the job
        // still succeeds but shows nothing.
        if (ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

            showNotification(getApplicationContext(), category, short_description, imgUrl);
        }

        return Result.success();
    }
}
