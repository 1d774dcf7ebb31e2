/*
 * Draws a card table onto the idle canvas of a board view and animates it by blocking the calling
 * thread. The layout methods (layoutSlots, createChipBackground, buildLabel, updateChipStacks)
 * precompute positions, chip stacks and label bitmaps from the board centre, card size and scale,
 * so those fields must be set first. dealCards and drawCards copy the session's four tableau cards
 * and scale their bitmaps. They then call moveCards, which runs a sleep loop that writes each
 * card's Transformation and calls redraw every frame. redraw clears the canvas, paints the cards
 * (only while dealing), the chip stacks and the outcome label, then swaps buffers. The animating,
 * dealing and stopRequested flags are read and written under the instance lock, so another thread
 * can end an animation through setStopRequested, while drawPieChart and drawProgressRing paint
 * separately into bitmaps owned by ImageViews.
 */
package app.cards;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import app.gameutil.AnimationFactory;
import app.compat.Compat;
import app.compat.ResourceCompat;
import app.rules.GameSettings;
import app.dodo.ui.GameSession;
import app.util.AssetLoader;
import app.settings.ui.PuzzleUtil;

import com.calnozo.common.widget.PCBoardView;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.game.data.PlayingCard;

import java.util.Arrays;

/**
 * Draws the four dealt cards, the chip stacks at the board edges and the
 * outcome labels onto the idle canvas of a {@link PCBoardView}, and runs
 * their frame-by-frame animations.
 */
public final class CardBoardRenderer {

    /**
     * Used for the label bitmaps and the label icon decoded in buildLabel; ARGB_4444 stores two
     * bytes per pixel.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_4444;

    /**
     * animMode values: MODE_PIVOT makes both slide methods return at once and makes dealCards and
     * drawCards place the cards without animation, while the unnamed value 3 makes moveCards give
     * the odd-indexed cards a second animation.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_PIVOT = 1;

    public final GameActivity activity;
    public final GameSession game;
    public final PCBoardView boardView;
    public final Paint paint;
    /**
     * Milliseconds per frame taken from the display refresh rate; it sets both the sleep target of
     * each frame and the progress step of every animation loop.
     */
    public final float frameDelay;
    // creates the card animations; assigned by the owner
    public AnimationFactory animFactory;
    /**
     * Shared from the application object; supplies the unscaled card bitmaps.
     */
    public final CardBitmaps cardBitmaps;

    /**
     * Copied once from the settings in the constructor, so later changes to the setting do not
     * reach this renderer.
     */
    public final boolean aceAsEleven;
    // number of units the progress ring counts down from
    public final int timeLimit;
    /**
     * True when the deck-size rule value is above zero.
     */
    public final boolean fullSuits;

    // card positions, 4 entries each; recalculated by layoutSlots()
    public final PointF[] tableauCoords;   // 2x2 grid around the board centre
    public final PointF[] discardCoords;   // just outside the board corners
    /**
     * Stays null in solo mode, so selectCoords returns null for this side there.
     */
    public PointF[] initialCoords;         // beyond the left edge
    public PointF[] deckSlotCoords;        // beyond the right edge

    // chip stack positions at the left and right board edges
    public PointF deckCoord;
    public PointF discardCoord;

    // card dimensions
    public int cardWidth;
    /**
     * Set by the owner; layoutSlots and scaleCardBitmaps read both dimensions.
     */
    public int cardHeight;
    // board geometry
    public float centerX;
    public float centerY;
    /**
     * Base length for derived sizes: the gap between cards is 2% of it, label text is 18% and the
     * label icon is 20%; scaleCardBitmaps does nothing while it is zero or below.
     */
    public float boardScale;
    public int viewWidth;
    public int viewHeight;

    // chip dimensions and the offset between stacked chips
    public int slotWidth;
    public int slotHeight;
    /**
     * Horizontal offset between consecutive chips in a stack, so each chip partly covers the one
     * before it.
     */
    public float stackSpacing;

    // chip stacks drawn at deckCoord and discardCoord
    public Bitmap leftBadgeBitmap;
    public Bitmap rightBadgeBitmap;
    /**
     * Indexed by outcome: label colours for modes 0, 2, 3 and 4, the three pie arcs, the ring
     * colour at index 2 and the tint of label 1, so it needs at least five entries once every
     * label is built.
     */
    public int[] segmentColors;
    /**
     * Used for the chip count, the pie background disc and the text in both dials.
     */
    public int textColor;
    /**
     * Target of drawPieChart; while it is null, drawPieChart draws nothing.
     */
    public ImageView pieView;

    // placement of each of the five outcome labels
    public final Matrix[] matrices;
    // rendered outcome label bitmaps
    public final Bitmap[] renderedBitmaps;
    // label text per outcome
    public final String[] labels;
    // chip background bitmap (rounded rect drawn once, reused for stacks)
    public Bitmap chipBackground;
    // card bitmaps scaled to the card size
    public final Bitmap[] cardImages;
    // per-card position and alpha during animations
    public final Transformation[] transforms;
    /**
     * Filled by dealCards and drawCards from the session's tableau; a null entry leaves its slot
     * empty.
     */
    public final PlayingCard[] cards;

    // animation state
    public boolean animating;
    public boolean dealing;
    public boolean stopRequested;
    // when set, cards are animated at the board centre instead of moving in from a side
    public boolean animateInPlace;

    public final boolean withJokers;
    /**
     * Starts at MODE_NONE; any value other than MODE_PIVOT and 3 animates every card with the same
     * transformation.
     */
    public int animMode;
    // drawable ids of the card face sheet and the card back in use; 0 while none is loaded
    public int faceDrawable;
    public int backDrawable;

    public CardBoardRenderer(GameActivity context, GameSession session, PCBoardView boardView) {
        // The animation mode is set before anything else, so the constructor leaves the renderer
        // in MODE_NONE.
        this.animMode = MODE_NONE;

        this.activity = context;
        this.game = session;
        this.boardView = boardView;
        GameSettings gameSettings = session.settings;

        // The application object must be of this type, because it supplies the shared card bitmaps
        // at the end of the constructor.
        Dodo app = (Dodo) context.getApplication();
        this.aceAsEleven = gameSettings.ace11Rule.getBooleanValue();

        // Solo sessions read the total time limit setting and all others read the per-game one;
        // the value is used as an index into the array returned by PuzzleUtil.enumValues(4).
        int timeLimitIndex = session.soloMode? gameSettings.totalTimeLimit.getValue():
                                          gameSettings.gameTimeLimit.getValue();
        this.timeLimit = com.google.android.gms.internal.drive.a_2.a(
                PuzzleUtil.enumValues(4)[timeLimitIndex]);

        this.fullSuits = (gameSettings.deckSizeRule.getValue() > 0);

        // The tableau and discard arrays exist in every mode; layoutSlots later fills them in
        // place.
        this.tableauCoords = createCoordArray();
        this.discardCoords = createCoordArray();

        // the off-screen positions and the edge chip stacks exist only outside solo mode
        if (!session.soloMode) {
            this.initialCoords = createCoordArray();
            this.deckSlotCoords = createCoordArray();
            this.deckCoord = new PointF();
            this.discardCoord = new PointF();
        }

        this.dealing = false;
        this.paint = new Paint();
        this.matrices = new Matrix[5];
        for (int i = 0; i < 5; i++) {
            this.matrices[i] = new Matrix();
        }
        // One label bitmap and one label text per outcome 0 to 4, which matches the slots that
        // buildLabel and redraw index.
        this.renderedBitmaps = new Bitmap[5];
        this.labels = new String[5];
        // Four display slots, one per dealt card; cards, cardImages and transforms share the same
        // index.
        this.cards = new PlayingCard[4];
        Arrays.fill(this.cards, null);
        this.cardImages = new Bitmap[4];
        Arrays.fill(this.cardImages, null);
        this.transforms = new Transformation[4];
        for (int i = 0; i < 4; i++) {
            this.transforms[i] = new Transformation();
        }

        Display display = Compat.getDisplay(context);
        // For example, a 60 Hz display gives about 16.67 ms per frame; without a display the 25 Hz
        // fallback gives 40 ms.
        this.frameDelay = 1000f / (display != null ? display.getRefreshRate() : 25f);
        this.withJokers = gameSettings.jokerRule.getBooleanValue();

        this.cardBitmaps = app.cardBitmaps;
    }

    /** Slides the right chip stack leftwards by the board width. */
    public final void slideRightBadge(int duration) throws InterruptedException {
        // In pivot mode the stack stays where it is and the animating flag is not touched.
        if (animMode == MODE_PIVOT) {
            return;
        }
        float frameDelay = this.frameDelay;
        // Fraction of the animation covered per frame; with a frame delay of 16.67 ms and a
        // duration of 500 ms the step is about 0.033, which gives roughly 30 frames.
        float step = frameDelay / duration;
        PointF coord = this.discardCoord;
        float startX = coord.x;
        // Twice the centre x is the board width, so the stack ends one full width left of its
        // start.
        float distance = centerX * 2f;
        setAnimating(true);
        int frames = (int)(1f / step);
        int frameMs = (int)frameDelay;
        AccelerateDecelerateInterpolator effect = new AccelerateDecelerateInterpolator();
        float progress = 0;
        while (--frames >= 0) {
            // The deadline is set before drawing, so the time spent in redraw is counted in the
            // frame and only the remainder is slept.
            long sleepTarget = SystemClock.uptimeMillis() + frameMs;
            progress += step;
            // Math.min keeps the eased value at or below 1 if rounding lets progress pass the end.
            coord.x = startX - effect.getInterpolation(Math.min(progress, 1)) * distance;
            redraw();
            boolean stop;
            // stopRequested is not cleared here, so a stop left over from an earlier animation
            // ends this slide after its first frame.
            synchronized (this) {
                stop = this.stopRequested;
            }
            if (stop) {
                break;
            }
            // A negative value means the frame overran its deadline, and the next frame then
            // starts at once.
            int sleepMs = (int)(sleepTarget - SystemClock.uptimeMillis());
            if (sleepMs > 0) {
                Thread.sleep(sleepMs);
            }
        }
        // The flag is cleared on both a normal finish and a stop.
        setAnimating(false);
    }

    /** Slides the left chip stack in from 30% of a chip width further left. */
    public final void slideLeftBadge(int duration) throws InterruptedException {
        if (animMode == MODE_PIVOT) {
            return;
        }
        float frameDelay = this.frameDelay;
        float step = frameDelay / duration;
        // The stack starts 30% of a chip width left of its current x and eases back to that x;
        // with slotWidth 100 and x 0 it moves from -30 to 0.
        float distance = slotWidth * 0.3f;
        PointF coord = this.deckCoord;
        float startX = coord.x - distance;
        setAnimating(true);
        int frames = (int)(1f / step);
        int frameMs = (int)frameDelay;
        DecelerateInterpolator effect = new DecelerateInterpolator();
        float progress = 0;
        while (--frames >= 0) {
            long sleepTarget = SystemClock.uptimeMillis() + frameMs;
            progress += step;
            // DecelerateInterpolator makes the stack move fast at first and settle gently onto its
            // resting x.
            coord.x = effect.getInterpolation(Math.min(progress, 1)) * distance + startX;
            redraw();
            boolean stop;
            synchronized (this) {
                stop = this.stopRequested;
            }
            if (stop) {
                break;
            }
            int sleepMs = (int)(sleepTarget - SystemClock.uptimeMillis());
            if (sleepMs > 0) {
                Thread.sleep(sleepMs);
            }
        }
        setAnimating(false);
    }

    /**
     * Moves the four cards from the positions of one side to those of another
     * while running the card animation.
     *
     * @param fromSide   side the cards start from
     * @param toSide     side the cards end at
     * @param duration   animation duration in milliseconds
     * @param draw       selects the decelerating animation variant
     * @return true if stopRequested was set during animation
     */
    public final boolean moveCards(int fromSide, int toSide, int duration, boolean draw) throws InterruptedException {
        // target positions
        PointF[] toCoords = selectCoords(toSide);
        // stopRequested is cleared before the loop, so a request left over from earlier does not
        // end this move at once.
        boolean stop = false;
        setAnimating(true);
        setStopRequested(stop);

        PointF[] fromCoords = selectCoords(fromSide);
        float frameDelay = this.frameDelay;
        float step = frameDelay / duration;

        // compute pixel deltas between source and target coordinates
        float[] deltaX = new float[4];
        float[] deltaY = new float[4];
        for (int i = 0; i < 4; i++) {
            deltaX[i] = toCoords[i].x - fromCoords[i].x;
            deltaY[i] = toCoords[i].y - fromCoords[i].y;
        }

        // The extra frame is the last pass, where frames is 0 and the loop forces the end state; a
        // step of 0.033 gives 31 passes.
        int frames = (int)(1f / step) + 1;
        int frameMs = (int)frameDelay;
        // Eases the card positions, while the interpolator below drives only the factory
        // animations.
        AccelerateDecelerateInterpolator effect = new AccelerateDecelerateInterpolator();
        float progress = 0;

        // Drawing off the board decelerates; dealing on accelerates with factor 2.
        BaseInterpolator interpolator = draw ? new DecelerateInterpolator() :
                                        new AccelerateInterpolator(2);
        // animation applied to every card, or only to the even ones in mode 3
        Animation dir1 = animFactory.createAnimation(true, draw);
        // START_ON_FIRST_FRAME makes the animation take its start time from the first
        // getTransformation call.
        dir1.setStartTime(Animation.START_ON_FIRST_FRAME);
        dir1.setInterpolator(interpolator);
        dir1.setDuration(duration);
        Transformation trans1 = new Transformation();

        // in mode 3 the odd cards use a separate animation
        Animation dir2 = null;
        Transformation trans2 = null;
        if (animMode == 3) {
            dir2 = animFactory.createAnimation(false, draw);
            dir2.setStartTime(Animation.START_ON_FIRST_FRAME);
            dir2.setInterpolator(interpolator);
            dir2.setDuration(duration);
            trans2 = new Transformation();
        }

        while (--frames >= 0) {
            long sleepTarget = SystemClock.uptimeMillis() + frameMs;

            // Frame time comes from the animation clock so that it matches the clock the Animation
            // objects run on.
            long time = AnimationUtils.currentAnimationTimeMillis();
            synchronized (this) {
                stop = this.stopRequested;
            }
            // On a stop or on the last pass, time is moved to start plus offset plus duration, so
            // getTransformation returns the final state and progress 1 puts each card on its
            // target.
            if (stop || (frames == 0)) {
                // jump to the end state on the last frame or when stopped
                long start = dir1.getStartTime();
                // The start time is still unset only when the stop arrives before the first
                // getTransformation call; the current time then serves as the start.
                if (start == Animation.START_ON_FIRST_FRAME) {
                    start = time;
                }
                time = start + dir1.getStartOffset() + duration;
                progress = 1;
            }
            dir1.getTransformation(time, trans1);
            // An alpha animation sets only opacity; clearing the matrix makes each card's matrix
            // below start from identity before the translation is added.
            if (dir1 instanceof AlphaAnimation) {
                trans1.getMatrix().reset();
            }
            if (trans2 != null) {
                dir2.getTransformation(time, trans2);
            }

            float factor = effect.getInterpolation(Math.min(progress, 1));
            for (int i = 0; i < 4; i++) {
                Transformation trans = this.transforms[i];
                if (trans2 != null && (i & 1) != 0) {
                    // Transformation.set copies the matrix and the alpha, so the translation added
                    // to the card's copy leaves trans1 and trans2 unchanged for the other cards.
                    trans.set(trans2);
                } else {
                    trans.set(trans1);
                }
                // interpolate position and store the translation into the matrix
                PointF from = fromCoords[i];
                Matrix mat = trans.getMatrix();
                // The translation is applied after the animation's own transform, so the card is
                // first transformed in local coordinates and then placed; from x 0 with delta 200
                // at factor 0.5 the card lands at x 100.
                mat.postTranslate(from.x + deltaX[i] * factor, from.y + deltaY[i] * factor);
            }

            redraw();
            // The break comes after redraw, so a stopped animation still shows its end state once.
            if (stop) {
                break;
            }

            progress += step;
            // Clamped to zero because Thread.sleep rejects a negative time.
            int sleepMs = Math.max(0, (int)(sleepTarget - SystemClock.uptimeMillis()));
            Thread.sleep(sleepMs);
        }

        setAnimating(false);
        // leave the cards at their target positions
        resetTransforms(toCoords);
        return stop;
    }

    /** Loads the dealt cards into the display slots, then animates them onto the board. */
    public final void dealCards(int duration) throws InterruptedException {
        GameSession engine = game;
        // Copies the four card references, so the session can change its tableau later without
        // moving what is on screen.
        System.arraycopy(engine.tableauCards, 0, cards, 0, 4);
        // Set before any redraw, because redraw paints cards only while dealing is true.
        synchronized (this) {
            dealing = true;
        }
        scaleCardBitmaps();
        // A duration of zero or below, or pivot mode, places the cards at once and draws a single
        // frame.
        if (duration <= 0 || animMode == MODE_PIVOT) {
            resetTransforms(selectCoords(1));
            redraw();
        } else {
            // With animateInPlace the source equals the target, so the deltas are zero and only
            // the factory animation changes the cards.
            moveCards(animateInPlace ? 1 : engine.soloMode ? 2 : 3, 1, duration, false);
        }
    }

    /** Loads the current cards into the display slots, then animates them off the board. */
    public final boolean drawCards(int duration, boolean drawSide) throws InterruptedException {
        GameSession state = game;
        System.arraycopy(state.tableauCards, 0, cards, 0, 4);
        scaleCardBitmaps();
        boolean stopped = false;
        // Without animation the cards are only repositioned; no redraw happens here.
        if (duration <= 0 || animMode == MODE_PIVOT) {
            PointF[] coords = selectCoords(2);
            resetTransforms(coords);
        } else {
            // In place the cards stay on side 1; otherwise drawSide picks side 4 over side 3.
            int targetSide = animateInPlace ? 1 : drawSide ? 4 : 3;
            stopped = moveCards(1, targetSide, duration, true);
        }
        // Cleared only after the move, so the final frame still shows the cards; the next redraw
        // leaves them out.
        synchronized (this) {
            dealing = false;
        }
        return stopped;
    }

    // ── Layout and drawing ────────────────────────────────────────────

    public final PointF[] selectCoords(int side) {
        // The side number goes through PuzzleUtil.ordinal first; ordinal 1 and any unlisted value
        // fall back to the discard positions.
        switch (PuzzleUtil.ordinal(side)) {
            case 0:   return tableauCoords;
            case 2:   return initialCoords;
            case 3:   return deckSlotCoords;
            default:  return discardCoords;
        }
    }

    /**
     * coords must hold four non-null points; setTranslate replaces the whole matrix, which drops
     * any rotation or scale.
     */
    public final void resetTransforms(PointF[] coords) {
        for (int i = 0; i < 4; i++) {
            Transformation trans = transforms[i];
            PointF coord = coords[i];
            trans.setAlpha(1f);
            trans.getMatrix().setTranslate(coord.x, coord.y);
        }
    }

    public final boolean scaleCardBitmaps() {
        CardBitmaps bitmaps = cardBitmaps;
        float scale = boardScale;
        // Before the board has a scale the old scaled bitmaps are kept and false is returned.
        if (scale <= 0f) {
            return false;
        }
        // draw each card's texture scaled to the slot's dimensions
        int cardWidth = this.cardWidth;
        int cardHeight = this.cardHeight;

        for (int i = 0; i < 4; i++) {
            PlayingCard card = this.cards[i];
            // Each call creates a new scaled bitmap per card, and an empty slot clears its entry.
            this.cardImages[i] = (card == null) ? null :
                Bitmap.createScaledBitmap(bitmaps.getCardBitmap(card),
                        cardWidth, cardHeight, true);
        }
        return true;
    }

    // computes all card positions from the board centre and the card size
    public final void layoutSlots() {
        // With boardScale 500 the gap is 10 px.
        float gap = 0.02f * this.boardScale;
        float cardWidth = this.cardWidth;
        float cardHeight = this.cardHeight;
        // With centerX 400, cardWidth 100 and gap 10, the left column starts at x 290 and the
        // right at x 410, so the cards sit 10 px either side of the centre.
        float slotStart = centerX - gap - cardWidth;
        float slotRight = centerX + gap;
        float slotTop = centerY - gap - cardHeight;
        float slotBottom = centerY + gap;

        // 4 tableau coords
        for (int cell = 0; cell < 4; cell++) {
            PointF coord = this.tableauCoords[cell];
            // Bit 0 of the cell picks the column and cells 2 and 3 form the bottom row.
            coord.x = ((cell & 1) == 0) ? slotStart : slotRight;
            coord.y = (cell >= 2) ? slotBottom : slotTop;
        }

        // 4 discard coords
        float discardLeft = -cardWidth - gap;
        float discardRight = centerX * 2f + gap;
        float discardTop = -cardHeight - gap;
        float discardBottom = centerY * 2f + gap;
        for (int cell = 0; cell < 4; cell++) {
            PointF coord = this.discardCoords[cell];
            coord.x = ((cell & 1) == 0) ? discardLeft : discardRight;
            coord.y = (cell < 2) ? discardTop : discardBottom;
        }

        // Solo mode allocates no side arrays, so layout stops here.
        if (game.soloMode) {
            return;
        }
        // Both side grids are centred vertically: the top row ends one gap above centerY plus half
        // a gap, and the bottom row starts there.
        float deckAreaHeight = 0.5f * gap + centerY;
        float initialTop = deckAreaHeight - cardHeight - gap;
        float initialBottom = deckAreaHeight;
        // One more card and gap further out; with the numbers above the outer left x is -220 and
        // the outer right x is 920.
        float outerLeft = discardLeft - cardWidth - gap;
        float outerRight = discardRight + cardWidth + gap;
        for (int slot = 0; slot < 4; slot++) {
            // 2x2 grids beyond the left and right edges
            int column = slot & 1;
            PointF initialCoord = this.initialCoords[slot];
            PointF deckCoord = this.deckSlotCoords[slot];
            // Both left-side columns lie left of x 0 and both right-side columns lie right of
            // twice centerX, so cards in either grid start or end off the board.
            initialCoord.x = (column == 0) ? outerLeft : discardLeft;
            deckCoord.x = (column == 0) ? discardRight : outerRight;
            float y = (slot < 2) ? initialTop : initialBottom;
            initialCoord.y = y;
            deckCoord.y = y;
        }
    }

    /**
     * Synchronized on the same lock as the flag accessors; the lock is reentrant, so the isDealing
     * call inside is allowed.
     */
    public final synchronized void redraw() {
        Canvas canvas = boardView.getIdleCanvas();
        // Without an idle canvas nothing is drawn and no buffers are swapped.
        if (canvas == null) {
            return;
        }
        // CLEAR wipes the previous frame to full transparency before anything is painted.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // draw 4 cards in their positions
        if (isDealing()) {
            Paint paint = this.paint;
            for (int slot = 0; slot < 4; slot ++) {
                Transformation trans = transforms[slot];
                if (trans != null) {
                    Bitmap cardImage = cardImages[slot];
                    // Falls back to the unscaled bitmap when no scaled copy exists, for example
                    // while boardScale is still zero.
                    cardImage = cardImage != null? cardImage :
                                cardBitmaps.getCardBitmap(cards[slot]);
                    if (cardImage == null) {
                        continue;
                    }
                    // Alpha is taken from the transformation only when it carries an alpha part;
                    // otherwise the card is fully opaque.
                    float alpha = ((trans.getTransformationType() & Transformation.TYPE_ALPHA) != 0) ?
                                trans.getAlpha() : 1f;
                    paint.setAlpha(AssetLoader.scale(255, alpha));
                    canvas.drawBitmap(cardImage, trans.getMatrix(), paint);
                }
            }
        }

        // chip stacks at the board edges
        Bitmap deckBitmap = this.leftBadgeBitmap;
        if (deckBitmap != null && !deckBitmap.isRecycled()) {
            PointF coord = deckCoord;
            // Drawn at the top-left corner that buildChipStack computed.
            canvas.drawBitmap(deckBitmap, coord.x, coord.y, null);
        }
        Bitmap discardBitmap = this.rightBadgeBitmap;
        if (discardBitmap != null && !discardBitmap.isRecycled()) {
            PointF coord = discardCoord;
            canvas.drawBitmap(discardBitmap, coord.x, coord.y, null);
        }

        // outcome label; outcome 1 is tinted with the final outcome's colour, or uses label 4 if there is none
        Paint overlayPaint = null;
        GameSession engine = game;
        int outcome = engine.outcome;

        // A negative outcome draws no label.
        if (outcome >= 0) {
            int overlaySlot = 4;
            // For example, outcome 1 with final outcome 2 draws label 1 tinted with
            // segmentColors[2], while outcome 3 draws label 3 untinted.
            if (outcome == 1) {
                int finalOutcome = engine.finalOutcome();
                if (finalOutcome != 0) {
                    overlayPaint = new Paint();
                    overlayPaint.setColorFilter(
                            ResourceCompat.tintColorFilter(
                                    this.segmentColors[finalOutcome]));
                    overlaySlot = outcome;
                }
            } else {
                overlaySlot = outcome;
            }
            // The chosen label must already have been built by buildLabel.
            canvas.drawBitmap(renderedBitmaps[overlaySlot], this.matrices[overlaySlot], overlayPaint);
        }
        // Publishes the finished frame; before this call the board view does not show the drawing.
        boardView.swapBuffers();
    }

    /**
     * Builds a rotated stack of stackCount chips with the count written on it and
     * stores its position at the left (direction 1) or right (direction -1) edge in coord.
     */
    public final Bitmap buildChipStack(Bitmap target, int stackCount, int direction, PointF coord) {
        // With no chips or no background the method returns null, and redraw then skips that
        // stack.
        if (stackCount == 0 || chipBackground == null) {
            return null;
        } else {
            float cellWidth = slotWidth;
            float stackStep = this.stackSpacing;
            // One full chip plus one spacing per extra chip: slotWidth 60, spacing 6 and 5 chips
            // give a width of 84.
            int unrotatedW = (int)Math.ceil(cellWidth + stackStep * (stackCount - 1));
            int unrotatedH = (int)Math.ceil(slotHeight);
            if (target != null) {
                // The previous stack bitmap is recycled before a new one replaces it.
                target.recycle();
            }
            target = Bitmap.createBitmap(unrotatedW, unrotatedH, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(target);
            String countString = String.valueOf(stackCount);
            float drawX = 0f;
            // Chips are drawn from left to right, each partly covering the one before it.
            while (--stackCount >= 0) {
                canvas.drawBitmap(this.chipBackground, drawX, 0f, null);
                drawX += stackStep;
            }

            PointF point = coord;
            Paint paint = new Paint();
            paint.setColor(this.textColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(slotHeight * 0.35f);
            paint.setShadowLayer(6f, 3f, 3f, Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            // The count is centred horizontally and its text box is centred on 75% of the height.
            float textY = 0.75f * unrotatedH - (paint.descent() + paint.ascent()) * 0.5f;
            canvas.drawText(countString, 0.5f * unrotatedW, textY, paint);

            Bitmap rotated = Bitmap.createBitmap(unrotatedH, unrotatedW, Bitmap.Config.ARGB_4444);
            Matrix matrix = new Matrix();

            // Direction -1 rotates 90 degrees clockwise and shifts right by the height; direction
            // 1 rotates the other way and shifts down by the width; either shift brings the
            // content back into the rotated bitmap.
            if (direction < 0) {
                matrix.setRotate(90);
                matrix.postTranslate(unrotatedH, 0);
            } else {
                matrix.setRotate(-90);
                matrix.postTranslate(0, unrotatedW);
            }

            Canvas rotCanvas = new Canvas(rotated);
            rotCanvas.drawBitmap(target, matrix, null);
            // Only the rotated bitmap survives, and updateChipStacks passes it back as target on
            // the next rebuild.
            target.recycle();
            // The shift is 0 for the left edge and twice centerX for the right edge; half a chip
            // height sticks out past each edge, so with centerX 400 and slotHeight 40 the x values
            // are -20 and 780.
            float totalShift = (1 - direction) * centerX;
            point.x = totalShift - 0.5f * slotHeight;
            // Centred vertically, because after rotation the stack's height equals the unrotated
            // width.
            point.y = centerY - 0.5f * unrotatedW;
            return rotated;
        }
    }

    // rounded chip background in the session colour with a darker border
    public final void createChipBackground() {
        float cellWidth = this.slotWidth;
        float cellHeight = this.slotHeight;
        // Stored as ARGB_8888, while the chip stacks built from it use ARGB_4444.
        Bitmap bitmap = Bitmap.createBitmap((int)cellWidth, (int)cellHeight,
                                             Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float cornerRadius = 8f;
        float strokeWidth = 2f;

        // Corner radius and stroke width are given in sp and converted to pixels with the display
        // metrics.
        DisplayMetrics defaultMetrics = activity.getResources().getDisplayMetrics();
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                                  cornerRadius, defaultMetrics);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                                 strokeWidth, defaultMetrics);

        RectF bounds = new RectF(0f, 0f, cellWidth, cellHeight);
        Paint fillPaint = new Paint();
        // The border colour is derived from the board colour of the session rules; the stroke is
        // centred on the bounds, so half its width falls outside the bitmap.
        int base = game.rules.getBoardColor();
        int border = ResourceCompat.darkenColor(base, 0.4f);
        fillPaint.setColor(base);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        fillPaint.setColor(border);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        chipBackground = bitmap;
    }

    /** Renders the label for an outcome and places it at the board centre, rotated along the diagonal. */
    public final void buildLabel(int mode) {
        Bitmap iconBitmap = null;
        int iconH = 0;
        int iconW = 0;
        Resources res = this.activity.getResources();

        // labels 0 and 4 carry an icon before the text
        if (mode == 0 || mode == 4) {
            iconBitmap = ResourceCompat.decodeResource(res, 2131034238, BITMAP_CONFIG);
            iconH = (int)(this.boardScale * 0.2f);
            iconW = (iconBitmap.getWidth() * iconH) / iconBitmap.getHeight();
            iconBitmap = ResourceCompat.scaleBitmap(iconBitmap, iconW, iconH);
        }

        Paint paint = new Paint();
        // Label 1 is white so that redraw's tint filter can recolour it with the final outcome's
        // colour.
        paint.setColor((mode == 1) ? Color.WHITE : this.segmentColors[mode]);
        String label = this.labels[mode];

        // If the named typeface cannot be created, the default bold typeface is used.
        try {
            paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        } catch (final Exception e) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        paint.setTextSize(0.18f * this.boardScale);
        // The horizontal text scale comes from one of two float resources, one for mode 4 and one
        // for all other modes.
        paint.setTextScaleX(ResourceCompat.getFloatResource(res,
            (mode == 4) ? 2131099651 : 2131099656));
        paint.setShadowLayer(6f, 3f, 3f, Color.DKGRAY);

        float textWidth = paint.measureText(label);
        float padding = 0.02f * this.boardScale;
        // There is padding on both sides of the text; an icon adds its width plus one more
        // padding.
        float contentWidth = padding + textWidth + padding;
        // The height fits the taller of the icon and one line of text, plus padding above and
        // below.
        float contentHeight = padding + Math.max(iconH, paint.descent() - paint.ascent()) + padding;
        if (iconBitmap != null) {
            contentWidth += padding + iconW;
        }

        Bitmap bitmap = Bitmap.createBitmap((int)contentWidth, (int)contentHeight,
                                             BITMAP_CONFIG);
        // Stored before drawing; the canvas below paints straight into the stored bitmap.
        this.renderedBitmaps[mode] = bitmap;

        float textX = 0f;
        Canvas canvas = new Canvas(bitmap);

        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, padding, 0.5f * (contentHeight - iconH), null);
            textX = padding + iconW;
        }

        // Centres the text baseline vertically and lowers it by 4% of the icon height, which is
        // zero for labels without an icon.
        float textY = 0.04f * iconH + 0.5f * (contentHeight - paint.ascent() - paint.descent());
        canvas.drawText(label, padding + textX, textY, paint);

        textX = 0.5f * contentWidth;
        textY = 0.5f * contentHeight;
        Matrix matrix = this.matrices[mode];
        // The angle of the line from the origin to the board centre; with centre (400, 300) it is
        // about 36.87 degrees, and the label is turned by minus that around its own centre and
        // then moved so its centre lands on the board centre.
        float angle = (float)(Math.atan2(this.centerY, this.centerX) * 180.0 / Math.PI);
        matrix.setRotate(-angle, textX, textY);
        textX = this.centerX - textX;
        textY = this.centerY - textY;
        matrix.postTranslate(textX, textY);
    }

    /**
     * These accessors share the instance lock with redraw and with the stop check in the animation
     * loops.
     */
    public final synchronized boolean isAnimating() {
        return this.animating;
    }

    public final synchronized void setAnimating(boolean on) {
        this.animating = on;
    }

    public final synchronized boolean isDealing() {
        return this.dealing;
    }

    public final synchronized void setStopRequested(boolean on) {
        this.stopRequested = on;
    }

    /**
     * The left stack shows the deck size and the right stack the pile size; createChipBackground
     * must run first, or both stacks come back null.
     */
    public final void updateChipStacks() {
        GameSession engine = this.game;
        this.leftBadgeBitmap = buildChipStack(this.leftBadgeBitmap,
            engine.deckSize(), 1, this.deckCoord);
        this.rightBadgeBitmap = buildChipStack(this.rightBadgeBitmap,
            engine.pileSize(), -1, this.discardCoord);
    }

    /**
     * layoutSlots changes the points in place, so arrays already returned by selectCoords see the
     * new layout.
     */
    public static PointF[] createCoordArray() {
        PointF[] array = new PointF[4];
        for (int i = 0; i < 4; i++) {
            array[i] = new PointF();
        }
        return array;
    }

    public final void drawPieChart() {
        ImageView pieView = this.pieView;
        // Without the view, or without a bitmap-backed drawable, nothing is drawn.
        if (pieView == null) {
            return;
        }

        // draw into the bitmap currently assigned to the given view
        Bitmap bitmap = null;
        Drawable drawable = pieView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        if (bitmap == null) {
            return;
        }

        // The dial uses the smaller side, so on a non-square bitmap it fills the top-left square.
        float diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);

        // Only the first three counts of the first row are charted.
        int[] counts = game.outcomeCounts[0];
        int total = 0;
        for (int index = 0; index < 3; index++) {
            total += counts[index];
        }

        // With a zero total the bitmap stays erased but the view is still invalidated.
        if (total > 0) {
            float maxRadius = 0.48f * diameter;
            float midpoint = 0.5f * diameter;

            Paint paint = new Paint();
            paint.setColor(textColor);
            // The background disc has radius 0.48 of the diameter and the arcs 0.45 after the
            // inset, leaving a rim of 0.03 around the pie.
            canvas.drawCircle(midpoint, midpoint, maxRadius, paint);

            RectF bounds = new RectF(0f, 0f, diameter, diameter);
            float margin = 0.05f * diameter;
            bounds.inset(margin, margin);
            // 270 degrees is the top of the circle and arcs run clockwise; counts 2, 1 and 1 give
            // sweeps of 180, 90 and 90.
            float angle = 270f;
            for (int index = 0; index < 3; index++) {
                int color = segmentColors[index];
                int count = counts[index];

                paint.setColor(color);
                float sweep = count * 360f / total;
                canvas.drawArc(bounds, angle, sweep, true, paint);
                angle += sweep;
                if (angle >= 360f) {
                    angle -= 360f;
                }
            }

            float textSize = 0.7f * maxRadius;
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextScaleX(0.8f);
            paint.setColor(textColor);
            paint.setShadowLayer(4f, 2f, 2f, Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);

            // share of the first outcome in percent
            int pct = (counts[0] * 100) / total;
            String text = String.valueOf(pct) + "%";
            float textY = midpoint - 0.5f * (paint.ascent() + paint.descent());
            canvas.drawText(text, midpoint, textY, paint);
        }
        // postInvalidate is safe to call from a non-UI thread such as the animation thread.
        pieView.postInvalidate();
    }

    public final void drawProgressRing(ImageView progressView) {
        Bitmap bitmap = null;
        if (progressView != null) {
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            }
        }
        if (bitmap == null) {
            return;
        }

        float diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        // CLEAR erases the previous dial, including its alpha.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float maxRadius = 0.48f * diameter;
        float midpoint = 0.5f * diameter;

        Paint paint = new Paint();
        int ringColor = this.segmentColors[2];
        // A translucent disc with alpha 119 of 255 in ring colour marks the full time span.
        int fill = ResourceCompat.withAlpha(ringColor, 119);
        paint.setColor(fill);
        canvas.drawCircle(midpoint, midpoint, maxRadius, paint);

        // The arc bounds span the whole diameter, so the elapsed arc reaches slightly past the
        // 0.48 background disc.
        RectF bounds = new RectF(0f, 0f, diameter, diameter);
        paint.setColor(ringColor);

        GameSession engine = this.game;
        float elapsed = engine.solverTimeCurrent;
        float angle = 270f;
        // elapsed is a float, so the ratio is not truncated. With timeLimit 60 and 15 elapsed,
        // the sweep is 90° and the text shows 45.
        float sweep = elapsed / this.timeLimit * 360f;
        canvas.drawArc(bounds, angle, sweep, true, paint);

        // punch out the centre to turn the pie into a ring
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The punched-out centre has radius 0.24 of the diameter, half of the background radius.
        canvas.drawCircle(midpoint, midpoint, 0.5f * maxRadius, paint);

        // Time left is computed as whole units, and that value is what gets formatted for the
        // centre text.
        int remaining = this.timeLimit - engine.solverTimeCurrent;
        paint.setXfermode(null);
        float textSize = 0.7f * maxRadius;
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextScaleX(0.8f);
        paint.setColor(textColor);
        paint.setShadowLayer(4f, 2f, 2f, Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);

        String text = AssetLoader.formatTime(remaining);
        float textY = midpoint - 0.5f * (paint.ascent() + paint.descent());
        canvas.drawText(text, midpoint, textY, paint);
        // The view only shows the new ring after this invalidation.
        progressView.postInvalidate();
    }
}
