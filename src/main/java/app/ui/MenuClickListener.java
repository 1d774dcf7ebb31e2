/*
 * Handles clicks on the startup menu, and the mode fixed at construction chooses what a click
 * does. Mode 2 reads the MenuItem tag of the clicked view and starts that item's activity with
 * extras. Mode 1 opens a fixed URL through the achievement controller's activity. Mode 0
 * dispatches on view id to toggle the footer info or open a rating URL. Any other mode resumes
 * saved games.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calnozo.dodo.R;
import com.calnozo.dodo.StartupActivity;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.start.SavedGamesActivity;

public final class MenuClickListener implements View.OnClickListener {

  public final StartupActivity activity;

  public final int mode;

  public MenuClickListener( final StartupActivity activity, final int mode ) {
    super();
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onClick( final View v ) {
    final StartupActivity s = this.activity;
    switch( mode ) {
    case 2:
      // The view's tag must be a MenuItem. An item without an activity class, such as Saved, does
      // nothing here.
      final MenuItem item = (MenuItem) v.getTag();
      final Class clz = item.activityClass;
      if( clz != null ) {
        s.setButtonsEnabled( false );
        final Intent intent = new Intent( s, clz );
        if( item == MenuItem.NewGame || item == MenuItem.Training ){
          intent.putExtra( "com.calnozo.dodo..PackName", s.lastVersion );
          intent.putExtra( "com.calnozo.dodo..ExtraBytes", s.buffer );
          intent.putExtra( "com.calnozo.dodo..Training", item == MenuItem.Training );
        } else if( item == MenuItem.Settings ) {
          // Settings gets the Training flag true whenever the buffer is set.
          intent.putExtra( "com.calnozo.dodo..Training", s.buffer != null );
        }
        s.startActivity( intent );
      }
      break;
    case 1:
      final String url = "http://play.google.com/store/apps/details?id=com.calnozo.dodo.validator";
      s.achvController.activity.openUrl( url, 200 );
      break;
    case 0:
      int id = v.getId();
      switch( id ) {
      case R.id.env:
        final View footer = s.root.findViewById( R.id.footer );
        StartupActivity.toggleInfo( (ViewGroup) footer );
        break;
      case R.id.rate_app:
        final String rateUrl = "http://play.google.com/store/apps/details?id=com.calnozo.dodo";
        s.openUrl( rateUrl, -1 );
        break;
      default:
        break;
      }
      break;
    default:
      final String[] sf = s.savedFiles;
      // A null file list counts as zero. With zero or one file the game starts directly, with the
      // file name or null; with more files a chooser opens.
      final int n = sf == null ? 0 : sf.length;
      s.setButtonsEnabled( false );
      final Class c = n <= 1 ? GameActivity.class : SavedGamesActivity.class;
      final Intent intent = new Intent( s, c );
      intent.putExtra( "com.calnozo.dodo..PackName", s.lastVersion );
      intent.putExtra( "com.calnozo.dodo..ExtraBytes", s.buffer );
      if( n <= 1 ) {
        intent.putExtra( "com.calnozo.dodo.SavedFileName", n == 0 ? null : s.savedFiles[ 0 ] );
        // The last gamepad device id is passed only on the direct route, and only if one is known.
        if( s.gamepad != null ) {
          final Integer deviceId = s.gamepad.lastDeviceId;
          if( deviceId != null ) {
            intent.putExtra( "com.calnozo.dodo.GamepadLastDevId", deviceId );
          }
        }
      }
      s.startActivity( intent );
      break;
    }
  }

}
