/*
 * Runs the game settings screen as three tabs (features, appearance, sound) chosen through a
 * RadioGroup. onCreate reads intent flags, assigns each static tab's childSettings from
 * GameSettings groups, can lock orientation, then calls setupTabs to build the shared row
 * background and style the tabs. selectTab calls buildSection for every tab, which picks a row
 * class per Option type, binds it, and keeps spinner, switch, colour and operator rows for later
 * restyling. Results from child screens restyle or refresh rows and set restartPending. savePrefs
 * writes the tab index and settings on back or destroy, and updateSections decides music row
 * visibility and playback.
 */
package com.calnozo.dodo.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.lifecycle.OwnerListener;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import java.lang.reflect.Method;
import java.util.LinkedList;

import app.compat.Compat;
import app.compat.ResourceCompat;
import dialog.StyledToast;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.ThemeDrawables;
import app.option.BooleanOption;
import app.option.Option;
import app.option.RangeOption;
import app.option.ResIdOption;
import app.option.SerializableOption;
import app.option.TextOption;
import app.settings.ui.ActionClickListener;
import app.settings.ui.ArrayPref;
import app.settings.ui.BooleanPref;
import app.settings.ui.ButtonPref;
import app.settings.ui.ColourPref;
import app.settings.ui.GameSettings;
import app.settings.ui.OffSliderSetting;
import app.settings.ui.OperSignsPref;
import app.settings.ui.OperSignsSetting;
import app.settings.ui.OptionEntry;
import app.settings.ui.SettingsPanelBase;
import app.settings.ui.PuzzleUtil;
import app.settings.ui.RadioSelectListener;
import app.settings.ui.RangeSpinnerPref;
import app.settings.ui.SliderPref;
import app.settings.ui.SpinnerBaseAdapter;
import app.settings.ui.SpinnerPref;
import app.settings.ui.TextActionPref;
import app.settings.ui.TextPref;

public class SettingsActivity extends Activity
{
  /**
   * value is the tab's radio button id, and contentId is the view holding that tab's rows. These
   * entries are static, so onCreate reassigns childSettings each time before anything is built.
   */
  public static final OptionEntry featuresTab = new OptionEntry(R.id.stntbFeatrs, R.id.stngFeatrs);
  public static final OptionEntry appearanceTab = new OptionEntry(R.id.stntbAppear, R.id.stngAppear);
  public static final OptionEntry soundTab = new OptionEntry(R.id.stntbSound, R.id.stngSound);
  public static final OptionEntry[] tabs = new OptionEntry[]
  {
    featuresTab,
    appearanceTab,
    soundTab
  };
  public static final int tabCount = tabs.length;
  public static final String[] tabTags = new String[]{"ftrs", "look", "snd"};

  public Dodo app;
  /**
   * savedTab is the tab index last written to listStart. pendingTab is the index savePrefs writes
   * next; selectTab resets it to -1 just before checking a tab.
   */
  public int savedTab, pendingTab;
  public GameSettings settings;
  public MusicPlayer musicPlayer;
  /**
   * restartPending is set by onActivityResult and makes the back key return RESULT_OK. resumeMusic
   * is recomputed by updateSections and decides whether onResume restarts the music.
   */
  public boolean restartPending = false, insideGame, tableau, training, portrait, resumeMusic;

  public ViewGroup root, content;
  public GamepadClickHelper keyHandler;
  public final RadioSelectListener checkListener;
  public final ActionClickListener infoClickListener;
  public final OwnerListener itemListener;
  public ColourPref colourItem;
  public OperSignsPref operSignsItem;
  /**
   * sliders exists only from SDK 16 up and is null below that. items holds the spinner rows and is
   * cleared on each selectTab.
   */
  public LinkedList sliders;
  public LinkedList items;
  public int orientation;
  public Resources resources;
  /**
   * Rebuilt by setupTabs from the board colour and shared by every settings row.
   */
  public GradientDrawable background;

  public SettingsActivity()
  {
    checkListener = new RadioSelectListener(this, 0);
    infoClickListener = new ActionClickListener(2, this);
    itemListener = new OwnerListener(3, this);
  }  //SettingsActivity

  /**
   * Rows tagged "AP" show only when PuzzleUtil.isAnimated accepts the animation style, and rows
   * tagged "NS" hide when the style value is 1. selectTab calls this only outside tableau mode.
   */
  public final void updateTabVisibility()
  {
    boolean visible;
    int value = settings.getAnimStyleValue();
    View aniGrp = content.findViewWithTag("AP");
    visible = PuzzleUtil.isAnimated(value);
    aniGrp.setVisibility(visible?View.VISIBLE:View.GONE);

    View noSpinGrp = content.findViewWithTag("NS");
    visible = value!=1;
    noSpinGrp.setVisibility(visible?View.VISIBLE:View.GONE);
  }  //updateTabVisibility()

  /**
   * The "MS" row shows only when music is ready. Its sub-rows show only when music is ready and
   * the music area is nonzero, and then playback is resumed or paused to match.
   */
  public final void updateSections()
  {
    View view, music;
    ViewGroup root = (ViewGroup) this.root.findViewById(R.id.content);
    music= root.findViewWithTag("MS");
    int showMusic;
    if(settings.musicReady)
    {
      music.setVisibility(View.VISIBLE);
      showMusic = settings.getMusicArea()!=0?View.VISIBLE:View.GONE;
    }
    else
    {
      music.setVisibility(View.GONE);
      showMusic= View.GONE;
    }

    int vis;
    for(Option subItem : settings.musicSubGroup)
    {
      view= root.findViewWithTag(subItem.name);
      if(view!=null)
      {
        vis= showMusic;
        // the music folder choice only makes sense with more than one entry
        if("MF".equals(subItem.name) && vis==View.VISIBLE)
        {
          // With a playlist of one entry, or none, the folder choice row stays hidden.
          if(musicPlayer.playlist==null || musicPlayer.playlist.size()<=1)
            vis=View.GONE;
        }
        view.setVisibility(vis);
      }
    }

    // Also read by onResume, so leaving and returning keeps this decision.
    resumeMusic = settings.hasMusicAreaFor(insideGame);
    if(resumeMusic)
      musicPlayer.resume();
    else
      musicPlayer.pause();
  }  //updateSections()

  /**
   * The tab colour uses factor 0.75, and rows use the same symmetric gradient as the operator
   * screen, 80% opaque. It must run before buildSection, which reuses background.
   */
  public final void setupTabs()
  {
    int boardColor = settings.getBoardColor();
    int tabColor,middle,edge;
    tabColor = ResourceCompat.darkenColor(boardColor, 0.75f);
    middle = ResourceCompat.darkenColor(boardColor, 0.5f);
    edge = ResourceCompat.darkenColor(boardColor, 0.7f);
    int[] gd= new int[] { edge,middle,middle,edge };
    background= new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gd);
    background.setAlpha(204);

    RadioGroup tabGroup = findViewById(R.id.tabs);
    RadioButton button;
    OptionEntry tab;

    for(int idx = 0; idx<tabCount; idx++)
    {
      tab = tabs[idx];
      button = tabGroup.findViewById(tab.value);
      // A tab whose group is null, such as appearance in tableau mode, has its button hidden.
      if(tab.childSettings==null)
        button.setVisibility(View.GONE);
      else
        ResourceCompat.styleRadioButton(resources, button, tabColor);
    }

    ThemeDrawables theme = app.theme;
    theme.applyBackground(root, "settings_bkgr", R.string.ttlSettings, true);
    theme.applyDefaultFrame(content);
  }  //setupTabs()

  /**
   * Does nothing for a tab with no settings group. Otherwise it empties the first child of the
   * tab's scroll view and refills it with one row per option.
   */
  public final void buildSection(final ViewGroup root, final OptionEntry section)
  {
    final Option[] group = section.childSettings;
    if(group==null)
      return;

    ViewGroup scrollView = root.findViewById(section.contentId);
    ViewGroup ll = (ViewGroup) scrollView.getChildAt(0);
    ll.removeAllViews();
    LayoutInflater inflator= getLayoutInflater();
    SettingsPanelBase entryPref;
    int sep;

    ViewGroup itemView;
    final Drawable background = this.background;
    sep= resources.getDimensionPixelOffset(R.dimen.confItemSpacing);
    ll.removeAllViews();
    boolean first= true;
    // Every row created here copies insideGame.
    boolean pending = insideGame;

    for(Option setting : group)
    {
      if(training && "AX".equals(setting.name))
        continue;

      // permission items are only listed while the permission is still missing
      if(setting instanceof SerializableOption)
      {
        // Permission rows are skipped below SDK 23 and for "LA" in training mode.
        // checkSelfPermission is reached by reflection, and checkCallingOrSelfPermission is the
        // fallback when that call throws.
        if(Compat.SDK_INT<23 || training && "LA".equals(setting.name))
          continue;
        String permission = (String) setting.value;
        try
        {
          Method check = Context.class.getMethod("checkSelfPermission", String.class);
          if((Integer)check.invoke(this, permission)==PackageManager.PERMISSION_GRANTED)
            continue;
        }
        catch(Exception ex)
        {
          if(checkCallingOrSelfPermission(permission)==PackageManager.PERMISSION_GRANTED)
            continue;
        }
      }

      // Branches are tried in order, so an option matching more than one test gets the first row
      // type.
      if(setting instanceof BooleanOption)
      {
        BooleanPref booleanPref = new BooleanPref();
        booleanPref.checkBox = null;
        entryPref = booleanPref;
      }
      else if(setting instanceof OffSliderSetting)
        entryPref = new SliderPref();
      else if(setting instanceof TextOption)
        entryPref = new ArrayPref();
      else if(setting instanceof ResIdOption)
      {
        RangeOption rangeOption = (RangeOption) setting;
        // The count of steps decides the row type. Range 0..10 with step 5 gives 1+10/5 = 3, a
        // spinner; range 0..1 with step 1 gives 2, a text action. step must be nonzero.
        int count = (1 + ((rangeOption.max - rangeOption.min) / rangeOption.step));
        if(count<=2)
          entryPref = new TextActionPref();
        else
          entryPref = new RangeSpinnerPref();
      }
      else if(setting instanceof RangeOption)
        entryPref = new ColourPref();
      else if(setting instanceof SerializableOption)
        entryPref = new ButtonPref();
      else if(setting instanceof OperSignsSetting)
        entryPref = new OperSignsPref();
      else
        entryPref = new TextPref();

      entryPref.activity = this;
      entryPref.insideGame = pending;
      entryPref.applySetting = setting;
      // Inflated against ll without attaching, so the layout params already exist as
      // MarginLayoutParams for the margin below.
      itemView = (ViewGroup)inflator.inflate(entryPref.getLayoutRes(), ll, false);
      if(first)
        first= false;
      else
        ((ViewGroup.MarginLayoutParams)itemView.getLayoutParams()).topMargin= sep;

      ll.addView(itemView);
      // Every row gets the same background instance; only spinner icons below get their own
      // copies.
      ResourceCompat.setBackgroundCompat(itemView, background);
      itemView.setTag(setting.name);

      entryPref.owner = itemListener;
      if(entryPref instanceof BooleanPref)
      {
        ((BooleanPref) entryPref).toggleHelper = app.theme;
        // Switch rows are remembered only from SDK 16 up, so onActivityResult can restyle them.
        if(sliders!=null)
          sliders.add((BooleanPref) entryPref);
      }
      else if(entryPref instanceof ColourPref)
        colourItem = (ColourPref)entryPref;
      else if(entryPref instanceof OperSignsPref)
        operSignsItem = (OperSignsPref)entryPref;
      else if(entryPref instanceof SpinnerPref)
      {
        items.add(entryPref);
        SpinnerPref pref = (SpinnerPref) entryPref;
        // Each spinner gets its own icon drawable from the constant state, or the shared one when
        // there is none. An adapter that already exists is given the icon and told to redraw.
        Drawable.ConstantState cs = background.getConstantState();
        pref.icon = (cs==null)?background:cs.newDrawable();
        SpinnerBaseAdapter adapter = pref.adapter;
        if(adapter!=null)
        {
          adapter.icon= pref.icon;
          adapter.notifyDataSetChanged();
        }
        if(entryPref instanceof ArrayPref)
        {
          ArrayPref arrayPref = (ArrayPref) pref;
          MusicPlayer player = musicPlayer;
          // built-in music first, then playlists ("D") and albums ("O") that hold audio
          LinkedList<String> list = new LinkedList<>();
          // The fixed entries come first, and "All" only when the player found a volume. Each
          // playlist with members or album with tracks adds one entry, and contains() drops
          // duplicate names.
          list.add("\"'***Built***'\"");
          if(player.volumeName!=null)
          {
            list.add("\"'***All***'\"");
            Uri playlistsUri = MediaStore.Audio.Playlists.getContentUri(player.volumeName);
            Cursor cursor = player.resolver.query(playlistsUri, MusicPlayer.playlistColumns, null, null, null);
            if(cursor!=null && cursor.moveToFirst())
            {
              do
              {
                long playlistId = cursor.getLong(0);
                if(player.hasRows(MediaStore.Audio.Playlists.Members.getContentUri(player.volumeName, playlistId), null))
                {
                  String entry = "D" + cursor.getString(1);
                  if(!list.contains(entry))
                    list.add(entry);
                }
              }
              while(cursor.moveToNext());
            }
            if(cursor!=null)
              cursor.close();

            Uri albumsUri = MediaStore.Audio.Albums.getContentUri(player.volumeName);
            Uri mediaUri = MediaStore.Audio.Media.getContentUri(player.volumeName);
            Cursor albums = player.resolver.query(albumsUri, MusicPlayer.albumColumns, null, null, null);
            if(albums!=null && albums.moveToFirst())
            {
              do
              {
                String entry = "O" + albums.getString(1);
                if(!list.contains(entry)
                && player.hasRows(mediaUri, "album_id = " + String.valueOf(albums.getLong(0))))
                  list.add(entry);
              }
              while(albums.moveToNext());
            }
            if(albums!=null)
              albums.close();
          }
          // The final order is built-in, all, playlists, then albums.
          arrayPref.options = list.toArray(new String[list.size()]);
        }
      }
      // Bound last, after activity, setting, owner, icon and options are in place.
      entryPref.bindView(itemView);
    }
  }  //buildSection()

  /**
   * Rebuilds every tab, not just the chosen one, then checks the button at index tab. tab must be
   * 0 to 2.
   */
  public final void selectTab(int tab)
  {
    RadioGroup tabs = root.findViewById(R.id.tabs);
    tabs.setOnCheckedChangeListener(checkListener);
    ViewGroup content = root.findViewById(R.id.content);

    items.clear();
    OptionEntry entry;
    for(int idx=0; idx<tabCount; idx++)
    {
      entry = SettingsActivity.tabs[idx];
      buildSection(content, entry);
    }

    if(!tableau)
      updateTabVisibility();
    updateSections();

    View info= findViewById(R.id.info);
    if(Compat.SDK_INT<8 || tableau)
      info.setVisibility(View.GONE);
    else
      info.setOnClickListener(infoClickListener);
    // keyHandler can be null, and then gamepad focus is not set up.
    if(keyHandler!=null)
    {
      keyHandler.primaryView = null;
      keyHandler.secondaryView = info;
    }

    pendingTab = -1;
    tabs.check(SettingsActivity.tabs[tab].value);
  }  //selectTab()

  // saves when the selected tab changed or a restart is pending
  public final void savePrefs()
  {
    if(savedTab!=pendingTab || restartPending)
    {
      settings.listStart.setIntValue(pendingTab);
      if(settings.saveSettings(this, restartPending))
      {
        savedTab = pendingTab;
        restartPending=false;
      }
    }
  }  //savePrefs()

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The root is enabled again whatever result arrives.
    root.setEnabled(true);

    // Code 1003 restyles the tabs. Code 1000 also restyles every row, spinner icon, switch and the
    // colour swatch, and code 1002 refreshes the operator text. Any other code returns without
    // setting restartPending.
    switch(requestCode)
    {
      case 1003:
        setupTabs();
        restartPending = true;
        break;

      case 1000:
      {
        setupTabs();
        ViewGroup root = (ViewGroup) this.root.findViewById(R.id.content);
        OptionEntry tab;
        ViewGroup sub;
        View item;
        for(int tabID = 0; tabID< tabCount; tabID++)
        {
          tab = tabs[tabID];
          sub = (ViewGroup) root.findViewById(tab.contentId);
          sub = (ViewGroup) sub.getChildAt(0);
          for(int idx = sub.getChildCount()-1; idx>=0; idx--)
          {
            item= sub.getChildAt(idx);
            ResourceCompat.setBackgroundCompat(item, background);
          }
        }

        SpinnerPref pref;
        SpinnerBaseAdapter adapter;
        final Drawable background = this.background;
        Drawable.ConstantState cs;

        for(Object aux : items)
        {
          pref = (SpinnerPref) aux;
          cs = background.getConstantState();
          pref.icon = (cs==null)?background:cs.newDrawable();
          adapter = pref.adapter;
          if(adapter!=null)
          {
            adapter.icon= pref.icon;
            adapter.notifyDataSetChanged();
          }
        }

        if(sliders!=null)
          for(Object aux : sliders)
          {
            BooleanPref sPref = (BooleanPref) aux;
            if(sPref.toggleHelper!=null)
              sPref.toggleHelper.styleSwitch(sPref.checkBox);
          }

        // The stored colour has no alpha, so it is made opaque: 0x003366CC becomes 0xFF3366CC.
        colourItem.swatchDrawable.setColor(((RangeOption) colourItem.applySetting).getValue() | 0xff000000);
        break;
      }

      case 1002:
        operSignsItem.valueView.setText(operSignsItem.applySetting.toDisplayString(operSignsItem.activity.getResources()));
        break;

      default:
        return;
    }
    restartPending = true;
  }  //onActivityResult()

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    resources = getResources();
    app = (Dodo) getApplication();
    settings = app.settings;
    musicPlayer = app.musicPlayer;
    keyHandler = GamepadClickHelper.create();

    Compat.adjustScaledDensity(resources);
    portrait = Compat.isResourcesPortrait(resources);
    Intent intent = getIntent();
    insideGame = intent.getBooleanExtra("com.calnozo.dodo.InsideGame", false);
    tableau = intent.getBooleanExtra("com.calnozo.dodo..Tableau", false);
    training = intent.getBooleanExtra("com.calnozo.dodo..Training", false);
    // In tableau mode the features tab shows the volume group and the appearance tab is removed.
    featuresTab.childSettings = tableau ? settings.volumeGroup : settings.generalGroup;
    appearanceTab.childSettings = tableau ? null : settings.visualGroup;
    soundTab.childSettings = settings.musicGroup;
    resumeMusic = settings.hasMusicAreaFor(insideGame);

    items = new LinkedList();
    if(Compat.SDK_INT>=16)
      sliders = new LinkedList();

    int newOrientation;
    // With preserveOrientation set, the screen is held at the current sensor orientation for
    // portrait or landscape; otherwise the system chooses.
    if(settings.preserveOrientation.getBooleanValue())
      newOrientation = Compat.getSensorOrientation(portrait);
    else
      newOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    orientation = newOrientation;
    setRequestedOrientation(newOrientation);

    setContentView(R.layout.settings);
    root= (ViewGroup)findViewById(R.id.root);
    content = (ViewGroup) findViewById(R.id.content);
    setupTabs();

    savedTab = settings.listStart.getValue();
    // the appearance tab is hidden in tableau mode
    if(tableau && savedTab==1)
      savedTab=0;
    selectTab(savedTab);
  }  //onCreate()


  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants)
  {
    // Only the storage permission is acted on, and only when it was granted.
    int idx = ResourceCompat.indexOfObject(permissions, GameSettings.STORAGE_PERMISSION);
    ViewGroup root = (ViewGroup) this.root.findViewById(R.id.content);
    if(idx>=0 && grants[idx]==PackageManager.PERMISSION_GRANTED)
    {
      // When a music volume is found, the sound tab is rebuilt and sections updated. Otherwise the
      // "EM" row is removed and a toast tells the user there is no music.
      if(musicPlayer.findMusicVolume())
      {
        settings.musicReady = true;
        musicPlayer.setSelection((String) settings.musicFolder.value, settings.musicShuffle.getBooleanValue(), true);
        buildSection(root, tabs[2]);
        updateSections();
      }
      else
      {
        View item = root.findViewWithTag("EM");
        if(item!=null)
        {
          ViewGroup group = (ViewGroup) item.getParent();
          group.removeView(item);
        }
        StyledToast toast = StyledToast.createWithResource(this, R.string.msgNoMusicFiles, Toast.LENGTH_SHORT);
        toast.show();
      }
    }
  }  //onRequestPermissionsResult()

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event)
  {
    // A null from translateKey means the gamepad helper consumed the key.
    if(keyHandler!=null)
      if((event = keyHandler.translateKey(event))==null)
        return true;
    return super.dispatchKeyEvent(event);
  }  //dispatchKeyEvent()

  @Override
  public final void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);

    boolean nowPortrait = Compat.isPortrait(config);
    // portrait holds the last Compat.isPortrait result. The views are rebuilt only when that
    // value flips, and pendingTab is selected again.
    if(nowPortrait!=portrait)
    {
      portrait = nowPortrait;
      Compat.adjustScaledDensity(resources);
      setContentView(R.layout.settings);
      root= (ViewGroup)findViewById(R.id.root);
      content = (ViewGroup) findViewById(R.id.content);
      setupTabs();
      selectTab(pendingTab);
    }
  }  //onConfigurationChanged()

  @Override
  public final void onDestroy()
  {
    // Saved before super.onDestroy so the tab and pending changes are written even without the
    // back key.
    savePrefs();
    super.onDestroy();
  }  //onDestroy()

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch(keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        // RESULT_OK is returned only when a child screen changed something. The back key is
        // consumed here, and other keys go to the default handling.
        if(restartPending)
          setResult(RESULT_OK);
        savePrefs();
        finish();
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }  //onKeyDown()

  @Override
  public final void onPause()
  {
    super.onPause();
    // Music always pauses here, and onResume restarts it only when resumeMusic is set.
    musicPlayer.pause();
  }  //onPause()

  @Override
  public final void onResume()
  {
    super.onResume();
    if(resumeMusic)
      musicPlayer.resume();
  }  //onResume()
}  //class SettingsActivity
