/*
 * Reacts to the end of each solution-step animation. It drops the floating card view, runs the
 * onFinished step, then checks whether the third result card equals the goal. In play mode a match
 * ends the round: it disables the board, rates the solution into a feedback toast and closes the
 * activity 1200 ms later through CountdownRunnable kind 2. In replay mode, where showingSolution
 * is set, a match can schedule the next puzzle or the close on a DelayedRunner, but only while the
 * puzzle current at construction is still shown.
 */
package app.solution.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.animation.Animation;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.SolutionActivity;

import java.util.Random;

import app.compat.Compat;
import expr.Fraction;
import expr.NumberNode;
import expr.OperationRules;
import app.gameutil.SoundEffect;
import app.settings.ui.PuzzleUtil;
import dialog.DelayedRunner;
import dialog.StyledToast;

/**
 * Runs when a solution step animation ends: removes the floating card view,
 * runs the follow-up action and, once the goal is reached, either rates the
 * player's solution or schedules the next step of the solution replay.
 */
public final class SolutionAnimationListener implements Animation.AnimationListener {

	/**
	 * Must be assigned before the animation ends whenever a floating view exists, because
	 * onAnimationEnd then interrupts it without a null check.
	 */
	public Thread timer;
	public final SolutionActivity activity;
	public final androidx.lifecycle.OwnerTask observer;
	public final Runnable onFinished;
	/**
	 * The puzzleIndex at construction. If the replay has moved to another puzzle, a late animation
	 * end schedules nothing.
	 */
	public final int startIndex;

	public SolutionAnimationListener(final SolutionActivity activity, final Runnable onFinished) {
		this.activity = activity;
		observer = new androidx.lifecycle.OwnerTask(6, this);
		this.onFinished = onFinished;
		startIndex = activity.puzzleIndex;
	}

	@Override public final void onAnimationStart(final Animation animation) {}
	@Override public final void onAnimationRepeat(final Animation animation) {}
	@Override
	public final void onAnimationEnd(final Animation animation) {
		int grade = 5;
		if (activity.floatingView != null) {
			timer.interrupt();
			activity.contentView.removeView(activity.floatingView);
			// Below KitKat the removed view is also handed to a UiActionRunnable 100 ms later.
			if (Compat.SDK_INT < Build.VERSION_CODES.KITKAT) {
				activity.contentView.postDelayed(new UiActionRunnable(this, activity.floatingView, 5), 100L);
			}
			activity.floatingView = null;
		}
		onFinished.run();
		NumberNode num = activity.resultCards[2];
		if (num != null && num.value.equals(activity.goal)) {
			if (!activity.showingSolution) {
				activity.solved = true;
				if (activity.animThread != null) {
					activity.animThread.interrupt();
					activity.animThread = null;
				}
				if (!activity.isFinishing()) {
					SolutionActivity.disableClicks(activity.contentView.findViewById(R.id.tableau));
					SolutionActivity.disableClicks(activity.contentView.findViewById(R.id.list));
					SolutionActivity.disableClicks(activity.contentView.findViewById(R.id.opers));
					activity.app.soundPlayer.playWithRate(SoundEffect.Solved, SoundEffect.randomPitch(0.5d));

					// Rate the solution by speed and by the values it reached
					int speedGrade;
					int fracCount;
					int fastExpr;
					// Finishing with under 1500 ms of a time limit left always yields grade 4 and
					// skips the card checks.
					if (activity.timeLimit > 0 && activity.timeLimit - activity.elapsedMs < 1500) {
						speedGrade = 4;
						fracCount = 0;
						fastExpr = 0;
					} else {
						int slowExpr = 0;
						fracCount = 0;
						fastExpr = 0;
						NumberNode[] cards = activity.resultCards;
						// Each card with a denominator above 1 counts as a fraction. A value at or
						// above fastDelay but below mediumDelay adds 1 to fastExpr, a value at or
						// above mediumDelay adds 2, and a value at or above slowDelay also counts
						// as slow.
						for (NumberNode card : cards) {
							Fraction frac = card.value;
							if (frac.denominator > 1) {
								++fracCount;
							}
							if (frac.compareFractions(activity.fastDelay) >= 0) {
								if (frac.compareFractions(activity.mediumDelay) >= 0) {
									fastExpr += 2;
									if (frac.compareFractions(activity.slowDelay) >= 0) {
										++slowExpr;
									}
								} else {
									++fastExpr;
								}
							}
						}
						// Any slow value or two fractions gives 7. Otherwise one fraction, or a
						// fastExpr of 2 or more, gives 5: e.g. a single fractional card with every
						// value below fastDelay yields 5. Only the remaining case reaches 0.
						if (slowExpr < 1 && fracCount < 2) {
							if (fastExpr < 2 && fracCount < 1) {
								speedGrade = 0;
							} else {
								speedGrade = 5;
							}
						} else {
							speedGrade = 7;
						}
					}
					boolean symmetric = false;
					// For grade 0 the operator class of pendingOps decides next: class 1 or 2
					// gives 6, class 3 gives 1 two times in three and 6 otherwise, and class 4
					// marks the solution symmetric.
					if (speedGrade == 0) {
						int operatorClass = PuzzleUtil.ordinal(OperationRules.classifyOperators(activity.pendingOps));
						if (operatorClass != 1) {
							if (operatorClass != 2) {
								if (operatorClass != 3) {
									if (operatorClass == 4) {
										symmetric = true;
									}
								} else {
									Random random = new Random();
									if (random.nextInt(3) != 0) {
										speedGrade = 1;
									} else {
										speedGrade = 6;
									}
								}
							} else {
								speedGrade = 6;
							}
						} else {
							speedGrade = 6;
						}
					}
					if (speedGrade == 0) {
						Random random = new Random();
						// With no fast values and no symmetry, a random grade is always drawn;
						// otherwise a coin flip decides, and the grade stays 5 if the draw is
						// skipped. The draw picks 0 to 8 and maps 0 to grade 1, 1 to 3 to grade 2,
						// and 4 to 8 to grade 3.
						if (fastExpr <= 0 && fracCount <= 0 && !symmetric || !random.nextBoolean()) {
							int rand = random.nextInt(9);
							if (rand < 4) {
								if (rand == 0) {
									grade = 1;
								} else {
									grade = 2;
								}
							} else {
								grade = 3;
							}
						}
					} else {
						grade = speedGrade;
					}
					int feedbackIndex = PuzzleUtil.ordinal(grade);
					String msg = activity.resources.getStringArray(R.array.solFbck)[feedbackIndex];
					if (Compat.SDK_INT >= Build.VERSION_CODES.M) {
						// Any exception while reading the prefix array leaves the unprefixed
						// message.
						try {
							msg = activity.resources.getStringArray(R.array.solFbckM)[feedbackIndex] + msg;
						} catch (Exception e) {
							// Keep the message without prefix
						}
					}
					StyledToast.createWithText(activity, msg, Toast.LENGTH_SHORT).show();
					activity.contentView.postDelayed(new CountdownRunnable(activity, 2), 1200L);
				}
			} else if (activity.puzzleIndex == startIndex) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				if (!activity.isFinishing()) {
					int index = activity.puzzleIndex;
					activity.sfx.playWithRate(SoundEffect.RevealComplete, SoundEffect.randomPitch(1.0d));
					// Auto-advance needs advanceDelay > 0, and auto-close after the last puzzle needs
					// closeDelay > 0. The worker is stored so navigation can interrupt it.
					if (activity.puzzleIndex < activity.puzzleCount - 1) {
						if (activity.advanceDelay > 0) {
							DelayedActionRunnable delayed = new DelayedActionRunnable(activity, index, 0);
							Thread worker = new DelayedRunner(activity.pauseClock, activity.advanceDelay, delayed);
							worker.start();
							activity.worker = worker;
						}
					} else if (activity.closeDelay > 0) {
						DelayedActionRunnable delayed = new DelayedActionRunnable(activity, index, 1);
						Thread worker = new DelayedRunner(activity.pauseClock, activity.closeDelay, delayed);
						worker.start();
						activity.worker = worker;
					}
				}
			}
		}
	}
}
