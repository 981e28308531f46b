/*
 * Checks under Robolectric that the manifest sends Firebase messaging events to exactly one
 * service of the app, MyFirebaseMessagingService, and that this service takes a data message. The
 * test fails if onMessageReceived throws.
 */
package com.ralmelor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ralmelor.customComponents.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void messagingEventReachesTheServiceWhichTakesTheMessage() {
        // Setting the package limits the query to services declared by this app.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        // A second service declared for the same event would fail here.
        assertEquals(1, services.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("title", "New pictures");
        // setupService creates the service and runs onCreate before the message is handed over.
        // The RemoteMessage is built straight from a Bundle that holds the sender and a title.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }
}
