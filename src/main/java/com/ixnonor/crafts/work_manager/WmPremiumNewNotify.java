package com.ixnonor.crafts.work_manager;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import animedrawing.tutorial.stepbystep.R;

/**
 * The premium reminder MainActivity schedules for the next 10:00. It is skipped for premium users,
 * with notifications turned off in settings, or without the notification permission.
 */
public class WmPremiumNewNotify extends Worker {
    public WmPremiumNewNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** The extra that tells MainActivity which reminder was tapped. */
    String entryExtra() {
        return "fromEnterPremiumHome";
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!prefs.getBoolean("premiumapp", false) && prefs.getBoolean("notification", true)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fromCardView", "fromCardNotifyPremium");
            intent.putExtra(entryExtra(), true);
            post(context, 170, R.string.premium_notify_title, R.string.premium_notify_text, intent);
        }
        return Result.success();
    }

    /** Posts a notification on channel Others that opens the given intent, if the app may notify. */
    public static void post(Context context, int id, int title, int text, Intent tap) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        tap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManagerCompat.from(context).notify(id, new NotificationCompat.Builder(context, "Others")
                .setSmallIcon(R.drawable.video_player_ic)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
