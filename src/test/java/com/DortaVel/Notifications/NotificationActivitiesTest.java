/*
 * Robolectric tests of the two notification activities and of the bitmap, class and deep-link
 * helpers. Before each test one notification with id 5 is posted. Each activity test reads the
 * Intent saved in that activity's own dismiss PendingIntent and launches the activity with it. It
 * then checks that the activity is finishing and that the notification manager holds nothing.
 */
package com.DortaVel.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.DortaVel.ScopaLaSfida.ScopaPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivitiesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE);

    @Before
    public void showNotification() throws Exception {
        // Id 5 is the id later passed to both getDismissPendingIntent calls, so a manager size of
        // 0 afterwards means this notification was cancelled.
        NotificationUtils.showNotification(context, NotificationUtilsTest.data("OPEN_APP"), false, 5);
    }

    private Activity launch(Class<? extends Activity> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so any work done in those
        // callbacks has already run when get() returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void clearerActivityCancelsItsNotificationAndFinishes() {
        // getSavedIntent reads the Intent inside the PendingIntent without sending it, so the test
        // can start ClearerActivity with that Intent directly.
        Intent intent = shadowOf(ClearerActivity.getDismissPendingIntent(5, context)).getSavedIntent();
        assertTrue(launch(ClearerActivity.class, intent).isFinishing());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void openerActivityCancelsItsNotificationAndOpensTheActivity() {
        Bundle extras = new Bundle();
        extras.putString("id", "n5");
        extras.putString("title", "Title");
        // The extras id and title come back on the started Intent as notificationID and title, and
        // the flag passed here becomes that Intent's flags.
        Intent intent = shadowOf(OpenerActivity.getDismissPendingIntent(5, context, extras,
                Intent.FLAG_ACTIVITY_NEW_TASK, ScopaPlayerActivity.class.getName())).getSavedIntent();
        Activity opener = launch(OpenerActivity.class, intent);
        assertTrue(opener.isFinishing());
        assertEquals(0, shadowOf(manager).size());
        Intent opened = shadowOf(opener).getNextStartedActivity();
        assertEquals(ScopaPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n5", opened.getStringExtra("notificationID"));
        assertEquals("Title", opened.getStringExtra("title"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());

        // With acName set to a class the app does not have, the opener still finishes but starts
        // no activity.
        intent.putExtra("acName", "com.DortaVel.Missing");
        opener = launch(OpenerActivity.class, intent);
        assertTrue(opener.isFinishing());
        assertNull(shadowOf(opener).getNextStartedActivity());
    }

    @Test
    public void appHelpersFindTheLaunchActivityDeepLinkAndIcon() {
        assertEquals(ScopaPlayerActivity.class, NotificationUtils.getApplicationClass(context));
        // The deep link is the data URI of the Intent that started the activity, given back as a
        // string.
        Activity game = launch(ScopaPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("scopa://table/4")));
        assertEquals("scopa://table/4", NotificationUtils.getActivityDeepLink(game));
        // Both helpers give a bitmap 48 pixels wide, one from NotificationUtils and one from a
        // fresh NotificationReceiver.
        assertEquals(48, NotificationUtils.getBitmapFromAssets(context).getWidth());
        assertEquals(48, new NotificationReceiver().getBitmapFromAssets(context).getWidth());
    }
}
