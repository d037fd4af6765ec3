/*
 * Receives the alarm broadcasts that NotificationUtils.ScheduleNotification sets up and hands the
 * stored notification JSON and its display index to NotificationUtils.showNotification.
 */
package com.DortaVel.Notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver  
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("NotificationUtils","NotificationReceiver");
        // Broadcasts without the serialized notification are ignored.
        if (intent.hasExtra("notification_data"))
        {
        	String data = intent.getStringExtra("notification_data");
        	// A missing index falls back to DEFAULT_LOCAL, so all such notifications share one ID
        	// and replace each other when posted.
        	int index = intent.getIntExtra("index", NotificationUtils.DEFAULT_LOCAL);
        	Log.d("NotificationUtils","NotificationReceiver, got data: "+data+" index: "+index);
        	NotificationUtils.showNotification(context, data, false, index);
        }
	}
	
	public Bitmap getBitmapFromAssets(Context context)
	{
	    // Looks up the drawable named app_icon in the app's own package and decodes it.
	    Bitmap picture = BitmapFactory.decodeResource(
	    		context.getResources(),
                context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()));
	    return picture;
	}
	
}
