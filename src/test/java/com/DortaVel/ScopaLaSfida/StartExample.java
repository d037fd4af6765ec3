/*
 * A walkthrough that runs as a test but has no assertions, so it fails only if a call throws. It
 * prints what each step gives back. It launches the game activity from the launch intent,
 * schedules notifications and fires their alarms, then taps one. It dismisses or opens
 * notifications through ClearerActivity and OpenerActivity, and clears alarms and notifications.
 * Finally it feeds an image to pickImage and lists installed apps. All steps share the Robolectric
 * application's notification and alarm managers, so each step sees what earlier ones posted or
 * scheduled.
 */
package com.DortaVel.ScopaLaSfida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.DortaVel.Notifications.ClearerActivity;
import com.DortaVel.Notifications.NotificationUtils;
import com.DortaVel.Notifications.OpenerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The start: Android (Robolectric) launches the app from its launch intent, then this example does
 * what the Unity game's scripts and the system would do, and prints what each call gives back.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Application.ALARM_SERVICE));

    /**
     * Title and text are read from the notification extras, where Notification.Builder stores the
     * content title and text.
     */
    private void printPosted() {
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("  posted #" + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("  notifications shown: " + notifications.getActiveNotifications().length);
    }

    /**
     * getShortClassName drops the package prefix when the class is in the app's own package.
     */
    private static String describe(Intent intent) {
        return intent.getComponent().getShortClassName() + " notificationID=" + intent.getStringExtra("notificationID")
                + " title=" + intent.getStringExtra("title");
    }

    @Test
    public void start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ScopaPlayerActivity game = Robolectric.buildActivity(ScopaPlayerActivity.class, launch).setup().get();
        System.out.println("launched " + launch.getComponent().getClassName() + ", resumed: " + game.isResumed());
        System.out.println("application class: " + NotificationUtils.getApplicationClass(game).getName());

        // The third call has an empty title, so going by the tests only two alarms are set, for
        // 101 and 102.
        NotificationUtils.ScheduleNotification(game, "OPEN_APP", "", "Daily bonus", "Your coins are waiting", "bonus-1", "daily", 5000, 1, 101);
        NotificationUtils.ScheduleNotification(game, "OPEN_URL", "https://example.org/tournament", "Tournament", "Starts in one hour", "tour-1", "events", 10000, 2, 102);
        NotificationUtils.ScheduleNotification(game, "OPEN_APP", "", "", "No title", "empty-1", "daily", 1000, 3, 103);
        System.out.println("alarms scheduled: " + alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Prints the time left rounded to whole seconds, about 5 and 10 here. fireAlarm then
            // sends the alarm at once instead of waiting.
            System.out.println("  alarm fires in ~" + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
            alarms.fireAlarm(alarm);
        }
        // Idling the main looper delivers the fired broadcasts, so the receiver posts before
        // printPosted reads the manager.
        shadowOf(game.getMainLooper()).idle();
        printPosted();

        // Sends the first active notification's content intent as a tap would, then idles so the
        // started activity is recorded.
        notifications.getActiveNotifications()[0].getNotification().contentIntent.send();
        shadowOf(game.getMainLooper()).idle();
        Intent opened = shadowOf(context).getNextStartedActivity();
        System.out.println("content intent of #101 opened: " + describe(opened));
        // Notification 102 is OPEN_URL, so its content intent holds an ACTION_VIEW on the link. It
        // is read without being sent.
        Intent view = shadowOf(shadowOf(notifications).getNotification(102).contentIntent).getSavedIntent();
        System.out.println("content intent of #102 is " + view.getAction() + " " + view.getDataString());

        // Launching ClearerActivity with its dismiss intent cancels notification 101.
        Robolectric.buildActivity(ClearerActivity.class,
                shadowOf(ClearerActivity.getDismissPendingIntent(101, game)).getSavedIntent()).setup();
        System.out.println("dismissed #101 through ClearerActivity");
        printPosted();

        Bundle extras = new Bundle();
        extras.putString("id", "tour-1");
        extras.putString("title", "Tournament");
        // The extras id and title are handed on as notificationID and title, and
        // FLAG_ACTIVITY_CLEAR_TOP as the started intent's flags.
        Activity opener = Robolectric.buildActivity(OpenerActivity.class, shadowOf(OpenerActivity.getDismissPendingIntent(102, game,
                extras, Intent.FLAG_ACTIVITY_CLEAR_TOP, ScopaPlayerActivity.class.getName())).getSavedIntent()).setup().get();
        System.out.println("OpenerActivity for #102 opened: " + describe(shadowOf(opener).getNextStartedActivity())
                + ", finishing: " + opener.isFinishing());
        printPosted();

        // 86400000 ms is 24 hours. Pending index 4 is what ClearAll below cancels, while
        // notification 105 is posted at once.
        NotificationUtils.ScheduleNotification(game, "OPEN_APP", "", "Come back", "We miss you", "back-1", "retention", 86400000, 4, 104);
        NotificationUtils.showNotification(game, new JSONObject().put("alert", "Table ready").put("title", "Scopa")
                .put("link", "").put("type", "OPEN_APP").put("notificationID", "t-1").put("campaign", "").put("delay", "0").toString(), false, 105);
        printPosted();
        System.out.println("alarms left before ClearAll: " + alarms.getScheduledAlarms().size());
        NotificationUtils.ClearAll(game, new int[] {4});
        System.out.println("alarms left after ClearAll: " + alarms.getScheduledAlarms().size());
        // Cancels every posted notification whatever its id. Scheduled alarms are left alone.
        NotificationUtils.ClearAllNotifications(game);
        printPosted();

        ByteArrayOutputStream picked = new ByteArrayOutputStream();
        // The raw bytes of the app_icon drawable act as the picked image's content.
        try (InputStream icon = game.getResources().openRawResource(game.getResources().getIdentifier("app_icon", "drawable", game.getPackageName()))) {
            icon.transferTo(picked);
        }
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // The content resolver serves these bytes for the URI, so pickImage has something to read
        // when the result arrives.
        shadowOf(game.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked.toByteArray()));
        game.pickImage(new PickedImageListener() {
            @Override
            public void onError(String errMsg) {
                System.out.println("pickImage error: " + errMsg);
            }

            @Override
            public void onImage(ReadData imageData) {
                System.out.println(String.format("pickImage gave %d JPEG bytes starting %02X %02X", imageData.Buffer.length,
                        imageData.Buffer[0], imageData.Buffer[1]));
            }
        });
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("picker asked: " + request.getAction() + " " + request.getType() + "; the user picks " + uri + " (" + picked.size() + " bytes)");
        // Answering with RESULT_OK and the URI as data takes the success path, and the listener
        // prints the byte count and first two bytes.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));

        for (String name : new String[] {"com.example.briscola", "com.android.settings"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Names starting with com.android get FLAG_SYSTEM, so only com.example.briscola should
            // be listed among these two.
            info.applicationInfo.flags = name.startsWith("com.android") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        System.out.println("installed apps (system apps left out): " + Arrays.toString(InstalledApps.getInstalledApps(game)));
    }
}
