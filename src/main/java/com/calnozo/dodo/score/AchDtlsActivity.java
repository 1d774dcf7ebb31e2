/*
 * Shows the details of one achievement. onCreate takes the achievement item from an intent extra,
 * looks up its progress count and unlock time from the application's achievements store, and keeps
 * them in fields. updateView then fills the layout with a themed background, the title, an icon, a
 * status line and an HTML description. onConfigurationChanged inflates the layout again and calls
 * updateView, but only when the orientation flips. Pause and resume are passed to the shared music
 * player only when the settings chose music at creation.
 */
package com.calnozo.dodo.score;

import app.util.AssetLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import achievement.AchievementItem;
import achievement.Progress;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.MusicPlayer;
import app.settings.ui.GameSettings;

import java.io.Serializable;
import java.util.Locale;

/**
 * Displays Achievement details
 * */
public class AchDtlsActivity extends Activity {

    public Dodo app;
    public boolean portrait;
    public Resources resources;
    public Locale locale;
    public MusicPlayer musicPlayer;

    public AchievementItem achItem;
    public long progress = 0;
    public long unlockTime = 0;

    /**
     * Needs the ach_dtls layout set and achItem, app, resources and locale assigned, so it is
     * always called right after setContentView.
     */
    public final void updateView() {

    ViewGroup root = findViewById(R.id.root);

    /* Change theme background and content box
     * */
    app.theme.applyBackground(root,
                       "perf_bkgr",
                       R.string.ttlAchDetails,
                       false);

    View content = root.findViewById(R.id.content);
    app.theme.applyDefaultFrame(content);

    /* Title
     * */
    TextView txtTitle = root.findViewById(R.id.label);
    txtTitle.setText(resources.getString(achItem.titleRes).toUpperCase(locale));
    txtTitle.setTextColor(ResourceCompat.getColorCompat(resources, R.color.itemValPrsd));

    int goal = achItem.goal;
    ImageView icon = root.findViewById(R.id.mmImage);

    // The plain icon is used once the goal is reached, or when the goal is 1 or less. The ring
    // branch therefore only runs with goal above 1, so its divisions by goal never divide by zero.
    if((progress >= goal) || (goal <= 1)) {
        icon.setImageResource(achItem.iconRes);

        if(progress < goal) {
    /* Desaturate and make semi-transparent
    */
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 turns the icon grey. postConcat applies the alpha scale after that, so
            // an unreached one-step achievement shows a grey icon at half opacity.
            colorMatrix.setSaturation(0);
            ColorMatrix alphaMatrix = new ColorMatrix();
            alphaMatrix.setScale(1, 1, 1, 0.5f);
            colorMatrix.postConcat(alphaMatrix);

            icon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    } else {
        /* Draw a progress ring with the percentage in its centre
         * */
        int width = resources.getDimensionPixelSize(R.dimen.achDtlsIconW);
        int height = resources.getDimensionPixelSize(R.dimen.achDtlsIconH);
        // Example: a 100 by 120 pixel icon gives a radius of 40. The inner cleared circle then has
        // radius 28, which leaves a ring 12 pixels thick.
        float arcRadius = 0.4f * Math.min(width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        float centreX = width * 0.5f;
        float centreY = height * 0.5f;
        Paint paint = new Paint();
        paint.setStrokeWidth(0.4f * arcRadius);
        int colorFilled = ResourceCompat.getColorCompat(resources, R.color.itemValPrsd);
        int colorUnfilled = ResourceCompat.darkenColor(ResourceCompat.getColorCompat(resources, R.color.itemValRlsd), 0.5f);
        colorUnfilled = ResourceCompat.withAlpha(colorUnfilled, 204);
        paint.setColor(colorUnfilled);
        canvas.drawCircle(centreX, centreY, arcRadius, paint);
        paint.setColor(colorFilled);
        RectF oval = new RectF(centreX - arcRadius, centreY - arcRadius, centreX + arcRadius, centreY + arcRadius);
        // The sweep starts at the top (-90 degrees) and runs clockwise; progress 3 of goal 8
        // sweeps 135 degrees. useCenter true draws a filled wedge, which the next steps hollow
        // into a ring.
        canvas.drawArc(oval, -90f, progress * 360f / goal, true, paint);
        // CLEAR makes the pixels under the inner circle transparent, cutting the centre out of
        // both the grey disc and the coloured wedge. The mode is reset before the text so the text
        // draws normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(centreX, centreY, 0.7f * arcRadius, paint);
        paint.setXfermode(null);
        paint.setColor(ResourceCompat.getColorCompat(resources, R.color.itemValPrsd));
        paint.setTextSize(resources.getDimension(R.dimen.achDtlsIconK));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setShadowLayer(4f, 2f, 2f, Color.DKGRAY);
        @SuppressLint("DefaultLocale")
        String text = String.format(locale, "%.1f%%", progress * 100f / goal);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so half their sum is the offset that puts the
        // glyphs' visual middle on centreY.
        float textHeight = 0.5f * (paint.ascent() + paint.descent());
        canvas.drawText(text, centreX, centreY - textHeight, paint);

        icon.setImageBitmap(bitmap);
    }


    /* Progress details
     * */
    CharSequence txtDtls;
    int colorDtls;
    // The unlock date shows only when the goal is met and a time was recorded. Partial progress
    // shows count of goal, with the count cast to int. Zero progress shows the not-yet text at
    // reduced alpha.
    if((progress >= goal) && (unlockTime != 0)) {
        colorDtls = ResourceCompat.getColorCompat(resources, R.color.itemValPrsd);
        txtDtls = resources.getString(R.string.achUnlock, AssetLoader.formatTime(locale, unlockTime));
    } else if(progress > 0) {
       colorDtls = ResourceCompat.getColorCompat(resources, R.color.itemValRlsd);
       txtDtls = resources.getString(R.string.achPoints, (int)progress, goal);
    } else {
        colorDtls = ResourceCompat.getColorCompat(resources, R.color.itemValPrsd);
        colorDtls = ResourceCompat.withAlpha(colorDtls, 136);
        txtDtls = resources.getText(R.string.achNotYet);
    }
    TextView dtlsView = root.findViewById(R.id.dtls);
    dtlsView.setTextColor(colorDtls);
    dtlsView.setText(txtDtls);

    /* Description
     * */
    TextView txtDescr = findViewById(R.id.descr);
    String text = resources.getString(achItem.descRes);
    txtDescr.setText(ResourceCompat.fromHtmlCompat(text));

    } //updateView()


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      // Other configuration changes keep the current view. On a flip, the scaled density is
      // adjusted again before inflating so text sizes match the new orientation.
      boolean nowPortrait = Compat.isPortrait(newConfig);
      if(nowPortrait != portrait) {
          portrait = nowPortrait;
          Compat.adjustScaledDensity(resources);
          setContentView(R.layout.ach_dtls);
          updateView();
      }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      resources = getResources();
      app = ((Dodo)getApplication());
      GameSettings settings = app.settings;
      locale = app.locale;

      Compat.adjustScaledDensity(resources);

      portrait = Compat.isResourcesPortrait(resources);

      // A null musicPlayer means the pause and resume hooks leave music alone.
      musicPlayer = settings.isMusicAreaBit2()? app.musicPlayer : null;

      Intent intent = getIntent();
      // The extra must hold an AchievementItem under this key, since it is cast directly.
      Serializable serItem = ResourceCompat.getSerializableExtraCompat(intent, "com.calnozo.dodo.AchItem",
                                                                                         AchievementItem.class);
      achItem = (AchievementItem)serItem;

      // With no recorded progress, progress and unlockTime stay 0, so updateView draws a 0% ring
      // (or the dimmed icon for one-step goals) and the not-yet status.
      Progress prgs = app.achievements.getProgress(achItem);
      /* Ensure defaults if not accomplished yet:
       * */
      if(prgs != null) {
          progress = prgs.count;
          unlockTime = prgs.unlockTime;
       }

      setContentView(R.layout.ach_dtls);
      updateView();
    } //onCreate()


    @Override
    public final void onPause() {

      super.onPause();
      // musicPlayer was fixed in onCreate, so pause and resume touch the player only if music was
      // enabled then.
      if(musicPlayer != null) {
          musicPlayer.pause();
      }
    } //onPause();


    @Override
    public final void onResume() {

      super.onResume();
      if(musicPlayer != null)
          musicPlayer.resume();
    } //onResume()
}
