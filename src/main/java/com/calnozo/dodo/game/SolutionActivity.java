package com.calnozo.dodo.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.data.PlayingCard;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import app.cards.CardBitmaps;
import app.compat.Compat;
import app.compat.ResourceCompat;
import dialog.Stopwatch;
import expr.CardNode;
import expr.Expression;
import expr.Fraction;
import expr.Node;
import expr.NumberNode;
import expr.Operation;
import expr.OperationRules;
import expr.Operator;
import app.gameutil.AnimationFactory;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.SoundEffect;
import app.gameutil.SoundPlayer;
import app.gameutil.ThemeDrawables;
import app.gameutil.UiTaskThread;
import app.rules.GameSettings;
import app.settings.ui.PuzzleUtil;
import app.solution.ui.BoardUpdateTask;
import app.solution.ui.CountdownRunnable;
import app.solution.ui.LongPressListener;
import app.solution.ui.SolutionAnimationListener;
import app.solution.ui.SolutionClickListener;
import app.solution.ui.UiActionRunnable;
import app.storage.ColorFilters;
import app.timer.DrawStartListener;
import app.timer.UiTask;

public class SolutionActivity extends Activity
{
    /**
     * The order of these ids matches tableauCards and the low bits of a slot value.
     */
    public static final int[] tableauIds = { R.id.tbl1, R.id.tbl2, R.id.tbl3, R.id.tbl4 };
    public static final int[] operandIds = { R.id.opnd1, R.id.opnd2 };
    public static final int operandCount = operandIds.length;

    public Dodo app;

    public CardBitmaps cardImages;
    public List solutions;
    public GamepadClickHelper keyFilter;
    public UiTaskThread taskThread;
    public AnimationFactory animParams;
    public SoundPlayer sfx;
    public ImageView floatingView;
    public Thread worker;
    public ViewGroup contentView;
    public OperationRules rules;
    public Stopwatch pauseClock;
    /**
     * Operand slots of the three solver rows. Each entry holds a node index (bit 0x10 marks a
     * result node, the low four bits its position) or 127 when the slot is empty.
     **/
    public byte[][] slots;
    public Operator pendingOps[];
    public ViewGroup puzzleControls;
    public MusicPlayer musicPlayer;
    public String background;
    public CardNode tableauCards[];
    public NumberNode resultCards[];
    public Operator[] operations;
    public String title;
    public Fraction goal;
    public app.settings.ui.GameSettings settings;
    public Resources resources;
    public Thread animThread;
    public boolean showingSolution;
    public boolean longPressEnabled;
    public boolean portrait;
    public boolean animInPlace;
    public boolean penalized;
    public int animDuration, layoutMode;
    public int advanceDelay, closeDelay;
    public int timeLimit, puzzleCount;
    public int elapsedMs = 0;
    public int countdownStartMs = 0;
    public int puzzleIndex = 0;
    // next empty operand slot, encoded as (row << 8) | column
    public int emptySlot = 0;
    /**
     * The row whose operator is the next to place.
     */
    public int emptyOpRow = 0;
    public boolean dirty = false;

    public final DrawStartListener drawStartListener = new DrawStartListener(this, 3);
    public final CountdownRunnable layoutListener = new CountdownRunnable(this, 1);

    public final Fraction fastDelay = new Fraction(30, 1);
    public final Fraction mediumDelay = new Fraction(60, 1);
    public final Fraction slowDelay = new Fraction(100, 1);
    public final SolutionClickListener tableauClick = new SolutionClickListener(this, 3);
    public final LongPressListener tableauLongClick = new LongPressListener(0, this);
    public final SolutionClickListener operandClick = new SolutionClickListener(this, 4);
    public final SolutionClickListener operClick = new SolutionClickListener(this, 5);
    public final SolutionClickListener operSlotClick = new SolutionClickListener(this, 0);
    public final SolutionClickListener pageClick = new SolutionClickListener(this, 1);
    public final SolutionClickListener titleClick = new SolutionClickListener(this, 2);

    public Stopwatch idleTimer;
    public boolean solved = false;

    public final CountdownRunnable solveTask = new CountdownRunnable(this, 0);



    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        resources = getResources();
        keyFilter = GamepadClickHelper.create();
        app = (Dodo) getApplication();
        settings = app.settings;
        layoutMode = settings.getAnimStyleValue();
        animInPlace = settings.isAnimInPlace();
        animParams = new AnimationFactory(layoutMode);
        taskThread = new UiTaskThread(this);
        pauseClock = new Stopwatch(this);
        sfx = app.soundPlayer;

        // get configuration
        Intent intent = getIntent();
        // With no orientation sent, the orientation is left unspecified.
        int orientation = intent.getIntExtra("com.calnozo.dodo.Orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setRequestedOrientation(orientation);
        GameSettings gameSettings = GameSettings.fromIntent(this, intent);
        title = intent.getStringExtra("com.calnozo.dodo..Title");
        animDuration = 300;
        showingSolution = false;

        // A missing title selects replay mode, and the solutions extra must then be present,
        // because its size is read at once.
        if (title == null)
        {
            title = resources.getString(R.string.ttlCompSoltn);

            // get solutions
            solutions = (List) ResourceCompat.getSerializableExtraCompat(intent, "com.calnozo.dodo.Solutions", Serializable.class);
            puzzleCount = solutions.size();
            showingSolution = true; // go solution mode
            animDuration = 1000;
            ResourceCompat.showOverLockscreen(this);
        }
        else
        {
            // set time limit
            boolean training = intent.getBooleanExtra("com.calnozo.dodo..Training", false);
            timeLimit = com.google.android.gms.internal.drive.a_2.a(
                PuzzleUtil.enumValues(4)[(training ? gameSettings.totalTimeLimit : gameSettings.gameTimeLimit).getValue()]);
            int elapsed = intent.getIntExtra("com.calnozo.dodo.SolutionTime", 0);
            elapsedMs = elapsed;
            // A time limit of zero or less means no limit; otherwise the countdown starts at the elapsed time plus
            // 3000 ms, so 12000 gives 15000.
            if (timeLimit <= 0)
                countdownStartMs = Integer.MAX_VALUE;
            else
                countdownStartMs = elapsed + 3000;
        }

        background = title.replace('\u2022', ' ');
        title = title.replace('\u2022', portrait ? ' ' : '\n');
        int afterSolve = PuzzleUtil.enumValues(4)[settings.afterSolve.getValue()];
        advanceDelay = PuzzleUtil.afterSolveDelay(afterSolve);
        closeDelay = PuzzleUtil.afterSolveDelay(afterSolve);
        pendingOps = new Operator[3];
        Arrays.fill(pendingOps, null);
        PlayingCard[] tableau = PlayingCard.fromValues(intent.getIntArrayExtra("com.calnozo.dodo..Tableau"));
        tableauCards = new CardNode[4];

        // The tableau extra must hold at least four cards; the index n becomes each card's slot
        // position 0 to 3.
        for (int n = 0; n < 4; n++)
        {
            tableauCards[n] = new CardNode(n, tableau[n]);
        }

        resultCards = new NumberNode[3];
        Arrays.fill(resultCards, null);
        // Three rows of operandCount slots, all starting at the empty sentinel 127.
        slots = new byte[3][operandCount];

        for (byte[] row : slots)
            Arrays.fill(row, (byte) 127);

        // are we in auto-solve mode
        penalized = (!showingSolution && gameSettings.autoCompleteRule.getBooleanValue());
        longPressEnabled = gameSettings.ace11Rule.getBooleanValue();
        goal = new Fraction(gameSettings.magicNumberRule.getValue(), 1);
        cardImages = app.cardBitmaps;
        rules = new OperationRules(settings, gameSettings);
        musicPlayer = (settings.isMusicAreaBit1()) ? app.musicPlayer : null;
        Compat.adjustScaledDensity(resources);
        // portrait must be set before buildLayout, which reads it for margins and gaps.
        portrait = Compat.isResourcesPortrait(resources);
        setContentView(R.layout.gm_solve);

        if (settings.preserveOrientation.getBooleanValue())
            Compat.setSensorOrientation(this, portrait);

        buildLayout();

        // Only replay mode attaches the pre-draw listener.
        if (showingSolution)
            contentView.getViewTreeObserver().addOnPreDrawListener(drawStartListener);
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public final void onDestroy()
    {
        ResourceCompat.hideOverLockscreen(this);

        if (floatingView != null)
        {
            floatingView.clearAnimation();
            floatingView = null;
        }

        // Background threads are interrupted before the activity is torn down.
        if (animThread != null)
        {
            animThread.interrupt();
            animThread = null;
        }

        if (worker != null)
        {
            worker.interrupt();
            worker = null;
        }

        taskThread.interrupt();
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause()
    {
        super.onPause();

        // keep track of pause time
        Stopwatch clock = pauseClock;

        // The pause time is written under the stopwatch's own lock, so threads locking the same
        // Stopwatch see a consistent value.
        synchronized (clock)
        {
            clock.startedAt = SystemClock.uptimeMillis();
        }

        if (idleTimer != null)
            idleTimer.start();

        taskThread.setPaused(true);

        if (musicPlayer != null)
            musicPlayer.pause();
    }


    /* (non-Javadoc)
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        if (keyFilter != null)
        {
            // let the key filter translate or swallow the event
            event = keyFilter.translateKey(event);

            // A null result means the filter consumed the key, so it is reported as handled.
            if (event == null)
                return true;
        }

        return super.dispatchKeyEvent(event);
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        boolean nowPortrait = Compat.isPortrait(newConfig);

        // Only an orientation flip rebuilds the layout; setContentView replaces every view, so
        // buildLayout must rebind listeners and images.
        if (nowPortrait != portrait)
        {
            portrait = nowPortrait;
            Compat.adjustScaledDensity(resources);
            setContentView(R.layout.gm_solve);
            buildLayout();

            // "end" any on-going animation
            if (floatingView != null)
            {
                // The floating view's tag holds the listener set when the move started; ending it
                // by hand applies the move at once, since the animated view belonged to the
                // replaced layout.
                Animation.AnimationListener listener = (Animation.AnimationListener) floatingView.getTag();
                listener.onAnimationEnd(null);
            }

        }
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The isFinishing check keeps repeated back presses from finishing twice and adding
            // the penalty twice.
            if (!isFinishing())
                finishWithResult();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        if (musicPlayer != null)
            musicPlayer.resume();

        taskThread.setPaused(false);

        // unpause and update clock
        pauseClock.stop();

        // The first resume creates the idle timer and starts solveTask on its own thread; later
        // resumes only restart the timer.
        if (idleTimer == null)
        {
            idleTimer = new Stopwatch(this);
            animThread = new Thread(solveTask);
            animThread.start();
        }
        else
        {
            idleTimer.stop();
        }
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public final void onStart()
    {
        super.onStart();

        // A thread can be started only once, so it is started only while still NEW; a later
        // onStart after onStop would otherwise throw IllegalThreadStateException.
        if (taskThread.getState() == Thread.State.NEW)
            taskThread.start();
    }



    /**
     * Finishes the activity and returns the solve time, and the InsideGame flag it was given, as result.
     */
    public final void finishWithResult()
    {
        int result = RESULT_CANCELED;
        Intent data = new Intent();

        if (solved)
        {
            // The penalty adds 1500 ms, so 12000 becomes 13500; the time is returned even when
            // cancelled.
            if (penalized)
                elapsedMs += 1500;

            result = RESULT_OK;
        }

        data.putExtra("com.calnozo.dodo.SolutionTime", elapsedMs);
        data.putExtra("com.calnozo.dodo.InsideGame", getIntent().getBooleanExtra("com.calnozo.dodo.InsideGame", true));
        setResult(result, data);
        finish();
    }


    /**
     * Finds the view showing the node stored under a slot value.
     *
     * @param index a slot value
     * @return the tableau card view or the result view of a solver row
     */
    public final ImageView slotView(int index)
    {
        ViewGroup grp;
        // The caller must not pass 127 here; 0x12 selects the result view of row 2 and 0x03 the
        // fourth tableau card.
        int ndx = index & 15;
        int id;

        if ((index & 16) == 0)
        {
            grp = (ViewGroup) findViewById(R.id.tableau);
            id = tableauIds[ndx];
        }
        else
        {
            grp = rowGroup(ndx);
            id = R.id.reslt;
        }

        return (ImageView) grp.findViewById(id);
    }


    /**
     * Obtains the node stored under a slot value.
     *
     * @param index a slot value
     * @return the corresponding card from tableau or result node, null for an empty slot
     */
    public final Node cardAt(int index)
    {
        // The 127 sentinel has to be checked before masking, because 127 has bit 0x10 set and low
        // bits 15, which would index past the three result nodes.
        if (index == 127)
            return null;

        Node card;
        int ndx = index & 15; // low four bits are the position, bit 0x10 selects the result row

        if ((index & 16) == 0)
            card = tableauCards[ndx];
        else
            card = resultCards[ndx];

        return card;
    }


    /**
     * Returns the view group of a solver row.
     *
     * @param row the row number
     */
    public final ViewGroup rowGroup(int row)
    {
        return (ViewGroup) ((ViewGroup) findViewById(R.id.list)).getChildAt(row);
    }


    /**
     * Replays the current solution: shows which puzzle is displayed and queues the steps of
     * its expression on the task thread.
     */
    public static void playSolution(SolutionActivity activity)
    {
        Compat.setSensorOrientation(activity, activity.portrait);
        // Each solutions entry is an Expression whose items are Operation steps.
        Expression equation = (Expression) activity.solutions.get(activity.puzzleIndex);

        if (activity.layoutMode == 1)
        {
            // The shift halves the delay for the speed setting.
            activity.taskThread.delayMs = PuzzleUtil.delayOf(activity.settings.getAnimSpeedValue()) >> 1;
        }

        // give hint at which puzzle and how many puzzles
        TextView caption = activity.puzzleControls.findViewById(R.id.pzlOrd);
        String format = activity.resources.getString(R.string.ttlPzlOrd, (activity.puzzleIndex + 1), activity.puzzleCount);
        caption.setText(format);
        caption.setOnClickListener(activity.titleClick);

        // each step places the left operand, the operator and the right operand
        for (Operation op : equation.items)
        {
            Node left = op.left;
            activity.taskThread.post(new UiActionRunnable(activity, left, 2));
            activity.taskThread.post(new UiActionRunnable(activity, op.op, 3));
            activity.taskThread.post(new UiActionRunnable(activity, op.right, 2));
        }
    }


    /**
     * In auto-complete mode, makes the next move when it is the only one left: picks the single
     * remaining card or, on the last row, the operator that yields the goal.
     */
    public static void autoComplete(SolutionActivity activity)
    {
        if (!activity.penalized)
            return;

        UiTaskThread thread = activity.taskThread;
        boolean empty;

        synchronized (thread.queue)
        {
            empty = thread.queue.isEmpty();
        }

        // An automatic move is made only when no UI task is queued, so it never overlaps a
        // placement still waiting to run.
        if (!empty)
            return;

        findSingle:
        {
            if (activity.emptySlot >= 0)
            {
                Node found = null;
                ImageView foundView = null;

                for (int n = 0; n < 4; n++)
                {
                    Node card = activity.tableauCards[n];

                    if (card.initialized)
                    {
                        // A second usable card means the choice is not forced, so no card is
                        // picked.
                        if (found != null)
                            break findSingle;

                        foundView = (ImageView) ((ViewGroup) activity.findViewById(R.id.tableau))
                            .findViewById(tableauIds[n]);
                        found = card;
                    }
                }

                for (int n = 0; n < 2; n++)
                {
                    Node result = activity.resultCards[n];

                    // Only the first two rows can feed a later row; a missing result or one with
                    // denominator 0 ends the search without a move.
                    if (result == null || result.value.denominator == 0)
                        break findSingle;

                    if (result.initialized)
                    {
                        if (found != null)
                            break findSingle;

                        foundView = (ImageView) activity.rowGroup(n).findViewById(R.id.reslt);
                        found = result;
                    }
                }

                if (found != null)
                {
                    activity.tableauClick.onClick(foundView);
                    return;
                }
            }
        }

        // This branch applies only on the last row, with both operands placed and its operator
        // still missing.
        if (!activity.isFinishing() && activity.emptyOpRow == 2 && activity.emptySlot < 0)
        {
            byte[] row = activity.slots[2];
            Node left = activity.cardAt(row[0]);
            Node right = activity.cardAt(row[1]);

            for (int n = 0; n < activity.operations.length; n++)
            {
                Operator oper = activity.operations[n];

                // The first operator whose result equals the goal is clicked through its panel
                // button, whose child index matches the operations index.
                if (activity.rules.evaluate(left, oper, right).equals(activity.goal))
                {
                    Thread timer = activity.animThread;

                    if (timer != null)
                    {
                        timer.interrupt();
                        activity.animThread = null;
                    }

                    ViewGroup group = activity.findViewById(R.id.opers);
                    activity.operClick.onClick(group.getChildAt(n));
                    return;
                }
            }

            // When no operator reaches the goal, only the error sound plays.
            activity.sfx.play(SoundEffect.Error);
        }
    }



    /**
     * Clears the solver rows and returns the UI back to a pristine state.
     */
    public static void resetBoard(SolutionActivity activity)
    {
        // undo tableau changes
        ViewGroup group = activity.contentView.findViewById(R.id.tableau);

        for (int n = 0; n < 4; n++)
        {
            ImageView deck = group.findViewById(tableauIds[n]);
            deck.setEnabled(true);
            deck.setColorFilter(null);
            activity.tableauCards[n].initialized = true;

            // change back ace value
            if (activity.longPressEnabled)
            {
                Node card = activity.tableauCards[n];

                // An ace toggled to 11 by long press goes back to 1.
                if (card.value.equals(CardNode.ELEVEN))
                    card.value = CardNode.ONE;
            }
        }

        // undo arithmetic changes
        Arrays.fill(activity.resultCards, null);
        Arrays.fill(activity.pendingOps, null);
        group = (ViewGroup) activity.contentView.findViewById(R.id.list);

        for (int row = 0; row < 3; row++)
        {
            ViewGroup node = (ViewGroup) group.getChildAt(row);
            Arrays.fill(activity.slots[row], (byte) 127);

            // operand row reset
            for (int n = 0; n < operandCount; n++)
            {
                ImageView slot = node.findViewById(operandIds[n]);
                slot.setImageDrawable(null);
                slot.setEnabled(false);
            }

            // blank operator
            ImageView oper = node.findViewById(R.id.oper);
            oper.setImageDrawable(null);
            oper.setEnabled(false);

            // blank result
            ImageView results = node.findViewById(R.id.reslt);
            results.setImageDrawable(null);
            results.setEnabled(false);
        }

        // Zero in both fields points at row 0, column 0, and at row 0's operator.
        activity.emptyOpRow = 0;
        activity.emptySlot = 0;
    }


    /**
     * Places the operator of the clicked button at the pending operator row, animated when
     * showing a solution.
     *
     * @param idx button index in the operator panel
     * @param view the clicked operator button
     */
    public static void placeOperation(SolutionActivity activity, int idx, View view)
    {
        // operation not available?
        int row = activity.emptyOpRow;
        boolean isAvailable = row >= 0 && activity.pendingOps[row] == null;

        if (!isAvailable)
        {
            // A row index below zero means no row still needs an operator; the busy state is
            // released so input resumes.
            activity.taskThread.clearBusy();
            return;
        }

        // the UI accepts new input only after this task completes
        Operator oper = activity.operations[idx];
        view.setEnabled(true);
        UiTask command = new UiTask(activity, row, oper, 3);
        SolutionAnimationListener listener = new SolutionAnimationListener(activity, command);
        activity.sfx.playWithRate(SoundEffect.Move, 0.75F);

        // Animation is used only when replaying with layoutMode other than 1; otherwise the end
        // handler applies the move immediately.
        if (activity.showingSolution && activity.layoutMode != 1)
        {
            activity.clearFloatingView();

            // get icon and modal
            Bitmap icon = activity.rules.drawOperatorIcon(activity.resources, oper);
            activity.floatingView = new ImageView(activity);
            activity.floatingView.setImageBitmap(icon);
            int pad = activity.resources.getDimensionPixelSize(R.dimen.listItemPad);
            // The floating icon is the button size minus padding on both sides, for example 120 -
            // 2 * 8 = 104 pixels.
            int itemWidth = view.getWidth() - (pad << 1);
            int itemHeight = view.getHeight() - (pad << 1);
            activity.contentView.addView(activity.floatingView, new ViewGroup.LayoutParams(itemWidth, itemHeight));

            // slide modal to destination
            ImageView dstView = (ImageView) activity.rowGroup(row).findViewById(R.id.oper);

            AnimationFactory factory = activity.animParams;
            factory.width = itemWidth;
            factory.height = itemHeight;
            factory.offsetX = pad;
            factory.offsetY = pad;
            View startView = (activity.animInPlace) ? dstView : view;
            Animation anim = factory.createTransition(startView, dstView, activity.animDuration, false);
            anim.setFillAfter(true);
            anim.setAnimationListener(listener);
            // The listener is kept in the tag so a rotation can finish the move early.
            activity.floatingView.setTag(listener);
            activity.floatingView.startAnimation(anim);
            listener.timer = new Thread(listener.observer);
            listener.timer.start();
        }
        else
        {
            // execute operator placement immediately
            listener.onAnimationEnd(null);
        }
    }


    /**
     * Places the clicked card onto the next empty operand slot, animated when showing a
     * solution.
     *
     * @param node the image's card value
     * @param view the image button in GUI, blanked out to show its card has been tapped
     */
    public static void placeCard(SolutionActivity activity, Node node, ImageView view)
    {
        final Node card = node;
        ImageView cardView;

        // this card can be "laid" onto operand array?
        boolean canMove = activity.emptySlot >= 0 && view.isEnabled();

        if (canMove)
        {
            int index = activity.emptySlot;
            // emptySlot packs the row above bit 8 and the column in the low bits, so 0x0201
            // decodes to row 2, column 1. The negative branches here never run, because canMove
            // already required emptySlot >= 0.
            int row = (index < 0) ? -1 : index >> 8;
            int col = (index < 0) ? -1 : index & 15;

            // the current operand is open for "placement"?
            canMove = (activity.slots[row][col] == 127);

            if (canMove)
            {
                // the UI accepts new input only after this task completes
                final Bitmap icon = card.render(activity.resources, activity.cardImages);
                // The source card is disabled and darkened right away so it cannot be tapped again
                // before the queued placement runs.
                view.setEnabled(false);
                view.setColorFilter(ColorFilters.darkFilter);
                BoardUpdateTask command = new BoardUpdateTask(activity, card, row, col);
                SolutionAnimationListener listener = new SolutionAnimationListener(activity, command);
                // The second operand plays the move sound at a higher rate, 1.2 instead of 1.0.
                float rate = (col == 0) ? 1f : 1.2f;
                activity.sfx.playWithRate(SoundEffect.Move, rate);

                if (activity.showingSolution && activity.layoutMode != 1)
                {
                    activity.clearFloatingView();

                    // slide icon to destination
                    ViewGroup group = activity.rowGroup(row);
                    cardView = (ImageView) group.findViewById(operandIds[col]);

                    // first show modal at touch point, then do animation
                    activity.floatingView = new ImageView(activity);
                    activity.floatingView.setImageBitmap(icon);
                    int pad = activity.resources.getDimensionPixelSize(R.dimen.listItemPad);
                    int itemWidth = view.getWidth() - (pad << 1);
                    int itemHeight = view.getHeight() - (pad << 1);
                    activity.contentView.addView(activity.floatingView, new ViewGroup.LayoutParams(itemWidth, itemHeight));

                    // animate modal transition
                    AnimationFactory factory = activity.animParams;
                    factory.width = itemWidth;
                    factory.height = itemHeight;
                    factory.offsetX = pad;
                    factory.offsetY = pad;
                    View startView = (activity.animInPlace) ? cardView : view;
                    Animation anim = factory.createTransition(startView, cardView, activity.animDuration, false);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(listener);
                    activity.floatingView.setTag(listener);
                    activity.floatingView.startAnimation(anim);
                    listener.timer = new Thread(listener.observer);
                    listener.timer.start();
                }
                else
                {
                    listener.onAnimationEnd(null);
                }

                return;
            }
        }

        // Every rejected placement releases the busy state, or the UI would stop taking input.
        activity.taskThread.clearBusy();
    }


    /**
     * Disables all clicks below the given view group.
     *
     * @param root the parent view to disable
     */
    public static void disableClicks(ViewGroup root)
    {
        // Recursion descends into groups; only leaf views lose clickability, while the groups
        // themselves are left untouched.
        for (int index = 0, size = root.getChildCount(); index < size; index++)
        {
            View view = root.getChildAt(index);

            if (view instanceof ViewGroup)
                disableClicks((ViewGroup) view);
            else
                view.setClickable(false);
        }
    }


    /**
     * Shows the operands, operator and result of a solver row.
     */
    public final void refreshRow(int row, ViewGroup group)
    {
        for (int card = 0; card < operandCount; card++)
        {
            ImageView imageView = group.findViewById(operandIds[card]);
            // The operand tag is (row << 2) | column, for example 9 for row 2, column 1; this
            // differs from the (row << 8) packing of emptySlot.
            imageView.setTag((row << 2) | card);

            // set operand card
            byte slot = slots[row][card];
            Node node = (slot == 127) ? null : cardAt(slot);
            Bitmap render = (node == null) ? null : node.render(resources, cardImages);
            boolean selected;

            if (render != null)
            {
                imageView.setImageBitmap(render);
                imageView.setEnabled(true);
                selected = false;
            }
            else
            {
                int index = (row << 8) | card;
                imageView.setImageDrawable(null);
                imageView.setEnabled(false);
                // An empty slot is highlighted only when it is the next one to fill.
                selected = (index == emptySlot);
            }

            imageView.setColorFilter(ColorFilters.lightFilter);

            if (!showingSolution)
            {
                imageView.setSelected(selected);
                imageView.setOnClickListener(operandClick);
            }
        }

        // set operator
        Operator op = pendingOps[row];
        ImageView imageView = group.findViewById(R.id.oper);

        if (op == null)
        {
            imageView.setImageDrawable(null);
            imageView.setEnabled(false);
            imageView.setSelected(!showingSolution && row == emptyOpRow);
        }
        else
        {
            Bitmap render = rules.drawOperatorIcon(resources, op);
            imageView.setImageBitmap(render);
            imageView.setEnabled(true);
            imageView.setColorFilter(ColorFilters.lightFilter);
            imageView.setSelected(false);
        }

        imageView.setTag(row);

        if (!showingSolution)
            imageView.setOnClickListener(operSlotClick);

        // set the result card
        ImageView resultView = group.findViewById(R.id.reslt);
        NumberNode result = resultCards[row];
        // The result tag is the node itself and is null while the row is incomplete.
        resultView.setTag(result);

        if (result == null)
        {
            resultView.setImageDrawable(null);
            resultView.setEnabled(false);
        }
        else
        {
            Bitmap render = result.render(resources, cardImages);
            resultView.setImageBitmap(render);

            // only the results of the first two rows can be picked again
            boolean derived = result.initialized;
            // A result with denominator 0 can never be picked, even in the first two rows.
            resultView.setEnabled(derived && result.value.denominator != 0 && row < 2);
            resultView.setColorFilter(derived ? null : ColorFilters.darkFilter);
        }

        if (!showingSolution)
        {
            resultView.setOnClickListener(tableauClick);
        }
    }


    /**
     * Recomputes the solver rows starting at the given row: marks used cards, finds the next
     * empty operand slot and operator row, and evaluates completed rows.
     *
     * @param row the first row to update
     */
    public final void evaluateRows(int row)
    {
        ViewGroup list = contentView.findViewById(R.id.list);

        for (; row < 3; row++)
        {
            ViewGroup container = (ViewGroup) list.getChildAt(row);
            byte[] rowSlots = slots[row];
            Node[] operands = new Node[operandCount];
            boolean complete = true;

            for (int col = 0; col < operandCount; col++)
            {
                byte slot = rowSlots[col];
                Node node = null;

                if (slot != 127)
                    node = cardAt(slot);

                if (node == null)
                {
                    // A slot is recorded only while emptySlot is negative, so callers must set
                    // emptySlot below zero before recomputing; otherwise the earlier slot stays
                    // and the first open slot found here is ignored.
                    if (emptySlot < 0)
                        emptySlot = (row << 8) | col;

                    complete = false;
                }
                else
                {
                    // a placed card can't be used again
                    node.initialized = false;
                    ImageView view = slotView(slot);
                    view.setEnabled(false);
                    view.setColorFilter(ColorFilters.darkFilter);
                }

                operands[col] = node;
            }

            Operator op = pendingOps[row];

            // The same rule holds for emptyOpRow: it must be negative beforehand, and then the
            // first row lacking an operator wins.
            if (op == null && emptyOpRow < 0)
                emptyOpRow = row;

            if (op != null && complete)
            {
                Fraction value = rules.evaluate(operands[0], op, operands[1]);
                NumberNode result = resultCards[row];

                // An existing result node is updated in place, so views tagged with it keep
                // pointing at the current value.
                if (result == null)
                    resultCards[row] = new NumberNode(row, value);
                else
                    result.value = value;
            }
            else
            {
                // An incomplete row loses its result, which in turn leaves later rows that used it
                // without an operand.
                resultCards[row] = null;
            }

            refreshRow(row, container);
        }
    }


    /**
     * Removes the animation of the floating view, if any.
     */
    public final void clearFloatingView()
    {
        if (floatingView != null)
        {
            floatingView.setTag(null);
            floatingView.clearAnimation();
        }
    }


    /**
     * Sets up the background, title, tableau, solver rows and operator panel.
     */
    public final void buildLayout()
    {
        // resolve background
        ViewGroup group = findViewById(R.id.root);
        ThemeDrawables themes = app.theme;
        themes.resolveBackground(group, "enter_sol_bkgr", background, false);

        // resolve "cell" background
        contentView = (ViewGroup) group.findViewById(R.id.content);
        themes.applyDefaultFrame(contentView);

        // set title
        TextView titleControl = contentView.findViewById(R.id.title);
        puzzleControls = (ViewGroup) contentView.findViewById(R.id.pzlctrl);

        // In replay with revealAll, the title gives way to paging controls, which are hidden for a
        // single solution.
        if (showingSolution && settings.revealAll.getBooleanValue())
        {
            titleControl.setVisibility(View.GONE);
            puzzleControls.setVisibility(View.VISIBLE);

            // only put up the paging controls when there are several solutions
            View next = puzzleControls.findViewById(R.id.next);
            View back = puzzleControls.findViewById(R.id.back);

            if (puzzleCount <= 1)
            {
                next.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
            }
            else
            {
                next.setOnClickListener(pageClick);
                back.setOnClickListener(pageClick);
            }
        }
        else
        {
            titleControl.setText(title);
            titleControl.setOnClickListener(titleClick);
        }

        // set tableau
        ViewGroup panel = contentView.findViewById(R.id.tableau);
        int padSize = resources.getDimensionPixelOffset(R.dimen.confItemSpacing);

        for (int n = 0; n < 4; n++)
        {
            ImageView view = panel.findViewById(tableauIds[n]);

            // set gaps between tableau slots
            if (n > 0)
            {
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) view.getLayoutParams();

                // Outside portrait the tableau is a 2x2 grid: cards 2 and 3 get a top gap and odd cards
                // a left gap; in portrait the cards form one row.
                if (!portrait)
                {
                    if (n >= 2)
                        layout.topMargin = padSize;

                    if (n % 2 != 0)
                        layout.leftMargin = padSize;
                }
                else
                {
                    layout.leftMargin = padSize;
                }
            }

            CardNode node = tableauCards[n];
            Bitmap render = node.drawCard(cardImages, false);
            view.setImageBitmap(render);
            boolean usable = node.initialized;
            view.setEnabled(usable);
            view.setColorFilter(usable ? null : ColorFilters.darkFilter);
            view.setTag(node);

            if (!showingSolution)
            {
                // cards can be placements
                view.setOnClickListener(tableauClick);

                // ace can be 1 or 11, toggled by long press (only when in playing mode)
                if (longPressEnabled && node.value.equals(CardNode.ONE))
                    view.setOnLongClickListener(tableauLongClick);
            }
        }

        // create the pairs solver UI
        ViewGroup list = contentView.findViewById(R.id.list);
        padSize = resources.getDimensionPixelOffset(R.dimen.confItemSpacing);

        for (int row = 0, count = 3; row < count; row++)
        {
            // box the two operands, one operator and one result
            ViewGroup container = (ViewGroup) list.getChildAt(row);

            // the vertical gap between each row
            if (row > 0)
            {
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) container.getLayoutParams();
                layout.topMargin = padSize;
            }

            refreshRow(row, container);
        }

        // set operators panel
        ViewGroup operations = contentView.findViewById(R.id.opers);
        LayoutInflater inflator = getLayoutInflater();
        Operator[] opers = rules.availableOperators();
        // The button index, its tag and the operations index must stay equal, since autoComplete
        // clicks the child at the operator's index.
        this.operations = opers;
        int operatorCount = opers.length;
        padSize = resources.getDimensionPixelOffset(R.dimen.confItemSpacing);

        for (int n = 0; n < operatorCount; n++)
        {
            // The button is inflated without attaching so its layout params can be adjusted before
            // addView.
            ImageView oper = (ImageView) inflator.inflate(R.layout.tbleau_oper_item, operations, false);

            // set gaps between operators
            if (n > 0)
            {
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) oper.getLayoutParams();

                if (!portrait)
                {
                    layout.topMargin = padSize;
                }
                else
                {
                    layout.leftMargin = padSize;
                }
            }

            Bitmap render = rules.drawOperatorIcon(resources, opers[n]);
            oper.setImageBitmap(render);
            oper.setTag(n);

            if (!showingSolution)
            {
                oper.setOnClickListener(operClick);
            }

            operations.addView(oper);
        }
    }
}
