package com.DortaVel.Notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modulo di gestione notifiche Push aperte scelte
 */
public class NotificationUtils 
{
	/**
	 * Default notification ID for local notifications when no index is supplied.
	 */
	public 	static final int			DEFAULT_LOCAL	= 9999;
	
	/**
	 * Default notification ID reserved for push notifications.
	 */
	public 	static final int			DEFAULT_PUSH	= 8888;
	public static final String 			TAG 			= "NotificationUtils";
	public static boolean 				logEnabled 		= true;
	
	/**
	 * Expects message to be the JSON built by ScheduleNotification; index becomes the notification
	 * ID, so equal indices overwrite.
	 */
	public static void showNotification(Context context, String message, boolean checkForDup, int index)
	{
		generateNotification(context, message, checkForDup, index);
	}
	
	/**
	 * Schedule a notification
	 * @param context contest to launch the notification
	 * @param type type of notification
	 * @param link link of the notification (may be an URL or an intent extra)
	 * @param title title of the notification text
	 * @param alert body of the notification text
	 * @param notificationID unique identifier of the notification
	 * @param campaignID unique identifier of the notification campaign
	 * @param delay delay (in milliseconds) after which the notification needs to be shown
	 * @param pendingIndex pending intent index used to schedule a notification
	 * @param notificationIndex notification index used to display it
	 */
	public static void ScheduleNotification(Context context, String type, String link, String title, String alert, String notificationID, String campaignID, long delay, int pendingIndex, int notificationIndex){
		Calendar calendar = Calendar.getInstance();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		
		LogIfEnabled("ScheduleNotification: " + title);
		
		
		// Title, alert and type must be non-null and non-empty; link, notificationID and
		// campaignID may be null.
		if(title == null){
			LogIfEnabled("Notification Title is NULL");
			return;
		}
		else if(alert == null){
			LogIfEnabled("Notification Alert is NULL");
			return;
		}
		else if(type == null){
			LogIfEnabled("Notification Type is NULL");
			return;
		}
		
		else if(title.length() <= 0){
			LogIfEnabled("Notification Title is EMPTY");
			return;
		}
		else if(alert.length() <= 0){
			LogIfEnabled("Notification Alert is EMPTY");
			return;
		}
		else if(type.length() <= 0){
			LogIfEnabled("Notification Type is EMPTY");
			return;
		}
		
		LogIfEnabled("ScheduleNotification: parsed");
		
		//passo tutti i dati della notifica all'intent
		
		
		JSONObject j = new JSONObject();
		try {
			j.put("alert", alert);
			j.put("title", title);
			// A null value would remove the key and make generateNotification's getString fail, so
			// the optional fields are stored as empty strings.
			j.put("link", link != null ? link : "");
			j.put("type", type);
			j.put("notificationID",notificationID != null ? notificationID : "");
			j.put("campaign",campaignID != null ? campaignID : "");
			// Stored as a string because generateNotification reads it back with getString.
			j.put("delay", String.valueOf(delay));
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		 
	
		final Bundle b = new Bundle();
		b.putString("notification_data", j.toString() );
		intent.putExtra("index", notificationIndex);
		intent.putExtras(b);
		
		//ogni intent di notifica viene registrato nella alarm manager con un indice per trovarlo in memoria
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		LogIfEnabled(String.format("ScheduleNotification: setting alarm %d in %d millis", pendingIndex, delay));
		
		// RTC fires at wall-clock time and does not wake the device, so the alarm may be delivered
		// late while asleep. Example: now 1,000,000 ms with delay 60,000 fires at 1,060,000.
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis() + delay, pendingIntent);
		
		LogIfEnabled("ScheduleNotification: set");
	}
	
	@SuppressWarnings("rawtypes")
	private static void generateNotification(Context context, String message, boolean checkForDup, int notificationKey)	{

		if (logEnabled) Log.d(TAG, "generateNotification: " + message);
		
		String alert;
		String title;
		String link;
		String type;
		String notificationID;
		String campaign;
		String delay;
		
		//il messaggio arriva sottoforma di dati di una notifica serializzati in json, li recupero tutti
		
		try {
			// All seven keys must be present; any missing or null one aborts without showing a
			// notification.
			JSONObject json = new JSONObject(message);
			alert = json.getString("alert");
			title = json.getString("title");
			link = json.getString("link");
			type = json.getString("type");
			notificationID = json.getString("notificationID");
			campaign = json.getString("campaign");
			delay = json.getString("delay");
			
			
			if(logEnabled) Log.i(TAG, "json ok, type: " + type);
		} catch (JSONException e) {
			
			if(logEnabled) Log.e(TAG, "json error");
			e.printStackTrace();
			return;
		}

			
		
		final long when = System.currentTimeMillis();
		
		if (logEnabled) Log.d(TAG, "generateNotification: checkDate Passed");
		
		String activityName = null;
		
		try{
			// Failure leaves activityName null, so Class.forName below throws and c stays null.
			activityName = getActivityName(context);
			if(logEnabled) Log.i(TAG, "activity name "+activityName);
		}
		catch(Exception e){
			if(logEnabled) Log.e(TAG, "exc activityName");
			e.printStackTrace();
		}
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = null; 
		Class c = null;
		
		try{
			c = Class.forName(activityName);
			notificationIntent = new Intent(context, c);
			if(logEnabled) Log.i(TAG, "CLASS " +Class.forName(activityName).toString());
		}
		catch(Exception e){
			if(logEnabled) Log.e(TAG, "exc class");
			e.printStackTrace();
			notificationIntent = new Intent();
		}
				// When the launch activity class cannot be resolved, nothing is posted.
				if(c == null){
					if(logEnabled) Log.e(TAG, "no class");
				}
				else {
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The numeric string "1" is also accepted for OPEN_URL, unrelated to the enum
				// ordinal 2.
				if( type.equals(Type.OPEN_URL.toString()) || type.equals("1")){
					
					if (logEnabled) Log.d(TAG, "Open URL intent");
					
			       // Replaces the class-targeted intent, dropping the flags set just above; the
			       // link is opened by whatever app handles its URI.
			       notificationIntent = new Intent(Intent.ACTION_VIEW);
			       notificationIntent.putExtra("notification", "true");
			       notificationIntent.putExtra("type", type);
			       notificationIntent.putExtra("title", title);
			       notificationIntent.putExtra("alert", alert);
			       notificationIntent.putExtra("link",link);
			       notificationIntent.putExtra("notificationID", notificationID);
			       notificationIntent.putExtra("campaign", campaign);
			       notificationIntent.putExtra("delay", delay);
			      
			       
			       
			       
			       notificationIntent.setData(Uri.parse(link));
				}
				else {
			       //aggiungo i dati nell'intent per semplicità
			       notificationIntent.putExtra("notification", "true");
			       notificationIntent.putExtra("type", type);
			       notificationIntent.putExtra("title", title);
			       notificationIntent.putExtra("alert", alert);
			       notificationIntent.putExtra("link",link);
			       notificationIntent.putExtra("notificationID", notificationID);
			       notificationIntent.putExtra("campaign", campaign);
			       notificationIntent.putExtra("delay", delay);
			       notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				
				

			
				//costruisco la notifica con la solita grafica
		          NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
		          .setContentTitle(title)
		          .setContentText(alert)
		          .setSmallIcon(context.getResources().getIdentifier("small_icon", "drawable", context.getPackageName()))
		          .setWhen(when)      
		          .setLargeIcon(NotificationUtils.getBitmapFromAssets(context))
		          .setLights(Color.BLUE, 1, 2)
		          .setAutoCancel(true)
		          .setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
		          // The notification ID is the request code, so each posted notification keeps its own
		          // content pending intent; FLAG_UPDATE_CURRENT only refreshes one posted under the same ID.
		          PendingIntent intent = PendingIntent.getActivity(context, notificationKey, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		          notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(intent);		      
		          
		          Notification n = notificationBuilder.build();
		          // Sound and vibration are added after build so the builder's own defaults are
		          // kept.
		          n.defaults|= Notification.DEFAULT_SOUND;
		          n.defaults|= Notification.DEFAULT_VIBRATE;
		          notificationManager.notify(notificationKey,n);


				}

	}

	static void LogIfEnabled(String text)
	{
		if(logEnabled) Log.d(TAG, text);
	}
	
	/**
	 * Clears all the scheduled alarms
	 * @param context current context
	 * @param indices alarms indices to clear
	 */
	public static void ClearAll(Context context, int[] indices){
		// Null or empty arrays do nothing.
		if( (indices != null) && (indices.length != 0) )
		{
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			for( int i = 0 ; i<indices.length ; i++ ){
				// Must match the scheduling intent under filterEquals (same component, no action
				// or data); extras are ignored, so only the request code selects the alarm.
				Intent intent = new Intent(context, NotificationReceiver.class);
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, indices[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
			}
		}
	}
    
    /**
     * Elimina una specifica notifica
     * @param id id della notifica
     */
    public static void ClearNotification(Context mContext, int id){
    	
	    	try{
	    		Log.i(TAG, "Cancel notification "+ id);
	    	    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    	    notificationManager.cancel(id);
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
    }
    
    /**
     * Elimina tutte le notifiche della applicazione
     */
    public static void ClearAllNotifications(Context mContext){
	    	try{
	    		Log.i(TAG, "Cancel notifications");
	    	    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    	    notificationManager.cancelAll();
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
    }
	
	public static void enableLogs(boolean enabled){
		logEnabled = enabled;
	}
	
	/**
	 * Throws NullPointerException if the package has no launch intent.
	 */
	private static String getActivityName(Context context){
		    final PackageManager packageManager = context.getPackageManager();
		    final Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		    final ComponentName componentName = intent.getComponent();
		    return componentName.getClassName();
	}
	
	/**
	 * Returns null when the launch activity class cannot be loaded.
	 */
	public static Class getApplicationClass(Context context){
		Class c = null;
		
		try {
			c = Class.forName(getActivityName(context));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	public static String getActivityDeepLink(Activity a){
		return a.getIntent().getDataString();
	}
	
	public static Bitmap getBitmapFromAssets(Context context)
	{
	    Bitmap picture = BitmapFactory.decodeResource(
	    		context.getResources(),
                context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()));
	    // Null when the app_icon drawable is missing.
	    return picture;
	}
	
	/**
	 * OPEN_URL compares against its name, so renaming constants changes which type strings match.
	 */
	public static enum Type {
        NONE,
        OPEN_APP,
        OPEN_URL,        //Open the link as a URL.
        ACCEPT_REJECT,
        SPECIAL_IAP;
	}
}
