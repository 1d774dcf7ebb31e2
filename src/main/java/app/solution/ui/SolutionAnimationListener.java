package app.solution.ui;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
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
import dialog.Stopwatch;
import dialog.StyledToast;

/**
 * Runs when a solution step animation ends: removes the floating card view,
 * runs the follow-up action and, once the goal is reached, either rates the
 * player's solution or schedules the next step of the solution replay.
 */
public final class SolutionAnimationListener implements Animation.AnimationListener {

	/**
	 * This must be set before the animation ends whenever a floating view exists.
	 */
	public Thread timer;
	public final SolutionActivity activity;
	public final androidx.lifecycle.a_2 observer;
	public final Runnable onFinished;
	public final int startIndex;

	public SolutionAnimationListener(final SolutionActivity act, final Runnable finished) {
		activity = act;
		observer = new androidx.lifecycle.a_2(6, this);
		onFinished = finished;
		// The index is captured so the replay step runs only if the puzzle did not change during
		// the animation.
		startIndex = act.puzzleIndex;
	}

	@Override public final void onAnimationStart(final Animation a) {}
	@Override public final void onAnimationRepeat(final Animation a) {}
	@Override
	public final void onAnimationEnd(final Animation a) {
		SolutionActivity act = activity;
		int grade = 5;
		if (act.floatingView != null) {
			timer.interrupt();
			act.contentView.removeView(act.floatingView);
			if (Compat.SDK_INT < 19) {
				ImageView sync = act.floatingView;
				act.contentView.postDelayed(new UiActionRunnable(this, sync, 5), 100L);
			}
			act.floatingView = null;
		}
		// This runs after the floating view is removed and before the goal check reads
		// resultCards.
		onFinished.run();
		NumberNode num = activity.resultCards[2];
		// The third result card holding the goal value means the puzzle is solved.
		if (num != null && num.value.equals(activity.goal)) {
			if (!activity.showingSolution) {
				act.solved = true;
				// solved is set first so the countdown loop stops.
				if (act.animThread != null) {
					act.animThread.interrupt();
					act.animThread = null;
				}
				if (!act.isFinishing()) {
					View tab = act.contentView;
					int tabId = R.id.tableau;
					tab = tab.findViewById(tabId);
					ViewGroup tableau = (ViewGroup) tab;
					SolutionActivity.disableClicks(tableau);
					View tab2 = act.contentView;
					tabId = R.id.list;
					tab2 = tab2.findViewById(tabId);
					ViewGroup list = (ViewGroup) tab2;
					SolutionActivity.disableClicks(list);
					View tab3 = act.contentView;
					tabId = R.id.opers;
					tab3 = tab3.findViewById(tabId);
					ViewGroup opers = (ViewGroup) tab3;
					SolutionActivity.disableClicks(opers);
					act.app.soundPlayer.playWithRate(SoundEffect.Solved, SoundEffect.randomPitch(0.5d));

					// Rate the solution by speed and by the values it reached
					int speedGrade;
					int fracCount;
					int fastExpr;
					// Finishing within 1500 ms of the limit gives grade 4, and the value checks
					// are skipped.
					if (act.timeLimit > 0 && act.timeLimit - act.elapsedMs < 1500) {
						speedGrade = 4;
						fracCount = 0;
						fastExpr = 0;
					} else {
						int slowExpr = 0;
						fracCount = 0;
						fastExpr = 0;
						NumberNode[] cards = act.resultCards;
						// Every entry must be non-null here. A value at or above mediumDelay adds
						// 2 to fastExpr, one from fastDelay up to mediumDelay adds 1, and one at
						// or above slowDelay also counts as slow.
						for (NumberNode card1 : cards) {
							Fraction frac = card1.value;
							if (frac.denominator > 1) {
								++fracCount;
							}
							if (frac.compareFractions(act.fastDelay) >= 0) {
								if (frac.compareFractions(act.mediumDelay) >= 0) {
									fastExpr += 2;
									if (frac.compareFractions(act.slowDelay) >= 0) {
										++slowExpr;
									}
								} else {
									++fastExpr;
								}
							}
						}
						// Any slow value or two fractions gives 7. Two or more fastExpr points or
						// one fraction gives 5. Otherwise operator checks follow.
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
					if (speedGrade == 0) {
						// Operator class 1 or 2 gives 6. Class 3 gives 1 two times in three, else
						// 6. Class 4 marks the solution symmetric.
						int i = PuzzleUtil.ordinal(OperationRules.classifyOperators(act.pendingOps));
						if (i != 1) {
							if (i != 2) {
								if (i != 3) {
									if (i == 4) {
										symmetric = true;
									}
								} else {
									Random rd = new Random();
									if (rd.nextInt(3) != 0) {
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
						Random rd = new Random();
						// A plain solution always draws, others half the time: 0 gives 1, 1 to 3
						// give 2, 4 to 8 give 3 (1/9, 3/9, 5/9). Without a draw the grade stays 5.
						if (fastExpr <= 0 && fracCount <= 0 && !symmetric || !rd.nextBoolean()) {
							int rand = rd.nextInt(9);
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
					// The same index selects both the message and its prefix. A failed prefix
					// lookup keeps the message alone.
					int hls = PuzzleUtil.ordinal(grade);
					String msg = activity.resources.getStringArray(R.array.solFbck)[hls];
					if (Compat.SDK_INT >= 23) {
						try {
							msg = activity.resources.getStringArray(R.array.solFbckM)[hls] + msg;
						} catch (Exception e) {
							// Keep the message without prefix
						}
					}
					Toast d = StyledToast.createWithText(act, msg, Toast.LENGTH_SHORT);
					d.show();
					// The activity closes 1200 ms after the feedback, through the default kind of
					// CountdownRunnable.
					act.contentView.postDelayed(new CountdownRunnable(act, 2), 1200L);
				}
			} else if (activity.puzzleIndex == startIndex) {
				// Replay only: orientation is unlocked once the step is shown.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				if (!act.isFinishing()) {
					int n = act.puzzleIndex;
					act.sfx.playWithRate(SoundEffect.RevealComplete, SoundEffect.randomPitch(1.0d));
					// Auto-advance needs advanceDelay > 0, and auto-close after the last puzzle needs
					// closeDelay > 0. The worker is stored so navigation can interrupt it.
					if (act.puzzleIndex < act.puzzleCount - 1) {
						if (act.advanceDelay > 0) {
							DelayedActionRunnable delayed = new DelayedActionRunnable(act, n, 0);
							Stopwatch sw = act.pauseClock;
							Thread worker = new DelayedRunner(sw, act.advanceDelay, delayed);
							worker.start();
							act.worker = worker;
						}
					} else if (act.closeDelay > 0) {
						DelayedActionRunnable r = new DelayedActionRunnable(act, n, 1);
						Thread w = new DelayedRunner(act.pauseClock, act.closeDelay, r);
						w.start();
						act.worker = w;
					}
				}
			}
		}
	}
}
