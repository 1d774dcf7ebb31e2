/*
 * Switches the visible page when a tab radio button is checked, choosing the screen by kind: 0
 * settings, 1 info, 2 performance, any other value start game. Each branch maps the checked id to
 * a tab index and hides the old tab's content before showing the new one. It then stores the index
 * in the host activity, so checking the current tab again does nothing. The info branch also loads
 * page assets on first view and records read pages toward an achievement.
 */
package app.settings.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import app.util.AssetLoader;
import achievement.AchievementItem;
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
     * The host must be the activity type that kind selects, or the casts below throw
     * ClassCastException.
     */
    public final int kind;
    public final Activity host;

    public RadioSelectListener(Activity host, int kind) {
        this.kind = kind;
        this.host = host;
    }


    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        int pageIndex = -1;

        OptionEntry[] tabs;
        View content;
        int tab, oldTab;
        Activity activity = host;

        switch (kind) {
            case 0:
                tabs = SettingsActivity.tabs;
                // indexOfValue returns -1 for an unknown id; the old tab is then hidden, nothing
                // is shown, and pendingTab becomes -1.
                tab = OptionEntry.indexOfValue(tabs, id);
                if (tab != ((SettingsActivity) activity).pendingTab) {
                    content = activity.findViewById(R.id.content);
                    oldTab = ((SettingsActivity) activity).pendingTab;
                    if (oldTab >= 0) {
                        content.findViewById(tabs[oldTab].contentId).setVisibility(View.INVISIBLE);
                    }
                    if (tab >= 0) {
                        content.findViewById(tabs[tab].contentId).setVisibility(View.VISIBLE);
                    }
                    ((SettingsActivity) activity).pendingTab = tab;
                }
                break;
            case 1:
                // id must match one of the four pages, because pageIndex is used below as an array index.
                for (int page : PuzzleUtil.enumValues(4)) {
                    // Finds the page whose tab id equals the checked id; pageIndex stays -1 when
                    // none matches.
                    if (com.google.android.gms.internal.drive.a_2.pageTabId(page) == id) {
                        pageIndex = PuzzleUtil.ordinal(page);
                        break;
                    }
                }
                if (pageIndex != ((InfoActivity) activity).pendingTab) {
                    ((InfoActivity) activity).pendingTab = pageIndex;
                    // pageTexts and pageTitles act as a per-page cache; a null text means the page
                    // has not been loaded yet.
                    String text = ((InfoActivity) activity).pageTexts[pageIndex];
                    if (text == null) {
                        // Element 1 of the loaded asset becomes the base URL under the asset
                        // folder, and element 0 is later passed to the WebView as the page's HTML
                        // data.
                        String[] array = AssetLoader.loadAsset(activity, com.google.android.gms.internal.drive.a_2.pageAssetName(PuzzleUtil.enumValues(4)[pageIndex]));
                        ((InfoActivity) activity).pageTitles[pageIndex] = array[0];
                        ((InfoActivity) activity).pageTexts[pageIndex] = "file:///android_asset/" + array[1];
                        text = ((InfoActivity) activity).pageTexts[pageIndex];
                    }
                    String html = ((InfoActivity) activity).pageTitles[pageIndex];
                    int visibility = View.VISIBLE;
                    // With no HTML for the page, the WebView is hidden and no progress is
                    // recorded.
                    if (html != null) {
                        ((InfoActivity) activity).webView.loadDataWithBaseURL(text, html, "text/html", "", null);
                        AchievementStore store = ((InfoActivity) activity).achievements;
                        // Each page owns one bit of the ReadPages flags; for example, page 2 uses
                        // bit value 4.
                        int pageBit = 1 << pageIndex;
                        Progress progress = store.getOrCreate(AchievementItem.ReadPages);
                        int flags = progress.flags;
                        int level;
                        // An already-read page gives level 0, which skips both the save and the
                        // toast.
                        if ((flags & pageBit) != 0) {
                            level = 0;
                        } else {
                            // A newly read page sets its bit in the flags; level 1 means the
                            // change must be saved but earns no message.
                            int updated = progress.flags = pageBit | flags;
                            int mask = AchievementItem.ReadPages.mask;
                            // All pages read unlocks the reader achievement.
                            if ((updated & mask) == mask) {
                                level = store.addProgress(AchievementItem.Reader, 1);
                            } else {
                                level = 1;
                            }
                        }
                        // The save runs only for a positive level, and the toast shows only if the
                        // save succeeded and the level from addProgress is 2 or more.
                        if (level > 0 && ((InfoActivity) activity).achievements.save() && level >= 2) {
                            StringBuilder message = ((InfoActivity) activity).achievements.newAchievementMessage(AchievementItem.Reader);
                            StyledToast.runOnMainThread(activity, new ToastTask(activity, message, 1, 0));
                        }
                    } else {
                        visibility = View.INVISIBLE;
                    }
                    ((InfoActivity) activity).webView.setVisibility(visibility);
                }
                break;
            case 2:
                tabs = PerformActivity.summaryTabs;
                tab = OptionEntry.indexOfValue(tabs, id);
                // Same hide and show pattern, with -1 meaning no tab, followed by setupFooter once
                // pendingTab holds the new index.
                if (tab != ((PerformActivity) activity).pendingTab) {
                    oldTab = ((PerformActivity) activity).pendingTab;
                    if (oldTab != -1) {
                        ((PerformActivity) activity).contentView.findViewById(tabs[oldTab].contentId).setVisibility(View.INVISIBLE);
                    }
                    if (tab != -1) {
                        ((PerformActivity) activity).contentView.findViewById(tabs[tab].contentId).setVisibility(View.VISIBLE);
                    }
                    ((PerformActivity) activity).pendingTab = tab;
                    ((PerformActivity) activity).setupFooter();
                }
                break;
            default:
                // Runs on every check, even when the tab does not change.
                StartGameActivity.hideKeyboard((StartGameActivity)activity);
                tabs = StartGameActivity.sections;
                tab = OptionEntry.indexOfValue(tabs, id);

                if (tab != ((StartGameActivity) activity).selectedTab) {
                    content = activity.findViewById(R.id.content);
                    oldTab = ((StartGameActivity) activity).selectedTab;
                    if (oldTab >= 0) {
                        content.findViewById(tabs[oldTab].contentId).setVisibility(View.INVISIBLE);
                    }
                    if (tab >= 0) {
                        content.findViewById(tabs[tab].contentId).setVisibility(View.VISIBLE);
                    }
                    ((StartGameActivity) activity).selectedTab = tab;
                }
                break;
        }
    }
}
