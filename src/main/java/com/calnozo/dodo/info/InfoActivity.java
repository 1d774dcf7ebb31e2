/*
 * Shows tabbed information pages in a single WebView that is kept for the life of the activity.
 * The same view is moved into each layout inflated after an orientation change. The tabs are one
 * radio button per entry of PuzzleUtil.enumValues(4), styled with a darkened board colour. The tab
 * index stored in settings.listInfo selects the first tab, and onDestroy writes pendingTab back
 * when it differs. Music follows the activity's pause and resume only when the settings allow it
 * for the InsideGame context.
 */
package com.calnozo.dodo.info;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.ThemeDrawables;
import app.settings.ui.GameSettings;
import app.settings.ui.PuzzleUtil;
import app.settings.ui.RadioSelectListener;
import achievement.AchievementStore;
import com.google.android.gms.internal.drive.a_2;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import java.util.Arrays;

public class InfoActivity extends Activity {
    /**
     * Number of tabs, used to size the pageTitles and pageTexts arrays.
     */
    public static final int TAB_COUNT = PuzzleUtil.enumValues(4).length;

    public Dodo app;

    public AchievementStore achievements;
    public Resources resources;
    public GamepadClickHelper keyHandler;

    public boolean portrait;
    /**
     * Starts at -1; rotation passes it to setupTabs, and onDestroy saves it when it differs from
     * currentTab.
     */
    public int pendingTab;
    public String pageTitles[];
    public String pageTexts[];
    /**
     * Tab index read from settings at creation, used only to decide whether onDestroy must save.
     */
    public int currentTab;

    public WebView webView;
    public MusicPlayer musicPlayer;

    {
        // The instance initializer runs at construction, before onCreate.
        pendingTab = -1;
    }

    /**
     * On the first call the layout's WebView is kept and configured. Later calls swap the new
     * layout's placeholder for that same WebView object, so its loaded page survives re-inflation.
     */
    public final void setupWebView(ViewGroup root) {
        ViewGroup content;
        WebView page;

        ThemeDrawables theme = app.theme;
        theme.applyBackground(root, "info_bkgr", 0, false);

        content = (ViewGroup) root.findViewById(R.id.content);
        theme.applyDefaultFrame(content);
        page = (WebView) content.findViewById(R.id.page);

        // The web view is created once and moved into each new layout
        if (webView == null) {
            webView = page;
            page.setBackgroundColor(ResourceCompat.getColorCompat(resources, R.color.infoBkgr));
            ResourceCompat.enableSmoothTransition(webView);
            ResourceCompat.setZoomControls(webView, Compat.hasMultitouch(this));
            webView.getSettings().setJavaScriptEnabled(true);
        } else {
            // The kept view must already be detached from its old parent, which
            // onConfigurationChanged does, or addView throws IllegalStateException.
            content.removeView(page);
            content.addView(webView);
        }
    }

    public final void setupTabs(ViewGroup root, GameSettings settings, int tab) {
        RadioGroup tabs;
        RadioButton button;
        int color;

        tabs = (RadioGroup) root.findViewById(R.id.tabs);

        color = settings.getBoardColor();
        // The board colour is darkened with a factor of 0.75 before styling each tab button.
        color = ResourceCompat.darkenColor(color, 0.75f);

        // The listener is set before check() so that selecting the initial tab also notifies it.
        tabs.setOnCheckedChangeListener(tabChangeListener);
        for (int id : PuzzleUtil.enumValues(4)) {
            button = (RadioButton) tabs.findViewById(a_2.pageTabId(id));
            ResourceCompat.styleRadioButton(resources, button, color);
        }

        // tab is an index into enumValues(4); the entry is mapped to its button id and checked.
        tabs.check(a_2.pageTabId(PuzzleUtil.enumValues(4)[tab]));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent askIntent;
        GameSettings settings;

        super.onCreate(savedInstanceState);

        app = (Dodo) getApplication();
        keyHandler =  GamepadClickHelper.create();
        resources = getResources();

        settings = app.settings;
        askIntent = getIntent();
        // The InsideGame extra defaults to false; the shared player is kept only if the settings
        // allow music in that context.
        musicPlayer = (settings.hasMusicAreaFor(
                askIntent.getBooleanExtra("com.calnozo.dodo.InsideGame", false))) ?
                app.musicPlayer : null;

        achievements = app.achievements;

        pageTitles = new String[TAB_COUNT];
        pageTexts = new String[TAB_COUNT];

        Arrays.fill(pageTitles, null);
        Arrays.fill(pageTexts, null);

        // Initial tab index from the stored setting.
        currentTab = settings.listInfo.getValue();

        Compat.adjustScaledDensity(resources);
        portrait = Compat.isResourcesPortrait(resources);

        setContentView(R.layout.info);

        // Only when preserveOrientation is on is the current portrait flag passed to
        // setSensorOrientation.
        if (settings.preserveOrientation.getBooleanValue()) {
            Compat.setSensorOrientation(this, portrait);
        }

        final ViewGroup root;
        root = (ViewGroup) findViewById(R.id.root);

        // setupWebView runs first so that webView is assigned before check() can notify
        // tabChangeListener.
        setupWebView(root);
        setupTabs(root, settings, currentTab);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (keyHandler != null) {
            event = keyHandler.translateKey(event);
            if (event == null) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        boolean nowPortrait;

        super.onConfigurationChanged(config);

        // The orientation here is read from the new configuration.
        nowPortrait = Compat.isPortrait(config);
        if (nowPortrait != portrait) {
            portrait = nowPortrait;

            Compat.adjustScaledDensity(resources);

            // The WebView is detached from the old layout before re-inflating so setupWebView can
            // re-add it.
            ViewParent parent = webView.getParent();

            ((ViewGroup) parent).removeView(webView);

            setContentView(R.layout.info);

            final ViewGroup root;
            root = (ViewGroup) findViewById(R.id.root);

            setupWebView(root);
            // pendingTab, not currentTab, selects the tab after rotation.
            setupTabs(root, app.settings, pendingTab);
        }
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            // clearCache(true) also removes the disk cache files.
            webView.clearCache(true);
        }

        // Settings are written only when the tab index changed since creation.
        if (currentTab != pendingTab) {
            GameSettings settings;

            settings = app.settings;
            settings.listInfo.setIntValue(pendingTab);
            settings.saveSettings(this, false);
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (musicPlayer != null) {
            musicPlayer.resume();
        }
    }


    /**
     * Created at construction, so it is non-null when setupTabs installs it.
     */
    public final RadioSelectListener tabChangeListener = new RadioSelectListener(this, 1);
}
