package com.DortaVel.Notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity used to clear notifications
 */
public class ClearerActivity extends Activity
{
	/**
	 * Key under which the notification ID to cancel travels in the launching intent.
	 */
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final NotificationManager manager = (NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE );
		// A missing extra falls back to -1, so cancel is then called with an ID that no posted
		// notification is expected to have.
		manager.cancel(getIntent().getIntExtra(NOTIFICATION_ID, -1));
		// Finishes at once so the activity only cancels and never stays on screen.
		finish();
	}
	
	/**
	 * Returns an intent used to dismiss notifications when launched 
	 * @param notificationId ID of the cancelled notification
	 * @param context current context
	 * @return intent that can be launched to cancel notification
	 */
	public static Intent getDismissIntent(int notificationId, Context context)
	{
		final Intent intent = new Intent(context, ClearerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(NOTIFICATION_ID, notificationId);
		return intent;
	}

	/**
	 * Returns an intent used to dismiss notifications when launched 
	 * @param notificationId ID of the cancelled notification
	 * @param context current context
	 * @return pending intent that can be used as a delete intent for a notification builder
	 */
	public static PendingIntent getDismissPendingIntent(int notificationId, Context context)
	{
	   final Intent intent = getDismissIntent(notificationId, context);
	   // The notification ID is the request code, so FLAG_CANCEL_CURRENT replaces only the dismiss
	   // pending intent of that same notification.
	   final PendingIntent dismissIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	   return dismissIntent;
	}
}
