/*
 * Broadcast receiver that posts a notification only when the app's package is not on top of the
 * most recent task. The title and message come from the intent extras. Tapping the notification
 * reopens AppActivity, and the notification dismisses itself.
 */
package org.cocos2dx.cpp;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zentadex.cookiecrushjam.R;

import java.util.List;

public class LocalNotif extends BroadcastReceiver {
    NotificationManager nm;

    
    @Override
    public void onReceive(Context context, Intent intent) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first entry, the most recent task, is checked later. Its top activity's package
        // decides whether the app counts as in front.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
        
        boolean isActivityFound = false;
        // Package names are compared case-insensitively. An empty task list leaves the flag false,
        // so the notification is still posted.
        if (!runningTasks.isEmpty() && runningTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())) {
            isActivityFound = true;
        }
        
        if(!isActivityFound)
        {
        	Intent notificationIntent = new Intent(context, AppActivity.class);
        	// SINGLE_TOP with CLEAR_TOP reuses an existing AppActivity and removes the activities
        	// above it instead of stacking a new copy.
        	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
        							    Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent, 0);
            
			String message = null;
			String title = null;
			int days = 0;
			boolean isDailyChallenge = false;	
			try
			{
				message = intent.getStringExtra("NOTIFICATION_MSG");
				title = intent.getStringExtra("NOTIFICATION_TITLE");
				// Absent extras keep the defaults set above: null strings, 0 days and false.
				days = intent.getIntExtra("DAYS", 0);
				isDailyChallenge = intent.getBooleanExtra("IS_DAILY_CHALANGE", false);
			} 
			catch (Exception e) {
				
			}
        	Notification n  = new NotificationCompat.Builder(context)
        	        .setContentTitle(title)
        	        .setContentText(message)
        	        .setSmallIcon(R.drawable.icon)
        	        .setContentIntent(contentIntent)
        	        .setAutoCancel(true)
        	        .build();
        	
        	NotificationManager notificationManager = 
        	  (NotificationManager)
        	  context.getSystemService(Context.NOTIFICATION_SERVICE);

        	// Because the id is fixed at 0, each new notification replaces the previous one
        	// instead of adding another.
        	notificationManager.notify(0, n); 
        }   
    }
}
