package com.calnozo.dodo.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.data.PlayingCard;

import app.cards.CardBitmaps;
import app.gameutil.AnimationFactory;
import app.gameutil.MusicPlayer;
import app.gameutil.SoundPlayer;
import app.gameutil.UiTaskThread;
import app.rules.GameSettings;
import app.solution.ui.DialogClickListener;
import app.solution.ui.PuzzleCardAnimationListener;
import app.solution.ui.PuzzleClickListener;
import app.solution.ui.PuzzleFinishRunnable;
import app.solution.ui.PuzzleFlipAnimationListener;
import app.storage.ColorFilters;
import expr.HintSolver;

/**
 * Lets the player choose the four cards of the next deal: a card tapped in the card list of the
 * chosen suit goes to the first empty tableau slot, a tapped slot gives its card back, and a
 * solvable tableau is returned as card values.
 */
public class EnterPuzzleActivity extends Activity
{
    public static final int[] tableauIds = { R.id.tbl1, R.id.tbl2, R.id.tbl3, R.id.tbl4 };

    public Dodo app;
    public CardBitmaps cardImages;
    public SoundPlayer soundPlayer;
    public MusicPlayer musicPlayer;
    public UiTaskThread puzzleThread;
    public AnimationFactory animParams;
    public HintSolver solver;
    public GameSettings rules;
    public ViewGroup contentView;
    public ImageView lastAnimatedView;
    /**
     * Slots of the tableau, null while empty.
     */
    public final PlayingCard[] tableauCards = new PlayingCard[4];
    // animation style, 1 places cards without animation
    public int animStyle;
    // the suit whose cards the card list shows
    public int suit = 0;

    public final PuzzleClickListener slotClick = new PuzzleClickListener(this, 0);
    public final PuzzleClickListener cardClick = new PuzzleClickListener(this, 1);
    public final PuzzleClickListener suitClick = new PuzzleClickListener(this, 2);
    public final PuzzleClickListener applyClick = new PuzzleClickListener(this, 3);


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (Dodo) getApplication();
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra("com.calnozo.dodo.Orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        rules = GameSettings.fromIntent(this, intent);
        solver = new HintSolver(app.settings, rules);
        cardImages = app.cardBitmaps;
        soundPlayer = app.soundPlayer;
        musicPlayer = (app.settings.isMusicAreaBit1()) ? app.musicPlayer : null;
        animStyle = app.settings.getAnimStyleValue();
        animParams = new AnimationFactory(animStyle);
        puzzleThread = new UiTaskThread(this);
        setContentView(R.layout.gm_enter);

        ViewGroup root = findViewById(R.id.root);
        app.theme.resolveBackground(root, "enter_sol_bkgr", getString(R.string.ttlEnterPuzzle), false);
        contentView = (ViewGroup) root.findViewById(R.id.content);
        app.theme.applyDefaultFrame(contentView);

        for (int n = 0; n < 4; n++)
        {
            ImageView slot = contentView.findViewById(tableauIds[n]);
            slot.setTag(n);
            slot.setEnabled(false);
            slot.setOnClickListener(slotClick);
        }

        // one button per suit, showing its ace
        ViewGroup levels = contentView.findViewById(R.id.levels);

        for (int level = 0; level < 4; level++)
        {
            ImageView button = new ImageView(this);
            button.setImageBitmap(cardImages.getCardBitmap(new PlayingCard(level * 13)));
            button.setTag(level);
            button.setOnClickListener(suitClick);
            levels.addView(button);
        }

        contentView.findViewById(R.id.apply).setOnClickListener(applyClick);
        fillCardList(false);
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        if (puzzleThread.getState() == Thread.State.NEW)
            puzzleThread.start();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (musicPlayer != null)
            musicPlayer.resume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        if (musicPlayer != null)
            musicPlayer.pause();
    }

    @Override
    public final void onDestroy()
    {
        puzzleThread.interrupt();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // a complete tableau (apply enabled) may still be used; otherwise leave at once
            if (contentView.findViewById(R.id.apply).isEnabled())
            {
                DialogClickListener listener = new DialogClickListener(0, this);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(null);
                dialog.setMessage(R.string.prptUsePuzzle);
                dialog.setPositiveButton(R.string.yes, listener);
                dialog.setNegativeButton(R.string.no, listener);
                dialog.show();
            }
            else
            {
                setResult(RESULT_CANCELED, null);
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shows the cards of the chosen suit (and the joker when the rules have one) and the suit
     * buttons; the cards can be picked and the tableau confirmed only as the tableau's state
     * allows.
     *
     * @param tableauFull whether all four slots hold a card
     */
    public final void fillCardList(boolean tableauFull)
    {
        ViewGroup list = contentView.findViewById(R.id.list);
        list.removeAllViews();
        // list cards take the size of the tableau slots
        ViewGroup.LayoutParams size = contentView.findViewById(R.id.tbl1).getLayoutParams();
        int suitSize = rules.deckSizeRule.getValue() > 0 ? 13 : 10;
        int count = suitSize + (rules.jokerRule.getBooleanValue() ? 1 : 0);
        ViewGroup row = null;

        for (int n = 0; n < count; n++)
        {
            // seven cards a row
            if (n % 7 == 0)
            {
                row = new LinearLayout(this);
                list.addView(row);
            }

            PlayingCard card = new PlayingCard(n < suitSize ? suit * 13 + n : 120);
            ImageView view = new ImageView(this);
            view.setImageBitmap(cardImages.getCardBitmap(card));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setTag(card);
            view.setEnabled(!tableauFull);
            view.setColorFilter(tableauFull ? ColorFilters.darkFilter : null);
            view.setOnClickListener(cardClick);
            row.addView(view, new LinearLayout.LayoutParams(size.width, size.height));
        }

        ViewGroup levels = contentView.findViewById(R.id.levels);

        for (int level = 0; level < 4; level++)
        {
            ImageView button = (ImageView) levels.getChildAt(level);
            button.setColorFilter(level == suit ? null : ColorFilters.darkFilter);
        }

        contentView.findViewById(R.id.apply).setEnabled(tableauFull);
    }

    /**
     * Puts a card into a tableau slot and takes the next action.
     *
     * @param lastSlot whether the slot was the last empty one
     */
    public final void placeCard(int slot, PlayingCard card, boolean lastSlot)
    {
        tableauCards[slot] = card;
        ImageView view = contentView.findViewById(tableauIds[slot]);
        view.setImageBitmap(cardImages.getCardBitmap(card));
        view.setEnabled(true);
        puzzleThread.clearBusy();

        if (lastSlot)
            fillCardList(true);
    }

    /**
     * Moves a copy of the tapped list card to a tableau slot, which takes the card when the
     * move ends.
     */
    public final void animateCardToTableau(int slot, ImageView from, PlayingCard card, boolean lastSlot)
    {
        moveCopy(from, contentView.findViewById(tableauIds[slot]), card,
                new PuzzleCardAnimationListener(this, slot, card, lastSlot));
    }

    /**
     * Moves a card taken out of the tableau back to its place in the card list.
     *
     * @return false when the shown list does not hold the card, so nothing moves
     */
    public final boolean animateCardToList(ImageView from, PlayingCard card)
    {
        View to = contentView.findViewById(R.id.list).findViewWithTag(card);

        if (to == null)
            return false;

        moveCopy(from, to, card, new PuzzleFlipAnimationListener(this));
        return true;
    }

    private void moveCopy(ImageView from, View to, PlayingCard card, Animation.AnimationListener listener)
    {
        lastAnimatedView = new ImageView(this);
        lastAnimatedView.setImageBitmap(cardImages.getCardBitmap(card));
        int width = from.getWidth();
        int height = from.getHeight();
        contentView.addView(lastAnimatedView, new ViewGroup.LayoutParams(width, height));
        AnimationFactory factory = animParams;
        factory.width = width;
        factory.height = height;
        factory.offsetX = 0;
        factory.offsetY = 0;
        Animation anim = factory.createTransition(from, to, 300, false);
        anim.setFillAfter(true);
        anim.setAnimationListener(listener);
        lastAnimatedView.startAnimation(anim);
    }


    /**
     * Checks the entered tableau: a solvable one is returned, for an unsolvable one the player
     * is told so and may go on editing.
     */
    public static void checkPuzzleState(EnterPuzzleActivity activity)
    {
        // no input while checking
        activity.contentView.setVisibility(View.INVISIBLE);
        boolean solvable = !activity.solver.findSolutions(activity.tableauCards, 1).isEmpty();
        activity.contentView.post(new PuzzleFinishRunnable(activity, solvable ? 1 : 0));
    }
}
