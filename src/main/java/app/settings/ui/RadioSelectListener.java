package app.settings.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.util.AssetLoader;
import achievement.Achievement2;
import achievement.AchievementStore;
import achievement.Progress;
import com.calnozo.dodo.R;
import com.calnozo.dodo.config.SettingsActivity;
import com.calnozo.dodo.info.InfoActivity;
import com.calnozo.dodo.score.PerformActivity;
import com.calnozo.dodo.start.StartGameActivity;
import dialog.StyledToast;
import dialog.ToastTask;

// Tab selection listener for the settings, info, performance and start game screens.
public final class RadioSelectListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * kind selects the host: 0 is SettingsActivity, 1 is InfoActivity, 2 is PerformActivity and
     * anything else is StartGameActivity. The host must be of that type, or the casts throw.
     */
    public final int kind;
    public final Activity host;

    public RadioSelectListener(Activity host, int kind) {
        this.kind = kind;
        this.host = host;
    }


    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        int r = -1;

        OptionEntry[] labels;
        View owner;
        int tab, selection;
        Activity activity = host;

        switch (kind) {
            case 0:
                labels = SettingsActivity.tabs;
                // This is -1 when id matches no tab. The old tab is then hidden and nothing new is
                // shown.
                tab = OptionEntry.indexOfValue(labels, id);
                if (tab != ((SettingsActivity) activity).pendingTab) {
                    owner = (ViewGroup) activity.findViewById(R.id.content);
                    selection = ((SettingsActivity) activity).pendingTab;
                    if (selection >= 0) {
                        // The previous content is hidden before the new one is shown, so only one
                        // tab is visible.
                        owner.findViewById(labels[selection].labelRes).setVisibility(View.INVISIBLE);
                    }
                    if (tab >= 0) {
                        owner.findViewById(labels[tab].labelRes).setVisibility(View.VISIBLE);
                    }
                    ((SettingsActivity) activity).pendingTab = tab;
                }
                break;
            case 1:
                // id must match one of the four pages, because r is used below as an array index.
                for (int page : PuzzleUtil.enumValues(4)) {
                    if (com.google.android.gms.internal.drive.a_2.c(page) == id) {
                        r = PuzzleUtil.ordinal(page);
                        break;
                    }
                }
                if (r != ((InfoActivity) activity).pendingTab) {
                    ((InfoActivity) activity).pendingTab = r;
                    String text = ((InfoActivity) activity).pageTexts[r];
                    // Page data is loaded on first view and cached in the activity's arrays.
                    if (text == null) {
                        String[] array = AssetLoader.loadAsset(activity, com.google.android.gms.internal.drive.a_2.b(PuzzleUtil.enumValues(4)[r]));
                        ((InfoActivity) activity).pageTitles[r] = array[0];
                        ((InfoActivity) activity).pageTexts[r] = "file:///android_asset/" + array[1];
                        text = ((InfoActivity) activity).pageTexts[r];
                    }
                    String html = ((InfoActivity) activity).pageTitles[r];
                    int visibility = View.VISIBLE;
                    // pageTexts supplies the base URL and pageTitles the HTML that is loaded. A
                    // null entry hides the web view.
                    if (html != null) {
                        ((InfoActivity) activity).webView.loadDataWithBaseURL(text, html, "text/html", "", null);
                        AchievementStore store = ((InfoActivity) activity).achievements;
                        Achievement2 a = Achievement2.ReadPages;
                        Achievement2 a2 = Achievement2.Reader;
                        // Each page owns one bit in the ReadPages flags, so page 2 is 0b100.
                        int pageBit = 1 << r;
                        Progress progress = store.getOrCreate(a);
                        int flags = progress.flags;
                        int level;
                        // A page that was already read gives level 0, so nothing is saved or
                        // shown.
                        if ((flags & pageBit) != 0) {
                            level = 0;
                        } else {
                            int updated = progress.flags = pageBit | flags;
                            int mask = a.mask;
                            // All pages read unlocks the reader achievement.
                            if ((updated & mask) == mask) {
                                level = store.addProgress(a2, 1);
                            } else {
                                level = 1;
                            }
                        }
                        // A save happens for any newly read page. The toast appears only if that
                        // save succeeds and level is 2 or more.
                        if (level > 0 && ((InfoActivity) activity).achievements.save() && level >= 2) {
                            StringBuilder s = ((InfoActivity) activity).achievements.newAchievementMessage(a2);
                            StyledToast.runOnMainThread(activity, new ToastTask(activity, s, 1, 0));
                        }
                    } else {
                        visibility = View.INVISIBLE;
                    }
                    ((InfoActivity) activity).webView.setVisibility(visibility);
                }
                break;
            case 2:
                labels = PerformActivity.summaryTabs;
                tab = OptionEntry.indexOfValue(labels, id);
                if (tab != ((PerformActivity) activity).pendingTab) {
                    selection = ((PerformActivity) activity).pendingTab;
                    if (selection != -1) {
                        ((PerformActivity) activity).contentView.findViewById(labels[selection].labelRes).setVisibility(View.INVISIBLE);
                    }
                    if (tab != -1) {
                        ((PerformActivity) activity).contentView.findViewById(labels[tab].labelRes).setVisibility(View.VISIBLE);
                    }
                    ((PerformActivity) activity).pendingTab = tab;
                    ((PerformActivity) activity).setupFooter();
                }
                break;
            default:
                // The keyboard is hidden on every change, even when the tab stays the same.
                StartGameActivity.hideKeyboard((StartGameActivity)activity);
                labels = StartGameActivity.sections;
                tab = OptionEntry.indexOfValue(labels, id);

                if (tab != ((StartGameActivity) activity).selectedTab) {
                    owner = (ViewGroup) activity.findViewById(R.id.content);
                    selection = ((StartGameActivity) activity).selectedTab;
                    if (selection >= 0) {
                        owner.findViewById(labels[selection].labelRes).setVisibility(View.INVISIBLE);
                    }
                    if (tab >= 0) {
                        owner.findViewById(labels[tab].labelRes).setVisibility(View.VISIBLE);
                    }
                    ((StartGameActivity) activity).selectedTab = tab;
                }
                break;
        }
    }
}
