package com.DortaVel.Notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity used to clear a notification and open the given activity with its data
 */
public class OpenerActivity extends Activity
{
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final NotificationManager manager = (NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE );
		// With no ID extra, -1 is cancelled.
		manager.cancel(getIntent().getIntExtra(NOTIFICATION_ID, -1));
		
		String acName = getIntent().getStringExtra("acName");
		// Default flags match those generateNotification sets on its in-app intent.
		int flags = getIntent().getIntExtra("flags", Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		String alert = getIntent().getStringExtra("alert");
		String title = getIntent().getStringExtra("title");
		String link = getIntent().getStringExtra("link");
		String type = getIntent().getStringExtra("type");
		// Read from id but forwarded as notificationID, so callers must store it under id.
		String id = getIntent().getStringExtra("id");
		String campaign = getIntent().getStringExtra("campaign");
		String delay = getIntent().getStringExtra("delay");
		
		try {
			
			// A null acName makes forName throw NullPointerException, which is not caught here.
			Class c = Class.forName(acName);
			if(c != null){
				Intent notificationIntent =  new Intent(this, c);
				
				 notificationIntent.setFlags(flags);
			     notificationIntent.putExtra("notification", "true");
			     notificationIntent.putExtra("type", type);
			     notificationIntent.putExtra("title", title);
			     notificationIntent.putExtra("alert", alert);
			     notificationIntent.putExtra("link",link);
			     notificationIntent.putExtra("notificationID", id);
			     notificationIntent.putExtra("campaign", campaign);
			     notificationIntent.putExtra("delay", delay);
			     
			     startActivity(notificationIntent); 
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Always finishes, even after a failed lookup, so this activity never stays visible.
		finish();
	}
	
	/**
	 * Returns an intent that dismisses the notification and opens the given activity when launched 
	 * @param notificationId ID of the cancelled notification
	 * @param context current context
	 * @param extras notification data passed to the opened activity
	 * @param flags flags of the intent that opens the activity
	 * @param acName class name of the activity to open
	 * @return pending intent that cancels the notification and opens the activity
	 */
	public static PendingIntent getDismissPendingIntent(int notificationId, Context context, Bundle extras, int flags, String acName)
	{
	   final Intent intent = new Intent(context, OpenerActivity.class);
	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	   intent.putExtra(NOTIFICATION_ID, notificationId);
	   // Extras are copied before flags and acName, so these two keys in the bundle are
	   // overwritten.
	   intent.putExtras(extras);
	   intent.putExtra("flags", flags);
	   intent.putExtra("acName", acName);
	   
	   // notificationId is the request code, so each notification gets its own pending intent;
	   // FLAG_CANCEL_CURRENT invalidates earlier ones with the same ID.
	   final PendingIntent dismissIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	   return dismissIntent;
	}
}
