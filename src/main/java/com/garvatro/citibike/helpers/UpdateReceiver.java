package com.garvatro.citibike.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvatro.citibike.PlaceDataManager;

/**
 * A simple broadcast receiver that asks PlaceDataManager to update its data
 * whenever it receives a broadcast.
 */
public class UpdateReceiver extends BroadcastReceiver
{
  protected static final String TAG = "UpdateReceiver";

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The instance may be null; in that case the broadcast is ignored and no update happens.
    PlaceDataManager manager = PlaceDataManager.getInstance();

    if (manager != null)
    {
      manager.updateData();
    }
  }
}
