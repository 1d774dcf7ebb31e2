/*
 * Lists the startup menu entries, each tying a view id to a hasExtra flag and to the activity a
 * click opens. MenuClickListener reads activityClass from the item stored as a view's tag, and
 * Saved's null class makes that click do nothing there.
 */
package app.ui;

import com.calnozo.dodo.R;
import com.calnozo.dodo.config.SettingsActivity;
import com.calnozo.dodo.info.InfoActivity;
import com.calnozo.dodo.score.PerformActivity;
import com.calnozo.dodo.start.StartGameActivity;

public enum MenuItem {

  NewGame( R.id.newGame, false, StartGameActivity.class ),
  Saved( R.id.saved, false, null ),
  Training( R.id.training, false, StartGameActivity.class ),
  Settings( R.id.settings, true, SettingsActivity.class ),
  Perform( R.id.perform, true, PerformActivity.class ),
  Info( R.id.info, false, InfoActivity.class );

  public final boolean hasExtra;

  public final int resId;

  public final Class activityClass;

  @SuppressWarnings( { "rawtypes" } )
  private MenuItem( final int resId, final boolean hasExtra, final Class activityClass ) {
    this.resId = resId;
    this.hasExtra = hasExtra;
    this.activityClass = activityClass;
  }

}
