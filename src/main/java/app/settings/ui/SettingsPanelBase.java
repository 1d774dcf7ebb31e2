package app.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import app.compat.Compat;
import app.gameutil.MusicPlayer;
import app.option.Option;
import com.calnozo.dodo.config.SettingsActivity;

// Abstract settings panel that builds its controls into a container view.  bindView must be overridden by subclasses.
public abstract class SettingsPanelBase {

    public Activity activity;
    public Option applySetting;
    public boolean insideGame;
    public androidx.lifecycle.OwnerListener owner;

    // This should create the controls associated with the panel inside the container.
    public abstract void bindView(ViewGroup container);

    // This should return the layout resource for the panel.
    public abstract int getLayoutRes();

    // Applies the changed setting to the owning SettingsActivity.
    public final void apply() {
        final androidx.lifecycle.OwnerListener settings = owner;
        if (settings != null) {
            // applySetting is read without a null check, so it must be set before apply runs
            // whenever owner is non-null.
            final Option setting = applySetting;
            // The owner's owner field must hold a SettingsActivity, or this cast throws
            // ClassCastException.
            SettingsActivity activity = (SettingsActivity) settings.owner;
            // The restart flag is raised for every setting, including names that match no case
            // below.
            activity.restartPending = true;
            switch (setting.name) {
                case "AL":
                    activity.sendBroadcast(new Intent("com.calnozo.dodo.action.ACHV_MODIFIED"));
                    break;
                case "IS":
                    activity.updateTabVisibility();
                    break;
                case "MF":
                case "MP":
                    // Folder and shuffle changes both reapply the selection from the current
                    // stored values, so the unchanged one is passed again as it is.
                    activity.musicPlayer.setSelection((String) activity.settings.musicFolder.value, activity.settings.musicShuffle.getBooleanValue(), false);
                    if (setting.name.equals("MP")) {
                        activity.updateSections();
                    }
                    if (((SettingsActivity) settings.owner).resumeMusic) {
                        activity.musicPlayer.resume();
                    }
                    break;
                case "MS":
                    activity.updateSections();
                    break;
                case "MV":
                    MusicPlayer player = activity.musicPlayer;
                    // Volume is stored as a percentage, so 50 becomes 0.5F. It is kept on the
                    // player even when no MediaPlayer exists, and a live one is updated at once.
                    float volume = activity.settings.musicVolume.getValue() / 100.0F;
                    player.volume = volume;
                    MediaPlayer mediaPlayer = player.player;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(volume, volume);
                    }
                    break;
                case "PO":
                    int orient;
                    if (activity.settings.preserveOrientation.getBooleanValue()) {
                        orient = Compat.getSensorOrientation(activity.portrait);
                    } else {
                        // Unspecified lets the system choose the orientation.
                        orient = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    }
                    activity.orientation = orient;
                    activity.setRequestedOrientation(orient);
                    break;
                case "SV":
                    activity.app.soundPlayer.volume = activity.settings.soundVolume.getValue() / 100.0F;
                    break;
            }
        }
    }
}
