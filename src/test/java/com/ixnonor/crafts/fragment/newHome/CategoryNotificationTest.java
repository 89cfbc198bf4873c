/*
 * Checks the category notification path. A push message handed to PushMessagingService ends in
 * notification 169, whose image comes from a StandIn server. Tapping that notification leads
 * through MainActivity to SecondMainActivity for the message's category. run executes the
 * CategoryNotification worker directly with given input, so the refusal cases are checked without
 * a push message.
 */
package com.ixnonor.crafts.fragment.newHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.MainLooper;
import com.ixnonor.crafts.StandIn;
import com.ixnonor.crafts.Starts;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.push.PushMessagingService;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryNotificationTest {
    static NotificationManager notifications() {
        return (NotificationManager) Starts.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static ListenableWorker.Result run(String image) {
        Data input = new Data.Builder().putString("category", "faces").putString("short_description", "Draw faces")
                .putString("imgurl", image).build();
        // doWork is called directly, so the worker's result comes back on the test thread.
        return TestWorkerBuilder.from(Starts.app(), CategoryNotification.class, Executors.newSingleThreadExecutor())
                .setInputData(input).build().doWork();
    }

    @Test
    public void aPushMessageBecomesACategoryNotificationThatOpensTheCategory() throws Exception {
        // Granted before the push, because the second test shows nothing is posted without this
        // permission.
        shadowOf(Starts.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try (StandIn server = StandIn.start(null)) {
            Bundle message = new Bundle();
            message.putString("category", "eyes");
            message.putString("short_description", "Big anime eyes in five steps");
            message.putString("imgurl", "https://images.example/img/eyes.png");
            Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(message));
            // The image is fetched while the server is up; the wait ends once notification 169 is
            // posted.
            MainLooper.idleUntil(() -> shadowOf(notifications()).getNotification(169) != null, 15000);
        }
        Notification posted = shadowOf(notifications()).getNotification(169);
        assertEquals("16969", posted.getChannelId());
        // Title and text come from the message's category and short_description.
        assertEquals("eyes", shadowOf(posted).getContentTitle().toString());
        assertEquals("Big anime eyes in five steps", shadowOf(posted).getContentText().toString());
        assertTrue(shadowOf(posted).getBigPicture() != null);

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap intent carries a deep link built from the category; starting MainActivity with
        // it opens SecondMainActivity with code eyes.
        assertEquals("http://deeplink.example/category/eyes", tap.getStringExtra("link"));
        Starts.main(tap);
        Intent page = Starts.next();
        assertEquals(SecondMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("eyes", page.getStringExtra("code"));
    }

    @Test
    public void nothingIsPostedWithoutPermissionImageOrALoadableImage() throws Exception {
        try (StandIn server = StandIn.start(null)) {
            // No POST_NOTIFICATIONS yet: the worker still reports success but posts nothing.
            assertEquals(ListenableWorker.Result.success(), run("https://images.example/img/a.png"));
            Starts.idleFor(1500);
            shadowOf(Starts.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            // An empty image url is refused the same way, with success and no notification.
            assertEquals(ListenableWorker.Result.success(), run(""));
            run("https://images.example/missing/a.png");
            // The missing image is requested, and the extra idle lets its failure be handled
            // before the final check.
            MainLooper.idleUntil(() -> server.served("/missing/a.png"), 15000);
            Starts.idleFor(500);
        }
        // None of the three runs posted notification 169.
        assertNull(shadowOf(notifications()).getNotification(169));
    }
}
