/*
 * Shows one row per option in the settings' operator list, each with a label and a spinner of
 * choices. buildItems runs after every setContentView, both from onCreate and when the orientation
 * flips, and it clears the list before refilling it. Every row's background and spinner entries
 * use a translucent gradient made from the board colour. Row clicks go to itemClickListener and
 * spinner selections to spinnerListener, with the spinner tagged by its Option so the listener can
 * tell rows apart.
 */
package com.calnozo.dodo.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.MusicPlayer;
import app.gameutil.ThemeDrawables;
import app.option.ObjectArrayOption;
import app.option.Option;
import app.settings.ui.ActionClickListener;
import app.settings.ui.GameSettings;
import app.settings.ui.SettingSpinnerAdapter;
import app.settings.ui.SpinnerSelectListener;

public class SetOperSignsActivity extends Activity
{
  public GameSettings settings;
  public MusicPlayer musicPlayer;

  public int textSize;
  public Resources resources;
  public boolean portrait;
  public Dodo app;

  /**
   * Shared by every row, so one listener serves all clicks and selections.
   */
  public final ActionClickListener itemClickListener;
  public final SpinnerSelectListener spinnerListener;

  public SetOperSignsActivity()
  {
    itemClickListener = new ActionClickListener(1, SetOperSignsActivity.this);
    spinnerListener = new SpinnerSelectListener(SetOperSignsActivity.this, 0);
  }

  /**
   * Needs resources, app and settings assigned and the set_oper_signs layout in place, because it
   * looks up root, content and list from the current views.
   */
  public final void buildItems()
  {
    textSize = resources.getDimensionPixelSize(R.dimen.operSignTxtSize);
    ThemeDrawables theme = app.theme;
    ViewGroup root = findViewById(R.id.root);
    theme.applyBackground(root, "settings_bkgr", R.string.ttlOperSigns, false);

    int boardColor = settings.getBoardColor();
    int middle = ResourceCompat.darkenColor(boardColor, 0.5f);
    int edge = ResourceCompat.darkenColor(boardColor, 0.7f);
    // Colours run edge, middle, middle, edge from bottom to top, giving a band that is symmetric
    // about the row's centre.
    int[] gd= new int[] { edge,middle,middle,edge };
    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gd);
    // 204 of 255 gives the rows about 80% opacity.
    gradient.setAlpha(204);

    ViewGroup content= root.findViewById(R.id.content);
    theme.applyDefaultFrame(content);

    LinearLayout ll;
    ll = (LinearLayout) content.findViewById(R.id.list);
    // Emptied first so a rebuild after rotation does not add a second copy of every row.
    ll.removeAllViews();
    ll.removeAllViewsInLayout();

    ViewGroup group;
    TextView txt;
    int sep;
    LayoutInflater infl= getLayoutInflater();
    // This local shadows the settings field, which is why the field is reached through
    // this.settings here.
    Option[] settings= this.settings.operators;
    sep= resources.getDimensionPixelOffset(R.dimen.confItemSpacing);
    boolean first= true;
    for(Option option : settings)
    {
      // Each operator must be an ObjectArrayOption; any other type makes this cast throw
      // ClassCastException.
      ObjectArrayOption setting = (ObjectArrayOption) option;
      group= (ViewGroup)infl.inflate(R.layout.cfg_lst_choice, ll, false);
      group.setOnClickListener(itemClickListener);
      // The first row gets no top margin, and later ones get confItemSpacing; three rows get 0,
      // sep, sep.
      if(first)
        first= false;
      else
        ((ViewGroup.MarginLayoutParams)group.getLayoutParams()).topMargin= sep;

      txt = (TextView) group.findViewById(R.id.label);
      txt.setText(option.id);
      Spinner spinner= group.findViewById(R.id.value);
      // The adapter gets the shared gradient and the text size read from operSignTxtSize at the
      // top of this method.
      spinner.setAdapter(new SettingSpinnerAdapter(SetOperSignsActivity.this, setting, gradient, textSize));
      spinner.setTag(option);
      spinner.setOnItemSelectedListener(spinnerListener);
      spinner.setSelection(setting.getValue());

      ll.addView(group);
      spinner.setTag(option);
      // Each row gets its own copy from the constant state so rows do not share one drawable's
      // state. Without a constant state the shared gradient is used directly.
      Drawable.ConstantState cs= gradient.getConstantState();
      ResourceCompat.setBackgroundCompat(group, cs==null?gradient:cs.newDrawable());
      // The row is tagged with the option name, while the spinner is tagged with the Option
      // object.
      group.setTag(option.name);
    }
  }  //buildItems()

  @Override
  public final void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);

    boolean nowPortrait = Compat.isPortrait(config);
    // portrait holds the last Compat.isPortrait result, and the list is rebuilt only when that
    // value flips.
    if(nowPortrait!=portrait)
    {
      portrait = nowPortrait;
      Compat.adjustScaledDensity(resources);
      setContentView(R.layout.set_oper_signs);
      buildItems();
    }
  }  //onConfigurationChanged()

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    resources= getResources();
    app = (Dodo) getApplication();
    settings = app.settings;
    final boolean insideGame = getIntent().getBooleanExtra("com.calnozo.dodo.InsideGame", false);
    // No player is kept when the settings give no music area here, and pause and resume then skip
    // it.
    musicPlayer = settings.hasMusicAreaFor(insideGame) ? app.musicPlayer : null;
    Compat.adjustScaledDensity(resources);

    portrait = Compat.isResourcesPortrait(resources);

    setContentView(R.layout.set_oper_signs);
    buildItems();
  }  //onCreate()

  @Override
  public final void onPause()
  {
    super.onPause();
    if(musicPlayer !=null)
      musicPlayer.pause();
  }  //onPause()

  @Override
  public final void onResume()
  {
    super.onResume();
    if(musicPlayer !=null)
      musicPlayer.resume();
  }  //onResume()
}  //class SetOperSignsActivity
