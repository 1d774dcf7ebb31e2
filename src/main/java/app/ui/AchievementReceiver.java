/*
 * Listens for a broadcast whose action string marks achievements as modified. On a match it asks
 * the startup activity it was built with to refresh its achievements, and it ignores every other
 * action.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnozo.dodo.StartupActivity;

public final class AchievementReceiver extends BroadcastReceiver {

  public final StartupActivity activity;

  public AchievementReceiver( final StartupActivity activity ) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onReceive( final Context context, final Intent intent ) {
    if( "com.calnozo.dodo.action.ACHV_MODIFIED".equals( intent.getAction() ) ) {
      activity.refreshAchievements();
    }
  }
}
