/*
 * Runs a small catch game with a demo mode and two scored modes, drawing everything onto a
 * double-buffered board view. onCreate takes the shared settings, sound and music players from the
 * application object, builds a GameRenderer and the per-slot arrays, then setupViews wires the
 * buttons and listeners to the inflated layout. startGame stops any running GameTimer, resets the
 * slot state and starts a new timer for the chosen mode. drawFrame renders the state shared in
 * slotTypes, slotMasks, selectedButton and the slide fields. pickNextSlot and addScore advance and
 * reset that state. Best scores are read from settings at creation and written back by saveScore.
 */
package com.calnozo.dodo.eastegg;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnozo.common.widget.PCBoardView;
import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.config.SettingsActivity;
import com.calnozo.dodo.game.MenuActivity;

import java.util.Random;

import app.util.AssetLoader;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.cards.CellBackground;
import app.gameutil.AxisCodes;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.gameutil.SoundEffect;
import app.gameutil.SoundPlayer;
import app.settings.ui.ActionClickListener;
import app.settings.ui.GameSettings;
import app.solution.ui.MenuItem;
import app.timer.ActivityDialogClickListener;
import app.timer.DrawStartListener;
import app.timer.EasteggGameType;
import app.timer.EasteggStopClickListener;
import app.timer.GameRenderer;
import app.timer.GameTimer;
import app.timer.SlotPosition;
import app.ui.ButtonTouchListener;
import app.ui.CancelListener;
import app.ui.LayoutSetupListener;

public class EasteggActivity extends Activity {
    /**
     * Request codes reach startActivityForResult through requestCodes; onActivityResult acts only
     * on MENU_ID and CONFIG_ID, so a result for INFO_ID is ignored.
     */
    private static final int MENU_ID       = 1010;
    private static final int CONFIG_ID     = 20001;
    private static final int INFO_ID       = 20002;

    /**
     * Indexes 0 and 1 are the game buttons, the only ones given a button style in setupViews; 2
     * and 3 are score views. updateLabels shows all four only in demo mode.
     */
    public static final int[] gameAndScoreIds = {R.id.gameA, R.id.gameB, R.id.scoreA, R.id.scoreB};
    /**
     * A corner button's index here is the value held in selectedButton and stored as its view tag.
     * The gamepad mapping gives stick left-down 0, left-up 1, right-up 2 and right-down 3.
     */
    public static final int[] buttonIds = {R.id.btn_bl, R.id.btn_tl, R.id.btn_tr, R.id.btn_br};
    public static final int[] menuAndInfoIds = {R.id.menu, R.id.info};
    /**
     * Slot types at the start of a game, copied by slot index; GameA uses only the first slotCount
     * entries, {1, 2, 0}.
     */
    public static final int[] initialOrder = {1, 2, 0, 3};
    /**
     * A layout may lack either view, so setupViews null-checks each lookup.
     */
    public static final int[] statusViewIds = {R.id.status, R.id.contrl};
    /**
     * Playback rate of the slide sound, indexed by the slot's type.
     */
    public static final float[] slideSpeeds = {0.75f, 1.00f, 1.20f, 1.50f};
    public Resources resources;
    public ViewGroup rootView;
    /**
     * Number of leading entries of slotTypes and slotMasks in use: positionCount, or one less in
     * GameA.
     */
    public int slotCount;
    /**
     * Each entry is a SlotPosition ordinal. It is compared with selectedButton to tell whether a
     * stack is caught, and picks the slide speed. addScore rotates every entry by one, wrapping at
     * positionCount.
     */
    public int slotTypes[];
    /**
     * One bit per step of a stack's travel. Bit scaleStepCount-1 is step 0, where new stacks
     * enter, and bit 0 is the last step. pickNextSlot shifts every mask right once per call.
     */
    public int slotMasks[];
    public GameTimer gameThread;
    public EasteggGameType gameMode;
    /**
     * Capped at 10 by addScore, which then reports a win.
     */
    public int score = 0;
    /**
     * soundEnabled only gates slide sounds in demo mode. The other two flags choose whether music
     * resumes for the demo or for a game.
     */
    public boolean soundEnabled;
    public boolean demoSoundEnabled;
    public boolean gameSoundEnabled;
    public GameSettings settings;
    public PCBoardView boardView;
    public MusicPlayer musicPlayer;
    public GameRenderer renderer;
    /**
     * Indexed by game type ordinal: entry 0 is stored in gameRangeA, entry 1 in gameRangeB.
     */
    public int[] bestScores;
    /**
     * -1 means no corner is selected; otherwise an index into buttonIds.
     */
    public int selectedButton = -1;
    /**
     * Slot last used by playNextSlide; reset to 0 by startGame and addScore.
     */
    public int slideIndex;
    /**
     * After pickNextSlot this holds a slot type, not a slot index: the type of the slot whose
     * nearest stack is closest to its last step, or -1.
     */
    public int nextSlot = -1;
    /**
     * focusSlot -1 draws no catcher, 0 draws it mirrored; slideType is the SlotPosition ordinal of
     * the sliding stack, which drawFrame draws only while slideProgress is above zero.
     */
    public int focusSlot = -1;
    public int slideType = -1;
    public float slideProgress;
    public Random random;
    public String pendingText = null;
    /**
     * One-shot flag: set by startActivityAt in demo mode so the next onPause leaves the timer
     * running, then cleared there.
     */
    public boolean suppressPause = false;
    public boolean portrait;
    public SoundPlayer soundPlayer;
    public GamepadClickHelper gamepad;

    /**
     * One instance of each is attached to every matching view. Because they are final, setupViews
     * reuses the same objects after a rotation.
     */
    public final LayoutSetupListener layoutListener = new LayoutSetupListener(this, 1);
    public final DrawStartListener preDrawListener = new DrawStartListener(this, 0);
    public final ActionClickListener clickListener = new ActionClickListener(3, this);
    public final ButtonTouchListener touchListener = new ButtonTouchListener(this, 1);

    /**
     * Parallel to activityClasses: startActivityAt(index) takes the class and request code at the
     * same index.
     */
    public final int[] requestCodes = {MENU_ID, CONFIG_ID, INFO_ID};
    public final Class[] activityClasses = {MenuActivity.class, SettingsActivity.class, EasteggInfoActivity.class};

    @Override
    public final void onCreate(Bundle state) {
        // The renderer and slot arrays must exist before setupViews, which recycles the renderer's
        // bitmaps and reads bestScores.
        super.onCreate(state);
        Dodo dodoApp = (Dodo) this.getApplication();
        this.settings = dodoApp.settings;
        this.soundPlayer = dodoApp.soundPlayer;
        this.gamepad = GamepadClickHelper.create();
        this.musicPlayer = dodoApp.musicPlayer;
        this.resources = this.getResources();
        ResourceCompat.showOverLockscreen(this);
        Compat.adjustScaledDensity(this.resources);
        this.portrait = Compat.isResourcesPortrait(this.resources);
        this.renderer = new GameRenderer(this);
        // Sized for the largest slot count; slotCount decides how many entries are used.
        this.slotTypes = new int[GameRenderer.positionCount];
        this.slotMasks = new int[GameRenderer.positionCount];
        this.random = new Random();
        this.bestScores = new int[2];
        this.bestScores[0] = this.settings.gameRangeA.getValue();
        this.bestScores[1] = this.settings.gameRangeB.getValue();
        this.setContentView(R.layout.esteg);
        this.applySettings();
        this.setupViews();
    }

    /**
     * Also re-run when the settings screen returns RESULT_OK, so orientation and sound flags
     * follow the latest settings without recreating the activity.
     */
    public final void applySettings() {
        this.setRequestedOrientation(this.settings.preserveOrientation.getBooleanValue() ?
                Compat.getSensorOrientation(this.portrait) :
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.demoSoundEnabled = this.settings.isMusicAreaBit2();
        this.gameSoundEnabled = this.settings.isMusicAreaBit1();
        this.soundEnabled = this.settings.soundDemo.getBooleanValue();
    }

    /**
     * Runs after each setContentView, from onCreate and after an orientation change, so every
     * lookup and listener targets the views of the current layout.
     */
    public final void setupViews() {
        this.rootView = this.findViewById(R.id.root);
        this.boardView = this.rootView.findViewById(R.id.centre);
        // Release the bitmaps made for the previous layout
        final GameRenderer rndr = this.renderer;
        for (Bitmap bitmap : rndr.faceBitmaps) {
            GameRenderer.recycleBitmap(bitmap);
        }
        for (Bitmap bitmap : rndr.hiliteBitmaps) {
            GameRenderer.recycleBitmap(bitmap);
        }
        // backBitmap is also nulled, so drawFrame skips the back panel and its overlays until it
        // is set again. Status, score and pause bitmaps are only recycled; drawFrame checks
        // isRecycled before drawing them.
        GameRenderer.recycleBitmap(rndr.backBitmap);
        GameRenderer.recycleBitmap(rndr.statusBitmap);
        GameRenderer.recycleBitmap(rndr.scoreBitmap);
        GameRenderer.recycleBitmap(rndr.pauseBitmap);
        rndr.backBitmap = null;
        final int bkgr = this.settings.getBoardColor();
        for (int i = 0; i < 2; ++i) {
            final View v = this.rootView.findViewById(statusViewIds[i]);
            if (v != null) {
                CellBackground.applyIconBackground(this.resources, v, !this.portrait, bkgr);
            }
        }
        // The first two game types each own a score group whose first child is the TextView
        // showing the best score.
        final EasteggGameType[] gameVals = EasteggGameType.values();
        for (int i = 0; i < 2; ++i) {
            final ViewGroup scoreRoot = this.rootView.findViewById(gameVals[i].scoreId);
            ((TextView) scoreRoot.getChildAt(0)).setText(String.valueOf(this.bestScores[i]));
        }
        // Rebuilds the status bitmap recycled above, provided a game mode is already set.
        this.updateLabels();
        for (final int i : menuAndInfoIds) {
            this.rootView.findViewById(i).setOnClickListener(this.clickListener);
        }
        // Decoded once; each corner button gets its own rotated copy drawn into a bitmap of the
        // same size.
        final Bitmap base = ResourceCompat.decodeResource(this.resources, R.drawable.ee_base, Bitmap.Config.ARGB_8888);
        final int baseWidth = base.getWidth();
        final int baseHeight = base.getHeight();
        final Matrix matx = new Matrix();
        // One pass covers both gameAndScoreIds[i] and buttonIds[i], so the two arrays must stay
        // the same length.
        for (int i = 0; i < buttonIds.length; ++i) {
            final View gameBtn = this.rootView.findViewById(gameAndScoreIds[i]);
            if (i < 2) {
                CellBackground.applyButtonStyle(this.resources, gameBtn, R.color.eeBtnBkgr);
            }
            gameBtn.setOnClickListener(this.clickListener);
            final var button = this.rootView.findViewById(buttonIds[i]);
            button.setTag(i);
            CellBackground.applyButtonStyle(this.resources, button, R.color.eeBtnBkgr);
            // Worked angles: index 0 gives -70, 1 gives -20, 2 gives 20 and 3 gives 70 degrees,
            // each turned about the bitmap centre.
            float rotDeg = 70.0f;
            if (i == 1 || i == 2) {
                rotDeg = 20.0f;
            }
            if (i < 2) {
                rotDeg *= -1;
            }
            final Bitmap rotated = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_4444);
            matx.setRotate(rotDeg, baseWidth >> 1, baseHeight >> 1);
            new Canvas(rotated).drawBitmap(base, matx, null);
            ((ImageView) button).setImageBitmap(rotated);
            button.setOnTouchListener(this.touchListener);
        }
        // Registered again for each new layout's views; the same listener objects are reused.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.boardView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    /**
     * Clears the old button's pressed state but does not press the new one. A redraw is requested
     * only when a timer exists; the same index again does nothing.
     */
    public final void setSelectedButton(final int newSelection) {
        if (this.selectedButton != newSelection) {
            if (this.selectedButton >= 0) {
                this.findViewById(buttonIds[this.selectedButton]).setPressed(false);
            }
            this.selectedButton = newSelection;
            if (this.gameThread != null) {
                this.gameThread.requestRedraw();
            }
        }
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        final GamepadClickHelper helper = this.gamepad;
        if (helper != null) {
            // Map the stick direction of the first gamepad to one of the four corner buttons
            int newSelection = -1;
            final int source = event.getSource();
            if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    final InputDevice device = event.getDevice();
                    // The first device to send a move event is latched, and events from any other
                    // device are ignored.
                    if (helper.gameDevice == null) {
                        helper.gameDevice = device;
                    }
                    if (device == helper.gameDevice) {
                        final float horz = GamepadClickHelper.firstAxisValue(event, device, AxisCodes.horizontalAxes);
                        // Only diagonals select: for example horz -0.8 with vert 0.5 picks 0. A
                        // pure horizontal or vertical push, or a centred stick, leaves
                        // newSelection at -1, keeps the current selection and passes the event to
                        // super.
                        if (horz < 0.0f) {
                            final float vert = GamepadClickHelper.firstAxisValue(event, device, AxisCodes.verticalAxes);
                            if (vert > 0.0f) {
                                newSelection = 0;
                            } else if (vert < 0.0f) {
                                newSelection = 1;
                            }
                        } else if (horz > 0.0f) {
                            final float vert = GamepadClickHelper.firstAxisValue(event, device, AxisCodes.verticalAxes);
                            if (vert > 0.0f) {
                                newSelection = 3;
                            } else if (vert < 0.0f) {
                                newSelection = 2;
                            }
                        }
                    }
                }
            }
            if (newSelection >= 0) {
                this.setSelectedButton(newSelection);
                return true;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    public final void drawFrame() {
        // A null canvas means no buffer is free, so the frame is skipped rather than drawn late.
        final Canvas board = this.boardView.getIdleCanvas();
        if (board == null) {
            return;
        }
        board.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        GameRenderer rndr = this.renderer;
        for (int i = 0; i < this.slotCount; ++i) {
            int mask = this.slotMasks[i];
            if (mask != 0) {
                final SlotPosition position = SlotPosition.values()[this.slotTypes[i]];
                final Bitmap stack = rndr.stackBitmaps[position.layer];
                final float stackWidth = stack.getWidth();
                final float stackHeight = stack.getHeight();
                int step = GameRenderer.scaleStepCount;
                // The highest bit is the first step of the stack
                for (; mask != 0; mask >>= 1) {
                    --step;
                    if ((mask & 1) != 0) {
                        final PointF point = rndr.getPosition(position, step);
                        final Paint stackPaint = rndr.outlinePaint;
                        // The shared outlinePaint is retinted per step, so its color filter is
                        // whatever the last drawn step set.
                        stackPaint.setColorFilter(rndr.scaleFilters[step]);
                        board.drawBitmap(stack, point.x - stackWidth * 0.5f, point.y - stackHeight * 0.5f, stackPaint);
                    }
                }
            }
        }
        int indx = -1;
        for (int i = 0; i < this.slotCount; ++i) {
            if (this.slotTypes[i] == this.selectedButton) {
                indx = i;
                break;
            }
        }
        // The highlighted face shows when the selected corner's slot has a stack on its last step
        // (bit 0). If that corner is also nextSlot, a stack on the step before (bit 1) counts too;
        // mask 0b10 highlights only in that case.
        boolean useHilite = indx >= 0 ? this.selectedButton == this.nextSlot ?
                (3 & this.slotMasks[indx]) != 0 : (1 & this.slotMasks[indx]) != 0 : false;
        final Matrix matx = rndr.matrix;
        int button = this.selectedButton;
        if (button >= 0) {
            rndr.inputOffset = -250.0f;
            // Buttons in the lower half of the indices use a mirrored face with offset 200. Upper
            // ones are reindexed from the end, so with four positions button 3 uses face 0 and 2
            // uses face 1. inputOffset keeps its last value when nothing is selected and also
            // places the catcher below.
            if (button < GameRenderer.positionCount >> 1) {
                matx.setScale(-1.0f, 1.0f);
                rndr.inputOffset = 200.0f;
            } else {
                button = GameRenderer.positionCount - 1 - button;
                matx.reset();
            }
            final Bitmap input = useHilite ? rndr.hiliteBitmaps[button] : rndr.faceBitmaps[button];
            matx.postTranslate(rndr.scale * rndr.inputOffset + rndr.originX, rndr.offsetY - input.getHeight());
            board.drawBitmap(input, matx, null);
        }
        final int side = this.focusSlot;
        final int slide = this.slideType;
        final float progress = this.slideProgress;
        float targetX = rndr.originX;
        float targetY = rndr.rowTop;
        // The catcher switches to its second bitmap once progress reaches 0.6. For side 0 the
        // translate-then-flip mirrors it within its own width, and the hand target moves from +34
        // to -12 scaled units.
        if (side >= 0) {
            final Bitmap catcher = rndr.emptyBitmaps[progress >= 0.6f ? 1 : 0];
            final float catcherWidth = catcher.getWidth();
            final float catcherX = rndr.inputOffset * rndr.scale * 0.3f + rndr.originX;
            matx.setTranslate(catcherX - catcherWidth * 0.5f, rndr.offsetY - rndr.scale * 370.0f - catcher.getHeight());
            float handOffset;
            if (side == 0) {
                matx.preTranslate(catcherWidth, 0.0f);
                matx.preScale(-1.0f, 1.0f);
                handOffset = -12.0f;
            } else {
                handOffset = 34.0f;
            }
            targetX = handOffset * rndr.scale + catcherX;
            targetY = rndr.offsetY - rndr.scale * 594.0f;
            board.drawBitmap(catcher, matx, null);
        }
        // Each coordinate is start + f(progress) * (target - start), starting from the slot's last
        // step; the per-type interpolator drives x.
        if (progress > 0.0f) {
            final SlotPosition position = SlotPosition.values()[slide];
            final PointF start = rndr.getPosition(position, GameRenderer.scaleStepCount - 1);
            final TimeInterpolator xInterp = rndr.positionInterpolators[slide];
            // Without a focused side the stack follows the fall curve down to the score row instead
            // of the catcher's hand.
            final TimeInterpolator yInterp = side >= 0 ? rndr.decelerateInterpolator : rndr.accelerateInterpolator;
            final float slideX = xInterp.getInterpolation(progress) * (targetX - start.x) + start.x;
            final float slideY = yInterp.getInterpolation(progress) * (targetY - start.y) + start.y;
            final Bitmap stack = rndr.stackBitmaps[position.layer];
            matx.setTranslate(slideX - stack.getWidth() * 0.5f, slideY - stack.getHeight() * 0.5f);
            if (side >= 0) {
                // Shrink runs from 1.0 at progress 0 to 0.5 at progress 1 (0.7 at 0.6). Being a
                // pre-scale, it scales about the bitmap's top-left corner.
                final float shrink = (2.0f - progress) * 0.5f;
                matx.preScale(shrink, shrink);
            }
            board.drawBitmap(stack, matx, null);
        }
        // The back panel is aligned to the bottom-right limits. The status label is centred in its
        // height at edgeSize, and the pause text sits 20 scaled units above it.
        final Bitmap back = rndr.backBitmap;
        if (back != null) {
            final float backHeight = back.getHeight();
            final float backTop = rndr.bottomLimit - backHeight;
            board.drawBitmap(back, rndr.rightLimit - back.getWidth(), backTop, null);
            final Bitmap status = rndr.statusBitmap;
            if (status != null && !status.isRecycled()) {
                board.drawBitmap(status, rndr.edgeSize, (backHeight - status.getHeight()) * 0.5f + backTop, null);
            }
            final Bitmap pauseText = rndr.pauseBitmap;
            if (pauseText != null && !pauseText.isRecycled()) {
                board.drawBitmap(pauseText, rndr.edgeSize,
                        backTop - pauseText.getHeight() - AssetLoader.scale(20, rndr.scale), null);
            }
            final Bitmap fade = rndr.scoreBitmap;
            if (fade != null && !fade.isRecycled()) {
                final int alpha = rndr.alpha;
                Paint paint;
                // backgroundPaint is shared with updateLabels, which fills the status bitmap with it.
                // Its alpha is restored to 255 so later fills stay opaque.
                if (alpha < 255) {
                    paint = rndr.backgroundPaint;
                    paint.setAlpha(alpha);
                } else {
                    paint = null;
                }
                board.drawBitmap(rndr.scoreBitmap, rndr.rowX, rndr.rowY, paint);
                if (paint != null) {
                    paint.setAlpha(255);
                }
            }
        }
        this.boardView.swapBuffers();
    }

    /**
     * Clears and redraws backBitmap in place, so it needs backBitmap set; setupViews leaves it
     * null.
     */
    public final void drawTiles(int count) {
        var board = new Canvas(this.renderer.backBitmap);
        board.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.renderer.drawNumber(this.renderer.backBitmap.getWidth(), count, 1, board);
    }

    /**
     * Returns the type of a slot whose stack passed its last step uncaught, -2 when the only such
     * stack was caught by the selected corner, or -1 when none reached it. A miss returns at once,
     * with bit 0 cleared and no other mask shifted.
     */
    public final int pickNextSlot(int score) {
        int pickSlot = -1;
        int retVal = -1;
        int nextEmpty = Integer.MAX_VALUE;
        this.nextSlot = -1;
        for (int i = 0; i < this.slotCount; ++i) {
            if ((this.slotMasks[i] & 1) != 0) {
                if (this.slotTypes[i] == this.selectedButton) {
                    retVal = -2;
                } else {
                    this.slotMasks[i] = this.slotMasks[i] & ~1;
                    retVal = this.slotTypes[i];
                    return retVal;
                }
            }
        }
        // The score argument limits how many slots may receive a new stack. Random.nextInt needs a
        // positive bound, so at least one slot must be eligible.
        pickSlot = Math.min(score, this.slotCount);
        final int[] space = new int[this.slotCount];
        int totSpace = 0;

        for (int i = 0; i < this.slotCount; ++i){
            // Shifting moves every stack one step on and drops any caught stack from bit 0. The
            // top bit is then always free, since stacks only enter there.
            final int slotRow = this.slotMasks[i] >> 1;
            this.slotMasks[i] = slotRow;
            int interSpace = Integer.MAX_VALUE;
            // Trailing zeros count the steps until the slot's nearest stack reaches bit 0. The
            // smallest count wins nextSlot, the first index winning ties; empty slots keep
            // MAX_VALUE and never win.
            if (slotRow != 0) {
                interSpace = 0;
                int t = slotRow;
                while ((t & 1) == 0) {
                    t >>= 1;
                    ++interSpace;
                }
            }
            if (interSpace < nextEmpty) {
                nextEmpty = interSpace;
                this.nextSlot = i;
            }
            if (i < pickSlot) {
                interSpace = 0;
                int u = 1;
                for (int j = 0; j < GameRenderer.scaleStepCount; ++j) {
                    if ((slotRow & u) == 0) {
                        ++interSpace;
                    }
                    u <<= 1;
                }
                space[i] = interSpace;
                totSpace += interSpace;
            }
        }
        // A new stack appears with chance totSpace / (2 * match - totSpace), in a slot chosen in
        // proportion to its free steps. If scaleStepCount were 4 with free counts 3 and 4, the
        // bound is 9: draws 0-2 pick slot 0, 3-6 slot 1, and 7-8 add nothing.
        int match = GameRenderer.scaleStepCount * pickSlot;
        int diffSpace = match * 2 - totSpace;
        score = this.random.nextInt(diffSpace);
        if (score < totSpace) {
            int slot = 0;
            for (; slot < pickSlot - 1; ++slot) {
                score -= space[slot];
                if (score < 0) {
                    break;
                }
            }
            // When every slot was empty, the slot just filled becomes the next one to arrive.
            if (this.nextSlot < 0) {
                this.nextSlot = slot;
            }
            this.slotMasks[slot] = this.slotMasks[slot] | 1 << (GameRenderer.scaleStepCount - 1);
        }
        if (this.nextSlot >= 0) {
            this.nextSlot = this.slotTypes[this.nextSlot];
        }
        return retVal;
    }

    /**
     * In demo mode nothing changes and false is returned. Otherwise each slot type moves on one
     * position (with four positions, 3 wraps to 0) and every stack is cleared.
     */
    public final boolean addScore(int score) {
        boolean won = false;
        if (this.gameMode != EasteggGameType.Demo) {
            this.slideIndex = 0;
            this.score += score;
            if (this.score >= 10) {
                this.score = 10;
                won = true;
            }
            this.renderer.drawStack(this.score);
            for (int i = 0; i < this.slotCount; ++i) {
                this.slotTypes[i] = this.slotTypes[i] + 1;
                if (this.slotTypes[i] >= GameRenderer.positionCount) {
                    this.slotTypes[i] = this.slotTypes[i] - GameRenderer.positionCount;
                }
                this.slotMasks[i] = 0;
            }
        }
        return won;
    }

    public final void playNextSlide() {
        if (!this.soundEnabled && this.gameMode == EasteggGameType.Demo) {
            return;
        }
        // Advance to the next slot holding a stack and play its slide sound
        final int start = this.slideIndex;
        // Checks each slot once, starting after slideIndex and ending with slideIndex itself; with
        // slotCount 3 and slideIndex 2 the order is 0, 1, 2. If no slot holds a stack, slideIndex
        // ends where it began and nothing plays.
        int current;
        do {
            ++this.slideIndex;
            if (this.slideIndex >= this.slotCount) {
                this.slideIndex -= this.slotCount;
            }
            current = this.slideIndex;
            if (this.slotMasks[current] != 0) {
                this.soundPlayer.playWithRate(SoundEffect.EeSlide, slideSpeeds[this.slotTypes[current]]);
                return;
            }
        } while (current != start);
    }

    public final void startGame(EasteggGameType mode) {
        if (this.gameThread != null) {
            this.gameThread.interrupt();
            try {
                // Its last frame still draws the status bitmap that updateLabels recycles.
                this.gameThread.join();
            } catch (InterruptedException ignored) {
            }
            this.gameThread = null;
        }
        // updateLabels runs after the join, once the old timer can no longer draw the status
        // bitmap.
        this.gameMode = mode;
        this.updateLabels();
        this.slotCount = GameRenderer.positionCount;
        if (this.gameMode == EasteggGameType.GameA) {
            --this.slotCount;
        }
        for (int i = 0; i < this.slotCount; ++i) {
            this.slotTypes[i] = initialOrder[i];
            this.slotMasks[i] = 0;
        }
        this.score = 0;
        this.slideIndex = 0;
        this.pendingText = null;
        this.renderer.drawStack(this.score);
        this.renderer.showPauseText(this.pendingText);
        // The timer starts only after every slot field, the score and the pause text are reset.
        this.gameThread = new GameTimer(this, this.gameMode);
        this.gameThread.start();
        if (this.gameMode == EasteggGameType.Demo ? this.demoSoundEnabled : this.gameSoundEnabled) {
            this.musicPlayer.resume();
        } else {
            this.musicPlayer.pause();
        }
    }

    public final void updateLabels() {
        // Skipped before the first game starts and while finishing.
        if (this.gameMode != null && !this.isFinishing()) {
            // Demo shows the game and score buttons and hides the corner
            // buttons; a game does the opposite.
            int hideA = View.INVISIBLE;
            int hideB = View.INVISIBLE;
            if (this.gameMode == EasteggGameType.Demo) {
                hideA = View.VISIBLE;
            } else {
                hideB = View.VISIBLE;
            }
            for (int id = 0; id < 4; ++id) {
                this.rootView.findViewById(gameAndScoreIds[id]).setVisibility(hideA);
                this.rootView.findViewById(buttonIds[id]).setVisibility(hideB);
            }
            // Render the game name into the status bitmap
            final GameRenderer rndr = this.renderer;
            final String label = this.resources.getString(this.gameMode.nameRes);
            final Rect bounds = new Rect();
            final Paint textPaint = rndr.textPaint;
            textPaint.getTextBounds(label, 0, label.length(), bounds);
            final int width = bounds.width();
            // baseY pads the text above and below. The baseline (height - ascent - descent) / 2
            // centres it; with height 40, ascent -30 and descent 8 it is 31.
            final int height = bounds.height() + (rndr.baseY << 1);
            GameRenderer.recycleBitmap(rndr.statusBitmap);
            rndr.statusBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(rndr.statusBitmap);
            final float fheight = height;
            canvas.drawRect(0.0f, 0.0f, width, fheight, rndr.backgroundPaint);
            canvas.drawText(label, 0.0f, (fheight - textPaint.ascent() - textPaint.descent()) * 0.5f, textPaint);
        }
    }

    public final void saveScore(EasteggGameType gameID, int score, boolean force) {
        final int gameIdx = gameID.ordinal();
        // force writes the score even when it is lower than the stored best. The value is
        // persisted through the matching settings range and shown in the score label.
        if (force || score > this.bestScores[gameIdx]) {
            this.bestScores[gameIdx] = score;
            final var range = gameIdx == 0 ? this.settings.gameRangeA : this.settings.gameRangeB;
            range.setValue(score);
            this.settings.saveSettings(this, false);
            final View v = this.rootView.findViewById(gameID.scoreId);
            ((TextView) ((ViewGroup)v).getChildAt(0)).setText(String.valueOf(score));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Music resumes only when a timer exists and the current mode's music flag is set.
        if (this.gameThread != null) {
            this.gameThread.resume(true);
            if (this.gameMode == EasteggGameType.Demo ? this.demoSoundEnabled : this.gameSoundEnabled) {
                this.musicPlayer.resume();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Music always stops. The timer keeps running only when suppressPause was set, and the
        // flag is consumed either way.
        if (this.musicPlayer != null) {
            this.musicPlayer.pause();
        }
        if (this.suppressPause) {
            this.suppressPause = false;
        } else if (this.gameThread != null) {
            this.gameThread.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ResourceCompat.hideOverLockscreen(this);
        // The timer is interrupted but not joined here.
        if (this.gameThread != null) {
            this.gameThread.interrupt();
            this.gameThread = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MENU_ID:
                if (resultCode == RESULT_OK && data != null) {
                    // Menu ordinal 1 opens settings through index 1 (SettingsActivity with
                    // CONFIG_ID); ordinals 2 and 3 step the music back or forward.
                    final int ordinal = ((MenuItem) ResourceCompat.getSerializableExtraCompat(data, "com.calnozo.dodo..MenuItem", MenuItem.class)).ordinal();
                    if (ordinal == 1) {
                        this.startActivityAt(1);
                    } else if (ordinal == 2) {
                        if (this.musicPlayer != null) {
                            this.musicPlayer.advance(-1);
                        }
                    } else if (ordinal == 3) {
                        if (this.musicPlayer != null) {
                            this.musicPlayer.advance(+1);
                        }
                    }
                }
                break;
            case CONFIG_ID:
                if (resultCode == RESULT_OK) {
                    this.applySettings();
                }
                break;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (this.gamepad != null) {
            // A null translation means the helper consumed the key, so it is reported handled.
            event = this.gamepad.translateKey(event);
            if (event == null) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // In a game that is not yet won, Back pauses the timer and asks for confirmation. The won
        // flag is read under the timer's own lock, and demo mode and won games fall through to the
        // default.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.gameMode != EasteggGameType.Demo) {
            final GameTimer thread = this.gameThread;
            if (thread != null) {
                final boolean won;
                synchronized (thread) {
                    won = thread.won;
                }
                if (!won) {
                    AlertDialog.Builder dbuilder = new AlertDialog.Builder(this);
                    dbuilder.setTitle(null);
                    dbuilder.setMessage(R.string.prptFinishGame);
                    this.gameThread.pause();
                    dbuilder.setPositiveButton(R.string.yes, new EasteggStopClickListener(this, 0));
                    dbuilder.setNegativeButton(R.string.no, new EasteggStopClickListener(this, 1));
                    dbuilder.setOnCancelListener(new CancelListener(1, this));
                    dbuilder.show();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final var nowPortrait = Compat.isPortrait(newConfig);
        // Only a portrait and landscape switch rebuilds the layout; the timer is paused first,
        // before the views it draws to are replaced.
        if (nowPortrait != this.portrait) {
            if (this.gameThread != null) {
                this.gameThread.pause();
            }
            this.portrait = nowPortrait;
            Compat.adjustScaledDensity(this.resources);
            this.setContentView(R.layout.esteg);
            this.setupViews();
        }
    }

    public final void startActivityAt(int index) {
        // In demo mode the timer keeps running behind the opened screen; in a game onPause pauses
        // it.
        this.suppressPause = this.gameMode == EasteggGameType.Demo;
        this.startActivityForResult(new Intent(this, activityClasses[index])
                .putExtra("com.calnozo.dodo.Orientation", this.getRequestedOrientation())
                .putExtra("com.calnozo.dodo.InsideGame", this.gameMode != EasteggGameType.Demo)
                .putExtra("com.calnozo.dodo..Tableau", true), requestCodes[index]);
    }

    public static void showScoreDialog(final EasteggActivity activity, final EasteggGameType gameType) {
        // Shown only when a best score above zero exists for that game type; No just closes the
        // dialog.
        if(activity.bestScores[gameType.ordinal()] > 0) {
            final AlertDialog.Builder dbuilder = new AlertDialog.Builder(activity);
            dbuilder.setTitle(null);
            dbuilder.setMessage(gameType.clearRes);
            dbuilder.setPositiveButton(R.string.yes, new ActivityDialogClickListener(activity, gameType, 0));
            dbuilder.setNegativeButton(R.string.no, null);
            dbuilder.show();
        }
    }


}
