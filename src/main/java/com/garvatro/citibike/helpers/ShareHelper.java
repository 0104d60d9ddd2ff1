package com.garvatro.citibike.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to facilitate sharing location info via SMS or
 * email.
 */
public class ShareHelper
{
  protected static final String TAG = "ShareHelper";
  
  /**
   * The message text depends on the target app: messaging, Gmail, Twitter and Facebook each get
   * their own text, and the generic text is used for everything else.
   */
  private static String buildMessage(String packageName, String location)
  {
  	String message = "I'm at " + location + " riding a Citi Bike.";
  	
    if ("com.android.mms".equals(packageName))
    {
    	message = "I'm at " + location + " on my Citi Bike.";
    }
    else if ("com.google.android.gm".equals(packageName))
    {
  	  message = "I'm at " + location + " riding a Citi Bike. Sent " +
  	  		      "from the Citi Bike app. Download it here: " +
  	  		      "http://www.app-download.example/";
    }
    else if(packageName.startsWith("com.twitter"))
    {
      message = "I'm at " + location + " riding a Citi Bike. #citibikeapp";
    }
    else if(packageName.startsWith("com.facebook"))
    {
      message = "I'm at " + location + " riding a Citi Bike."; 
      // This replaces the line above, so Facebook receives only the link.
      message = "http://www.app-download.example/";
    }

    return message;
  }
  
  /**
   * Builds a chooser intent for sharing the given location name, with the
   * message text tailored to each target app.
   * @param locationName The name of the location to share
   * @return the chooser intent, or null if no app can share plain text
   */
  public static Intent composeShare(Context context, String locationName)
  {
  	Intent toSend = null;
  	List<Intent> intentList = new ArrayList<Intent>();  	
  	Intent intent = new Intent(Intent.ACTION_SEND);
  	intent.setType("text/plain");
  	
  	PackageManager pm = context.getPackageManager();
  	List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
  	
  	ArrayList<String> excludedActivities = ShareHelper.excludedShareIntents();
  	if (!resInfo.isEmpty())
  	{
  		for (ResolveInfo info : resInfo)
  		{
  			String packageName = info.activityInfo.packageName; 
  			if (!excludedActivities.contains(packageName))
  			{
  				Intent intentCandidate = new Intent(Intent.ACTION_SEND);
  				intentCandidate.setType("text/plain");
  				intentCandidate.putExtra(Intent.EXTRA_TITLE, locationName);
  				intentCandidate.putExtra(Intent.EXTRA_SUBJECT, "Citibiking");
  				intentCandidate.putExtra(Intent.EXTRA_TEXT, buildMessage(packageName, locationName));
  				intentCandidate.setPackage(packageName);
  				intentList.add(intentCandidate);
  			}
  		}
  		
  		if (intentList.isEmpty())
  		{
  			return null;
  		}
  		
  		String title = "I'm at " + locationName + " riding a Citi Bike.";
  		// The first candidate becomes the chooser's base intent and the rest go in as initial
  		// intents. This keeps each app's own message text. A null return means no app is left
  		// after the exclusions.
  		toSend = Intent.createChooser(intentList.remove(0), title);
  		toSend.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
  	}
  	return toSend;
  }
  /**
   * Returns the package names of apps left out of the share chooser.
   */
  public static ArrayList<String> excludedShareIntents() {
  	// A new list is built on every call.
  	ArrayList<String> excludedList = new ArrayList<String>();
    
  	excludedList.add("com.android.bluetooth");
    excludedList.add("com.google.android.googlequicksearchbox");
    excludedList.add("com.linkedin.android");
    excludedList.add("com.github.mobile");
    excludedList.add("com.ideashower.readitlater.pro");
    excludedList.add("com.google.android.apps.translate");
    excludedList.add("com.skype.raider");
    excludedList.add("com.google.android.apps.docs");
    excludedList.add("com.evernote");
    excludedList.add("com.anydo");
    
    return excludedList;
  }
}
