package com.ixnonor.crafts.push;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;

import java.util.Map;

/**
 * The app's push receiver: a category message becomes a CategoryNotification job.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data.containsKey("category")) {
            WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(CategoryNotification.class)
                    .setInputData(new Data.Builder()
                            .putString("category", data.get("category"))
                            .putString("short_description", data.get("short_description"))
                            .putString("imgurl", data.get("imgurl"))
                            .build())
                    .build());
        }
    }
}
