/*
 * Robolectric tests of scheduling, showing and clearing notifications through NotificationUtils
 * and NotificationReceiver. Scheduling sets an AlarmManager alarm whose PendingIntent carries the
 * notification as JSON under notification_data and its id under index. Sending that PendingIntent
 * and idling the main looper lets the receiver post the notification. The shadow alarm and
 * notification managers show what was scheduled and posted, so tests check results without real
 * waiting.
 */
package com.DortaVel.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.DortaVel.ScopaLaSfida.ScopaPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Application.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE);

    private void schedule(String type, String title, String alert, int pendingIndex, int notificationIndex) {
        // Argument order is type, link, title, alert, notification id, campaign, delay in ms,
        // pending index, notification index. The delay is fixed at 60000 ms and the id string is
        // built from the notification index, so index 7 gives n7.
        NotificationUtils.ScheduleNotification(context, type, "https://example.org/news", title, alert, "n" + notificationIndex,
                "spring", 60000, pendingIndex, notificationIndex);
    }

    /**
     * Builds the JSON text the receiver reads. NotificationActivitiesTest uses it too, which is
     * why it is static and package-visible. Here delay is a string.
     */
    static String data(String type) throws Exception {
        return new JSONObject().put("alert", "Body").put("title", "Title").put("link", "https://example.org/news")
                .put("type", type).put("notificationID", "n1").put("campaign", "spring").put("delay", "0").toString();
    }

    @Test
    public void scheduledNotificationIsShownWhenTheAlarmFires() throws Exception {
        long before = System.currentTimeMillis();
        schedule("OPEN_APP", "Title", "Body", 3, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The trigger time is only bounded, by the clock read before and after scheduling, each
        // plus the 60000 ms delay. The exact time read inside the call is not visible to the test.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(7, fired.getIntExtra("index", 0));
        assertEquals("Title", new JSONObject(fired.getStringExtra("notification_data")).getString("title"));

        // send() only queues the broadcast, and idling the main looper delivers it, so
        // notification 7 exists before it is looked up.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Title", shadowOf(shown).getContentTitle());
        assertEquals("Body", shadowOf(shown).getContentText());
        assertEquals("Body", shadowOf(shown).getBigText());
        // The small icon is looked up by the drawable name small_icon in the app package.
        assertEquals(context.getResources().getIdentifier("small_icon", "drawable", context.getPackageName()),
                shown.getSmallIcon().getResId());
        assertTrue(shown.getLargeIcon() != null);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Tapping opens ScopaPlayerActivity with notificationID n7, the id the helper built from
        // notification index 7, and the scheduled link.
        shown.contentIntent.send();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(ScopaPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n7", opened.getStringExtra("notificationID"));
        assertEquals("https://example.org/news", opened.getStringExtra("link"));
    }

    @Test
    public void eachNotificationOpensItsOwnDataEvenWithoutLinkOrIds() throws Exception {
        // Null link, id and campaign with zero delay still schedule an alarm. Posting notification
        // 5 afterwards must not change what notification 4 opens, so each content intent keeps its
        // own extras.
        NotificationUtils.ScheduleNotification(context, "OPEN_APP", null, "Older", "Body", null, null, 0, 1, 4);
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationUtils.showNotification(context, data("OPEN_APP"), false, 5);
        shadowOf(manager).getNotification(4).contentIntent.send();
        assertEquals("Older", shadowOf(context).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void missingOrEmptyTitleAlertOrTypeSchedulesNothing() {
        // Every call below has one of type, title or alert null or empty. None sets an alarm, so
        // the count stays 0.
        schedule(null, "Title", "Body", 1, 1);
        schedule("OPEN_APP", null, "Body", 1, 1);
        schedule("OPEN_APP", "Title", null, 1, 1);
        schedule("", "Title", "Body", 1, 1);
        schedule("OPEN_APP", "", "Body", 1, 1);
        schedule("OPEN_APP", "Title", "", 1, 1);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void linkTypesOpenTheLinkUnderTheDefaultIndex() throws Exception {
        // Both OPEN_URL and 1 make a link notification. With no index extra it is posted under
        // DEFAULT_LOCAL, and its content intent is ACTION_VIEW on the link.
        for (String type : new String[] {"OPEN_URL", "1"}) {
            new NotificationReceiver().onReceive(context, new Intent().putExtra("notification_data", data(type)));
            Intent view = shadowOf(shadowOf(manager).getNotification(NotificationUtils.DEFAULT_LOCAL).contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.org/news", view.getDataString());
        }
    }

    @Test
    public void badDataPostsNothing() throws Exception {
        NotificationReceiver receiver = new NotificationReceiver();
        // The three cases are text that is not JSON, JSON without link (org.json's put with a null
        // value removes the key), and no notification_data at all.
        receiver.onReceive(context, new Intent().putExtra("notification_data", "{not json").putExtra("index", 1));
        receiver.onReceive(context, new Intent().putExtra("notification_data",
                new JSONObject(data("OPEN_APP")).put("link", null).toString()).putExtra("index", 2));
        receiver.onReceive(context, new Intent().putExtra("index", 3));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void clearAllCancelsTheGivenAlarms() {
        schedule("OPEN_APP", "Title", "Body", 1, 11);
        schedule("OPEN_APP", "Title", "Body", 2, 12);
        // ClearAll takes pending indexes, not notification ids. Cancelling 1 leaves the alarm
        // scheduled with pending index 2, whose index extra is 12.
        NotificationUtils.ClearAll(context, new int[] {1});
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(12, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("index", 0));
    }

    @Test
    public void shownNotificationsAreCleared() throws Exception {
        for (int id = 1; id <= 3; id++) {
            NotificationUtils.showNotification(context, data("OPEN_APP"), false, id);
        }
        // ClearNotification cancels by notification id and leaves 1 and 3, and
        // ClearAllNotifications then removes the rest.
        NotificationUtils.ClearNotification(context, 2);
        assertNull(shadowOf(manager).getNotification(2));
        assertEquals(2, shadowOf(manager).size());
        NotificationUtils.ClearAllNotifications(context);
        assertEquals(0, shadowOf(manager).size());
    }
}
