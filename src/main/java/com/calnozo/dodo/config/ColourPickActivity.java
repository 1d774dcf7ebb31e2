/*
 * Lets the user pick the board colour with a palette view, a gradient view and a hex text field.
 * onCreate reads the stored board colour, and initViews hooks colourListener to both pickers and
 * hexWatcher to the field. setColour then pushes a new colour into hsv, both pickers, the colour
 * field and the board colour setting, and applyColour redraws the themed background and frame
 * stroke. An orientation flip reinflates the layout and runs initViews again from the current
 * colour, so the choice survives rotation.
 */
package com.calnozo.dodo.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.OwnerListener;

import com.calnozo.common.widget.PCColorPalette;
import com.calnozo.common.widget.PCGradientPick;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.MusicPlayer;
import app.gameutil.ThemeDrawables;
import app.settings.ui.GameSettings;
import app.settings.ui.HexColourWatcher;

public class ColourPickActivity extends Activity
{
  /**
   * HSV form of colour (hue, saturation, value), refreshed by Color.colorToHSV whenever the colour
   * is set or the views are rebuilt.
   */
  public final float[] hsv;
  public PCColorPalette palette;
  public PCGradientPick gradient;
  public GameSettings settings;
  public MusicPlayer musicPlayer;

  public EditText hexValue;
  public final HexColourWatcher hexWatcher;

  public GradientDrawable frame;
  /**
   * colour is the ARGB value on screen; strokeWidth is the frame border in pixels, read from
   * resources in initViews and used by applyColour.
   */
  public int colour, strokeWidth;

  /**
   * Stays null when the ToneGenerator constructor throws, which is why onDestroy checks it before
   * release.
   */
  public ToneGenerator tone;

  public Resources resources;
  public boolean portrait;

  public View root;
  public ThemeDrawables theme;

  public ColourPickActivity()
  {
    hsv = new float[3];
    hexWatcher = new HexColourWatcher(this);
  }  //ColourPickActivity()

  /**
   * One listener instance is shared by the palette and the gradient picker, so both report through
   * the same owner callback.
   */
  public final OwnerListener colourListener = new OwnerListener(2, this);

  /**
   * An unchanged colour returns at once, so repeated reports of the same value do no work. For
   * 0xFF3366CC the pickers show it with alpha, while the setting stores 0x003366CC.
   */
  public static void setColour(ColourPickActivity picker, int colour)
  {
    if(colour!=picker.colour)
    {
      Color.colorToHSV(colour, picker.hsv);

      picker.palette.setColor(colour);
      picker.palette.invalidate();
      picker.gradient.setColor(colour);
      picker.gradient.invalidate();
      // Must be assigned before applyColour, which reads this field for the frame stroke.
      picker.colour = colour;
      // the setting keeps the colour without its alpha channel
      picker.settings.boardColor.setIntValue(0x00FFFFFF&colour);
      picker.applyColour();
    }
  }  //setColour()

  /**
   * Needs theme, root and frame from onCreate and initViews. It reloads the theme background,
   * reapplies it to root and strokes the frame with the colour darkened by factor 0.75.
   */
  public final void applyColour()
  {
    theme.loadBackground(true);
    theme.resolveBackground(root, "settings_bkgr", null, false);
    frame.setStroke(strokeWidth, ResourceCompat.darkenColor(colour, 0.75f));
  }  //applyColour()

  /**
   * Runs after setContentView and after colour is set; it looks up the fresh views, so it must run
   * again whenever the layout is reinflated.
   */
  public final void initViews()
  {
    Color.colorToHSV(colour, hsv);

    root = findViewById(R.id.root);
    View content = root.findViewById(R.id.content);
    // A new frame drawable is fetched on each call, so the stroke set by applyColour lands on the
    // drawable the current layout shows.
    frame= (GradientDrawable) ResourceCompat.getDrawableCompat(resources, R.drawable.edit_dialog_bg);
    strokeWidth = resources.getDimensionPixelSize(R.dimen.confFramStrkW);
    ResourceCompat.setBackgroundCompat(content, frame);

    palette = (PCColorPalette) content.findViewById(R.id.palette);
    palette.setColor(colour);
    palette.setOnColorChangeListener(colourListener);

    gradient = (PCGradientPick) content.findViewById(R.id.gradient);
    gradient.setColor(colour);
    gradient.setOnColorChangeListener(colourListener);

    hexValue = (EditText) content.findViewById(R.id.value);
    hexValue.addTextChangedListener(hexWatcher);
    // The watcher is attached first, so this text also passes through hexWatcher. Alpha is
    // dropped: 0xFF3366CC shows as "3366CC".
    hexValue.setText(String.format("%02X%02X%02X", Color.red(colour), Color.green(colour), Color.blue(colour)));
    applyColour();
  }  //initViews()

  @Override
  public final void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);

    boolean nowPortrait = Compat.isPortrait(config);
    // portrait holds the last Compat.isPortrait result, and the layout is rebuilt only when that
    // value flips.
    if(nowPortrait!=portrait)
    {
      portrait = nowPortrait;

      // Density is readjusted before reinflating so the new layout is measured with it.
      Compat.adjustScaledDensity(resources);

      setContentView(R.layout.pick_bkgr_col);
      initViews();
    }
  }  //onConfigurationChanged()

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    resources = getResources();
    final Dodo app = (Dodo) getApplication();

    Compat.adjustScaledDensity(resources);
    portrait = Compat.isResourcesPortrait(resources);

    settings = app.settings;
    theme = app.theme;

    final boolean insideGame = getIntent().getBooleanExtra("com.calnozo.dodo.InsideGame", false);
    // No music player is kept when the settings give no music area for this context, and the pause
    // and resume hooks then do nothing.
    musicPlayer = settings.hasMusicAreaFor(insideGame) ? app.musicPlayer : null;
    try
    { tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100); }
    catch(Exception ex) {}  // works without tone feedback

    setContentView(R.layout.pick_bkgr_col);
    // Read before initViews, which paints every view from this value.
    colour = settings.getBoardColor();
    initViews();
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

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    if(tone !=null)
      tone.release();
  }  //onDestroy()
}  //class ColourPickActivity
