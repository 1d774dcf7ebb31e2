/*
 * Runs the work of one game-flow stage, chosen by stageIndex. Most cases end by posting a
 * PuzzleActionRunnable or StateRunnable through runOnUiThread to move the flow on. Cases 0 to 2
 * bring in the deck and deal, 3 runs the solver clock while the stage stays Thinking, 4 handles
 * expired time, 5 gathers solutions to reveal, and 6 clears the table and decides whether another
 * round follows. Any other index moves to Achievements. An interruption ends the case quietly.
 */
package app.dodo.ui;

import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.game.data.PlayingCard;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import app.cards.CardBoardRenderer;
import dialog.ResourceToastTask;
import dialog.StyledToast;
import expr.Expression;
import app.util.AssetLoader;
import app.settings.ui.PuzzleUtil;
import app.solution.ui.PuzzleActionRunnable;
import app.solution.ui.UiActionRunnable;
import app.gameutil.SoundEffect;

/*
 * This class controls the game processing in response to game flow stage changes.
 */
public final class StageTask implements Runnable {
    /**
     * The GameFlow whose session, table, hud and activity each case works on.
     */
    public final GameFlow host;
    public final int stageIndex;

    public StageTask( GameFlow gameFlow, int stageIndex) {
        this.stageIndex = stageIndex;
        this.host = gameFlow;
    }

    @Override
    public final void run() {
        GameFlow flow = this.host;
        switch (stageIndex) {
	case 0: {
		try {
			// Slides the badge for the current animation speed, then asks the flow to move from
			// BringDeck to Dealing.
			flow.table.slideLeftBadge(
					PuzzleUtil.animDuration(flow.session.rules.getAnimSpeedValue()));
			flow.activity.runOnUiThread(new PuzzleActionRunnable(flow, 
					GameAction.BringDeck, GameAction.Dealing, 3));
		} catch (InterruptedException e) { 
			// Let the thread end
		} 
	} break;
	case 1: { // on game processed
		try {
			// Waits through the session pacer with 4000 before moving from ProcessOutcome to
			// NextPuzzle.
			flow.session.pacer.waitForElapsed(4000);
			flow.activity.runOnUiThread(new PuzzleActionRunnable(flow, 
					GameAction.ProcessOutcome, GameAction.NextPuzzle, 3));
		} catch (InterruptedException e) { 
			// Let the thread end
		}
	} break;
	case 2: {
		boolean shuffle;
		GameSession session = flow.session;
		PlayingCard[] entered;
		try {
			session.pacer.waitForElapsed(0);
			session.ignoredShuffle = false;
			entered = session.enteredCards;
		} catch (InterruptedException e) { 
			return; 			
		}
		GameActivity activity = flow.activity;
		GameHud game = flow.game;
		try {
		    // With no entered cards the tableau is drawn from the deck; otherwise the entered
		    // cards are copied in and cleared, so they are used once.
		    if (entered == null) {
				game.setTextOnUi(game.setNoText, game.game.formatSetNo());
				if (!session.soloMode) {
					if(session.rules.autoSave.getBooleanValue()) {
						activity.saveGame();
					}
					// Outside solo mode the four dealt cards leave the deck, after an optional
					// autosave.
					session.dealFour(true);
					LinkedList solutions = 
						session.solver.findSolutions(session.tableauCards, 1); 
					session.solution = solutions.isEmpty()? null: (Expression)solutions.get(0);
				} else {
					// Reshuffle until the dealt cards have a solution
					for(shuffle= true; shuffle;) {
						Collections.shuffle(session.deck, session.random);
						// Cleared on each attempt, so a retry cannot pick up stale entered cards.
						session.enteredCards = null;
						session.dealFour(false);									
						LinkedList solutions = 
							session.solver.findSolutions(session.tableauCards, 1); 
						session.solution = solutions.isEmpty()? null: (Expression)solutions.get(0);
						// The deal repeats only when solvableOnly is set. Otherwise a single unsolvable
						// deal is kept.
						shuffle = session.solution == null && flow.solvableOnly;
						if (shuffle) {
							// Each retry posts a StateRunnable with true and pauses 100 ms; a
							// StateRunnable with false follows once the loop ends.
							game.activity.runOnUiThread(new StateRunnable(game,
									true, 0));
							Thread.sleep(100);
						}			                			
					}
					game.activity.runOnUiThread(new StateRunnable(game,
							false, 0));
				}
			} else {
		        System.arraycopy(entered, 0, session.tableauCards, 0, 4);
		        session.enteredCards = null;
				LinkedList solutions = 
					session.solver.findSolutions(session.tableauCards, 1); 
				session.solution = solutions.isEmpty()? null: (Expression)solutions.get(0);
			} 
	        session.changed = true;
			game.soundPlayer.playWithRate(SoundEffect.Move, 0.6f);
	        // shuffle now stands for solo mode, which skips the chip-stack update below.
	        shuffle = session.soloMode;
	    } catch (InterruptedException e) { 
			return; 			
		}
	    
		CardBoardRenderer table = flow.table;
		try {
			if(!shuffle) { 
				table.updateChipStacks();
				table.redraw();
			}
			// The deal animates only when the last move was not stopped and the stage is still
			// Dealing. The animationStopped flag is consumed here.
			int duration = !flow.animationStopped && 
					session.getStage() == GameAction.Dealing? 
							PuzzleUtil.animDuration(session.rules.getAnimSpeedValue()): 0;
			flow.animationStopped = false;
			table.dealCards(duration);
		    activity.runOnUiThread(new PuzzleActionRunnable( 
					flow, GameAction.Dealing, GameAction.Thinking, 3));
		} catch (InterruptedException e) { 
			// Let the thread end
		}
	} break;
        case 3: { // solver clock while thinking
        	GameSession session = flow.session;
        	int limit = session.limit;
        	GameActivity act = flow.activity;
        	// The penalty applies only to timed games. The clock first runs up to loadError and
        	// then up to limit.
        	int penalty = limit > 0 ? session.loadError : 0;
        	boolean timeUp = false;
        	int flags = 0;
			try {
				act.runOnUiThread(new ActionTask(this, 0));
				if (penalty > 0) {
					act.runOnUiThread(new ActionTask(this, 1));
					flags = 1;
				}
        	   	while(session.getStage() == GameAction.Thinking) {
        	   		GameHud game = flow.game;
        	   		int interval = 800;
        	   		if (limit > 0) {
        	   			int current = session.solverTimeCurrent;
        	   			int threshold;
        	   			if (current < penalty) {
        	   				threshold = penalty;
        	   			} else {
        	   				if (current >= limit) {
        	   					timeUp = true;
        	   					break;
        	   				}
        	   				if(flags != 0) {
        	   					act.runOnUiThread(new ActionTask(this, 2));
        	   					flags = 0;
        	   				}
        	   				threshold = limit;
        	   			}
        	   			// Steps are capped at 800. With a limit of 60000, a penalty of 20000 and a
        	   			// current time of 19500, the step is 500; at 20000 ActionTask 2 is posted
        	   			// once, and at 60000 timeUp ends the loop. Untimed games step 800 until
        	   			// the stage leaves Thinking.
        	   			interval = Math.min(threshold - current, 800);
        	   			game.renderer.drawProgressRing(game.slvProgressView);
        	   			game.slvProgressView.postInvalidate();
        	   		}
	                session.pacer.waitForElapsed(interval);
	                session.solverTimeCurrent =
        	   			session.solverTimeCurrent + interval;
        	   		session.changed = true;
                    game.setTextOnUi(game.clockText,
                    		AssetLoader.formatTime( 
                    		game.game.solverTimeCurrent));
        	   	}
        	   	// Reports whether the loop ended on the time limit or on a stage change.
        	   	act.runOnUiThread(new StateRunnable(this, timeUp, 1));
			} catch (InterruptedException ex) {
				// Let the thread end
          	}
        } break;
	case 4: { // time expired
		GameHud game = flow.game;
		game.soundPlayer.playWithRate(SoundEffect.TimeUp, SoundEffect.randomPitch(0.5));
		StyledToast.createWithResource(flow.activity, R.string.msgTimeExpired, Toast.LENGTH_SHORT).show();
		// A known solution is revealed; without one the outcomes are updated with 1.
		if (flow.session.solution != null) {
			flow.setState(GameAction.RevealSolution);
		} else {
			flow.game.updateOutcomes(1);
		}
	} break;
	case 5: { 
	    GameHud game = flow.game;
		{
			StateRunnable task = new StateRunnable(game, true, 0);
			game.activity.runOnUiThread(task);
		}
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		GameSession session = flow.session;
		AbstractList solutions;
	    // With revealAll set every solution is searched for; otherwise only the stored solution is
	    // passed on, which may be null.
	    if(session.rules.revealAll.getBooleanValue()) {
	    	solutions = session.solver.findSolutions(session.tableauCards, 
	    			Integer.MAX_VALUE);            			
	    } else {
	    	solutions = new ArrayList(1);
	    	solutions.add(session.solution);
	    }
		{
			game = flow.game;
			StateRunnable task = new StateRunnable(game, false, 0);
			game.activity.runOnUiThread(task);
		} 
		// Results are posted only when this thread was not interrupted during the search.
		if (!Thread.currentThread().isInterrupted()) {
			UiActionRunnable task = new UiActionRunnable(game,
					solutions, 6);
			game.activity.runOnUiThread(task);
		}
	} break;
	case 6: {
		boolean shuffle;
		GameHud game = flow.game;
		GameSession session = flow.session;		
		game.soundPlayer.playWithRate(SoundEffect.Leave, 1.0f);
		shuffle = session.soloMode;
		// Both outcome values are read before reset, which sets them back to -1.
		int outcome = session.outcome;
		int chipResult = session.finalOutcome(); 
		session.reset();
		game.activity.runOnUiThread(game.hideAchievementTask);
		int deckSize = session.deckSize();
		int speed = session.rules.getAnimSpeedValue();
		int duration = PuzzleUtil.animDuration(speed);
		CardBoardRenderer table = flow.table;
		try {
			if (!shuffle && chipResult != 0) {
				// Outcome 3 returns the tableau to the deck, which is counted in deckSize and
				// later reshuffled; other outcomes send the cards to the pile.
				if (outcome == 3) {
					flow.animationStopped = table.drawCards(duration, false);
					Collections.addAll(session.deck, session.tableauCards);
					table.updateChipStacks();
					deckSize += 4;
				} else {
					flow.animationStopped = table.drawCards(duration, true);
					Collections.addAll(session.pile, session.tableauCards);
					table.updateChipStacks();
            	}
			} else {
				// In solo mode or with a final outcome of 0 the cards stay on the table, and only
				// the display is updated and moved back.
				GameSession owner = table.game;
				PlayingCard[] shown = table.cards;
				System.arraycopy(owner.tableauCards, 0, shown, 0, 4);
				table.scaleCardBitmaps();
				boolean moved;
				if (duration > 0 && table.animMode != 1) {
					moved = table.moveCards(1, table.animateInPlace ? 1 : 2, duration, true);
				} else {
					table.resetTransforms(table.selectCoords(2));
					moved = false;
				}
				synchronized (table) {
					table.dealing = false;
				}
				flow.animationStopped = moved;
			}
			shuffle = session.soloMode;
		} catch (InterruptedException e) {
			return;
		}
		GameActivity activity = flow.activity;
		GameAction nextStage = GameAction.Dealing;
		boolean nextRound = true;
		try {
			if (!shuffle) {
				// With fewer than four cards left the pile is refilled. If that fails, the game
				// ends with TwoPlayerResult for two or more players and with RequestRating
				// otherwise.
				if (deckSize < 4) {
					table.redraw();
					Thread.sleep(500);
					if (!session.refillDeck()) {
						nextStage = session.playerCount >= 2? GameAction.TwoPlayerResult: GameAction.RequestRating;
						nextRound = false;
					} else {
						if (session.rules.getAnimStyleValue() != 1) {
							table.slideRightBadge(
									PuzzleUtil.animDuration(speed));
						}
						table.updateChipStacks();
						if (game.game.playerCount <= 1) {
					         BoardRefreshTask task = new BoardRefreshTask(game, 2);
					         game.activity.runOnUiThread(task);
						}
					}
				} else if(outcome == 3){
					Collections.shuffle(session.deck, session.random);
					StyledToast.runOnMainThread(activity, 
							new ResourceToastTask(activity,
									R.string.msgReshuffled));
				}
			}
			if (nextRound) {
				// The solver clock restarts at zero for the next round.
				session.solverTimeCurrent = 0;
		        table.redraw();
				Thread.sleep(500); // allow redraw time
			}
			activity.runOnUiThread(new PuzzleActionRunnable(flow, 
					GameAction.NextPuzzle, nextStage, 3));
		} catch (InterruptedException e) {
			// Let the thread end
		}
	} break;
	default: 
		flow.setState(GameAction.Achievements);
		break;
	}
	}
}
