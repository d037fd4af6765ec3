/*
 * Robolectric tests of ScopaPlayerActivity. They check that the package's launch intent resolves
 * to it and that pickImage asks the system for an image with ACTION_GET_CONTENT and reports
 * through a PickedImageListener. They also check that InstalledApps leaves out system packages.
 * The listener writes each callback as a line in results, so one list comparison checks both the
 * order and the count of reports.
 */
package com.DortaVel.ScopaLaSfida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScopaPlayerActivityTest {

    private final List<String> results = new ArrayList<>();
    /**
     * onImage records the first two buffer bytes in hex. A JPEG starts with FF D8, so that pair
     * marks a JPEG result.
     */
    private final PickedImageListener listener = new PickedImageListener() {
        @Override
        public void onError(String errMsg) {
            results.add("error: " + errMsg);
        }

        @Override
        public void onImage(ReadData imageData) {
            results.add(String.format("image: %02X %02X", imageData.Buffer[0], imageData.Buffer[1]));
        }
    };
    private ScopaPlayerActivity activity;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ScopaPlayerActivity.class.getName(), launch.getComponent().getClassName());
        // The activity is built from the manifest's launch intent, after checking that it names
        // ScopaPlayerActivity, so every test starts as the system would start the app.
        activity = Robolectric.buildActivity(ScopaPlayerActivity.class, launch).setup().get();
    }

    @Test
    public void launchIntentStartsTheGameActivity() {
        assertTrue(activity.isResumed());
    }

    /** Picks once through the system picker and answers it with the given result. */
    private void pick(int resultCode, Intent data) {
        activity.pickImage(listener);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // receiveResult answers the recorded request as if the picker returned, which reaches the
        // activity's onActivityResult with the request code it used.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void pickedImageComesBackAsJpeg() {
        pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(Arrays.asList("image: FF D8"), results);
    }

    @Test
    public void everyFailedPickReportsAnError() {
        activity.pickImage(listener);
        // A second pickImage while the first is still pending reports doppia richiesta at once.
        // The call with the unrelated request code 12345 adds nothing, since the list then holds
        // only that one error.
        activity.pickImage(listener);
        activity.onActivityResult(12345, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("error: doppia richiesta"), results);
        // Answers the first, still pending request with RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Null data, data without a URI and RESULT_FIRST_USER each give their own error.
        // RESULT_FIRST_USER is 1, which the last message shows.
        pick(Activity.RESULT_OK, null);
        pick(Activity.RESULT_OK, new Intent());
        pick(Activity.RESULT_FIRST_USER, null);
        assertEquals(Arrays.asList("error: doppia richiesta", "error: RESULT CANCELED", "error: data are null",
                "error: uri is null", "error: RESULT CODE not valid 1"), results);
    }

    @Test
    public void installedAppsListsOnlyNonSystemApps() {
        for (String name : new String[] {"com.example.user", "com.example.system"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Only the package whose name ends in system gets FLAG_SYSTEM.
            info.applicationInfo.flags = name.endsWith("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        List<String> apps = Arrays.asList(InstalledApps.getInstalledApps(activity));
        assertTrue(apps.contains("com.example.user"));
        assertTrue(!apps.contains("com.example.system"));
    }
}
