/*
 * Tests the app's Firebase message service. A message that carries data must start MyJobService
 * with the tag my-job-tag, and that service must stop itself after one start command. A message
 * that carries only a notification must start no service and post no notification.
 */
package com.almerel.almerel.antispamvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @Test
    public void aDataMessageSchedulesMyJobServiceWhichRunsAndStops() {
        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("job", "clean");
        // RemoteMessage reads its fields from the Bundle. Keys that begin with gcm.n. in the
        // second test are taken as notification fields rather than data.
        service.onMessageReceived(new RemoteMessage(message));

        // Scheduling through the job dispatcher shows up here as a started service intent, with
        // the job's tag in the dispatcher's extra.
        Intent job = shadowOf(service).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("my-job-tag", job.getStringExtra("com.firebase.jobdispatcher.TAG"));
        // Building the service from that intent and sending one start command runs the job, so the
        // check can see it stop itself.
        MyJobService jobService = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        assertTrue(shadowOf(jobService).isStoppedBySelf());
    }

    @Test
    public void aNotificationOnlyMessageSchedulesNothing() {
        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "hello");
        service.onMessageReceived(new RemoteMessage(message));

        assertNull(shadowOf(service).getNextStartedService());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
