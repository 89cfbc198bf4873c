/*
 * Turns each incoming message into one WorkManager job that runs CategoryNotification with the
 * message's data as its input.
 */
package com.ixnonor.crafts.push;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;

import java.util.HashMap;

/**
 * The app's push receiver: a message's data becomes a CategoryNotification job.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // The string map is copied into a HashMap<String, Object> because Data.Builder.putAll
        // takes Object values; an empty data map gives empty input.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(CategoryNotification.class)
                .setInputData(new Data.Builder().putAll(new HashMap<String, Object>(message.getData())).build())
                .build());
    }
}
