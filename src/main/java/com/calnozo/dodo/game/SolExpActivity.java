/*
 * Starts from the start intent, which supplies the tableau card values, the solution list, the
 * game rules and the requested orientation. onCreate builds a HintSolver from the app settings and
 * those rules and computes closeDelay. It then inflates the layout and calls setupViews, which
 * binds the card bitmaps and the solution list adapter. onStart arms the close timer once. A
 * change of orientation re-inflates the layout and runs setupViews again. Key events pass through
 * a gamepad translator, and the shared music player is paused and resumed with the activity when
 * the music setting allows it.
 */
package com.calnozo.dodo.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.lifecycle.OwnerTask;

import app.cards.CardBitmaps;
import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.ThemeDrawables;
import app.settings.ui.ActionClickListener;
import app.rules.GameSettings;
import app.settings.ui.PuzzleUtil;
import app.solution.ui.GameListAdapter;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.data.PlayingCard;
import dialog.DelayedRunner;
import dialog.Stopwatch;
import expr.HintSolver;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Shows the four tableau cards and a list of solutions, both passed in the start intent, and runs
 * a DelayedRunner that closes the screen after closeDelay milliseconds when that delay is above zero.
 */
public class SolExpActivity extends Activity {

    /**
     * Ids of the four card slots in index order; setupViews pairs tableauViewIds[i] with
     * tableau[i], so the loop there needs exactly four ids and at least four cards.
     */
    public static final int tableauViewIds[] = {
            R.id.tbl1, R.id.tbl2, R.id.tbl3, R.id.tbl4
    };

    public Dodo app;
    public Resources resources;
    public LayoutInflater inflater;
    public CardBitmaps cardImages;

    public PlayingCard[] tableau;
    /**
     * Raw list read from a Serializable extra; only its size is used here, to scale closeDelay.
     */
    public List solutions;

    public Stopwatch clock;
    /**
     * Action handed to the DelayedRunner created in onStart.
     */
    public final OwnerTask closeAction = new OwnerTask(4, this);
    /**
     * Per-solution delay times the number of solutions, fixed in onCreate.
     */
    public int closeDelay;
    /**
     * Stays null until the first onStart with a positive delay; that null check is what prevents a
     * second runner.
     */
    public DelayedRunner closeTimer;

    public GamepadClickHelper keyHandler;

    public HintSolver solver;
    public ViewGroup rootView, contentView;
    public ListView solutionList;
    public final GameListAdapter solutionAdapter = new GameListAdapter(this, 0);

    /**
     * Orientation at creation, compared in onConfigurationChanged and used by setupViews to choose
     * the card margins.
     */
    public boolean portrait;

    /**
     * Null unless the music setting bit is set, and then onPause and onResume do nothing.
     */
    public MusicPlayer musicPlayer;


    /**
     * Must run after each setContentView, because it looks up every view again in the freshly
     * inflated layout and sets margins on new layout params.
     */
    public final void setupViews()
    {
        ThemeDrawables theme;
        ImageView tableauImage;
        ViewGroup tableauView;

        View infoView;
        String compSol;
        Locale locale;

        int spacing, i;


        rootView = (ViewGroup) findViewById(R.id.root);

        theme = app.theme;

        locale = app.locale;
        // The app's own locale wins; the resources locale is only a fallback.
        if (null == locale)
        {
            locale = Compat.getLocale(resources);
        }
        compSol = resources.getString(R.string.ttlCompSoltn);
        // Bullet characters become spaces and the text is upper-cased with the chosen locale, so
        // locale-specific casing rules apply.
        compSol = compSol.replace('\u2022',' ').toUpperCase(locale);

        theme.resolveBackground(rootView, "enter_sol_bkgr", compSol, false);

        contentView = (ViewGroup) rootView.findViewById(R.id.content);
        tableauView = (ViewGroup) contentView.findViewById(R.id.tableau);
        spacing = resources.getDimensionPixelOffset(R.dimen.confItemSpacing);
        // Outside portrait the four cards form a 2x2 grid, in portrait a single row
       for (i = 0; i < 4; i++)
        {
            tableauImage = (ImageView) tableauView.findViewById(tableauViewIds[i]);
            // Card 0 keeps its layout margins; off portrait, card 1 gets a left margin, card 2 a
            // top margin and card 3 both, giving two rows of two.
            if (i > 0)
            {
                LinearLayout.LayoutParams layout;

                layout = (LinearLayout.LayoutParams) tableauImage.getLayoutParams();
                if (!portrait)
                {
                    if (i >= 2)
                    {
                        layout.topMargin = spacing;
                    }
                    if ((i % 2) != 0)
                    {
                        layout.leftMargin = spacing;
                    }
                }
                else
                {
                    layout.leftMargin = spacing;
                }
            }

            tableauImage.setImageBitmap(cardImages.getCardBitmap(tableau[i]));
        }

        solutionList = (ListView) contentView.findViewById(R.id.list);
        theme.applyDefaultFrame(solutionList);

        solutionList.setAdapter(solutionAdapter);

        infoView = findViewById(R.id.info);
        // Below Froyo the info view is hidden rather than wired to infoClickListener.
        if (Compat.SDK_INT < Build.VERSION_CODES.FROYO)
        {
            infoView.setVisibility(View.GONE);
        }
        else
        {
            infoView.setOnClickListener(infoClickListener);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        Intent startIntent;
        GameSettings rules;
        app.settings.ui.GameSettings settings;
        int values[], delayPerSolution;

        super.onCreate(savedInstanceState);

        resources = getResources();
        inflater = getLayoutInflater();

        keyHandler = GamepadClickHelper.create();

        app = (Dodo) getApplication();
        startIntent = getIntent();

        // The key must match the one the sender used exactly; the int values become PlayingCard
        // objects one to one.
        values = startIntent.getIntArrayExtra("com.calnozo.dodo..Tableau");
        tableau = PlayingCard.fromValues(values);
        solutions = (List) ResourceCompat.getSerializableExtraCompat(
                startIntent, "com.calnozo.dodo.Solutions", Serializable.class);
        clock = new Stopwatch(this);

        // The rules come from the intent while the settings come from the app; the solver gets
        // both.
        rules = GameSettings.fromIntent(this, startIntent);

        cardImages = app.cardBitmaps;
        settings = app.settings;
        solver = new HintSolver(settings, rules);

        // The stored afterSolve value is an index into PuzzleUtil.enumValues(4), and the selected
        // entry is turned into a per-solution delay.
        delayPerSolution = PuzzleUtil.afterSolveDelay(PuzzleUtil.enumValues(4)[settings.afterSolve.getValue()]);
        // The after-solve delay is multiplied by the number of solutions, e.g. 2000 per solution
        // times 2 solutions gives 4000. An empty list gives 0, and then onStart starts no runner.
        closeDelay = delayPerSolution * solutions.size();
        musicPlayer = (settings.isMusicAreaBit1()) ? app.musicPlayer : null;

        // Density is adjusted before the layout is inflated, and onConfigurationChanged repeats
        // this before re-inflating.
        Compat.adjustScaledDensity(resources);

        portrait = Compat.isResourcesPortrait(resources);

        // The caller's orientation is requested, defaulting to unspecified when the extra is
        // absent.
        setRequestedOrientation(startIntent.getIntExtra("com.calnozo.dodo.Orientation",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        setContentView(R.layout.gm_solexp);

        setupViews();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Only the first onStart with a nonzero delay starts the runner. Later starts see
        // closeTimer already set and start nothing.
        if ((closeDelay > 0) &&
            (closeTimer == null))
        {
            DelayedRunner runner;

            // The runner measures closeDelay on this activity's Stopwatch and then runs
            // closeAction.
            runner = new DelayedRunner(clock, closeDelay, closeAction);
            runner.start();
            closeTimer = runner;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        GamepadClickHelper pad;

        pad = keyHandler;
        if (pad != null)
        {
            // A null result means the helper consumed the key, so true is returned and the event
            // goes no further; otherwise the possibly translated event is dispatched normally.
            event = pad.translateKey(event);
            if (null == event)
            {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onConfigurationChanged(Configuration config)
    {
        boolean nowPortrait;

        super.onConfigurationChanged(config);

        // Only a real portrait/landscape flip rebuilds the views; other configuration changes keep
        // the current layout.
        nowPortrait = Compat.isResourcesPortrait(resources);
        if (nowPortrait != portrait)
        {
            portrait = nowPortrait;

            Compat.adjustScaledDensity(resources);

            // The layout is re-inflated and rebound, but the close timer is not restarted, since
            // closeTimer is already set.
            setContentView(R.layout.gm_solexp);
            setupViews();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        if (null != musicPlayer)
        {
            musicPlayer.pause();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (null != musicPlayer)
        {
            musicPlayer.resume();
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so this listener already exists
     * when setupViews assigns it.
     */
    public final ActionClickListener infoClickListener = new ActionClickListener(4, this);


}
