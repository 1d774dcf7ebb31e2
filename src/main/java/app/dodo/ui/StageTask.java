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
    public final GameFlow host;
    public final int stageIndex;

    public StageTask( GameFlow gameFlow, int stageIndex) {
        this.stageIndex = stageIndex;
        this.host = gameFlow;
    }

    /**
     * Each stageIndex is one step of the game flow, run off the UI thread. View work is posted
     * with runOnUiThread. An interrupt ends the step without posting the next stage.
     */
    @Override
    public final void run() {
        final GameAction dealing = GameAction.Dealing;
        final GameAction ntPzl = GameAction.NextPuzzle;
    	final GameAction thinking = GameAction.Thinking;
        GameFlow gf = this.host;
    	int stgIndex = this.stageIndex;
        switch (stgIndex) {
	case 0: {
		try {
			gf.table.slideLeftBadge(
					PuzzleUtil.animDuration(gf.session.rules.getAnimSpeedValue()));
			gf.activity.runOnUiThread(new PuzzleActionRunnable(gf, 
					GameAction.BringDeck, dealing, 3));
		} catch (InterruptedException e) { 
			// Let the thread end
		} 
	} break;
	case 1: { // on game processed
		try {
			// The outcome is processed only after 4000 ms have elapsed on the pacer.
			gf.session.pacer.waitForElapsed(4000);
			gf.activity.runOnUiThread(new PuzzleActionRunnable(gf, 
					GameAction.ProcessOutcome, ntPzl, 3));
		} catch (InterruptedException e) { 
			// Let the thread end
		}
	} break;
	case 2: {
		boolean shuffle;
		GameSession gs = gf.session;
		PlayingCard[] tbls;
		try {
			gs.pacer.waitForElapsed(0);
			gs.ignoredShuffle = false;
			tbls = gs.enteredCards;
		} catch (InterruptedException e) { 
			return; 			
		}
		GameActivity activity = gf.activity;
		GameHud game = gf.game;
		try {
		    // Entered cards from a restored game replace the deal, and are cleared once copied.
		    if (tbls == null) {
				game.setTextOnUi(game.setNoText, game.game.formatSetNo());
				if (!gs.soloMode) {
					if(gs.rules.autoSave.getBooleanValue()) {
						activity.saveGame();
					}
					// With more than one player the four cards leave the deck. The solution stays
					// null when none exists.
					gs.dealFour(true);
					LinkedList buss = 
						gs.solver.findSolutions(gs.tableauCards, 1); 
					gs.solution = buss.isEmpty()? null: (Expression)buss.get(0);
				} else {
					// Reshuffle until the dealt cards have a solution
					for(shuffle= true; shuffle;) {
						Collections.shuffle(gs.deck, gs.random);
						gs.enteredCards = null;
						// Solo play deals without removing cards, so the solo deck never shrinks.
						gs.dealFour(false);									
						LinkedList buss = 
							gs.solver.findSolutions(gs.tableauCards, 1); 
						gs.solution = buss.isEmpty()? null: (Expression)buss.get(0);
						// The deal repeats only when solvableOnly is set. Otherwise a single unsolvable
						// deal is kept.
						shuffle = gs.solution == null && gf.solvableOnly;
						if (shuffle) {
							game.activity.runOnUiThread(new StateRunnable(game,
									true, 0));
							Thread.sleep(100);
						}			                			
					}
					game.activity.runOnUiThread(new StateRunnable(game,
							false, 0));
				}
			} else {
		        System.arraycopy(tbls, 0, gs.tableauCards, 0, 4);
		        gs.enteredCards = null;
				LinkedList buss = 
					gs.solver.findSolutions(gs.tableauCards, 1); 
				gs.solution = buss.isEmpty()? null: (Expression)buss.get(0);
			} 
	        gs.changed = true;
			game.soundPlayer.playWithRate(SoundEffect.Move, 0.6f);
	        shuffle = gs.soloMode;
	    } catch (InterruptedException e) { 
			return; 			
		}
	    
		CardBoardRenderer table = gf.table;
		try {
			if(!shuffle) { 
				table.updateChipStacks();
				table.redraw();
			}
			// The deal animates only when not postponed and still in Dealing. The postponed flag
			// is consumed here.
			int speed = !gf.postponed && 
					gs.getStage() == dealing? 
							PuzzleUtil.animDuration(gs.rules.getAnimSpeedValue()): 0;
			gf.postponed = false;
			table.dealCards(speed);
		    activity.runOnUiThread(new PuzzleActionRunnable( 
					gf, dealing, thinking, 3));
		} catch (InterruptedException e) { 
			// Let the thread end
		}
	} break;
        case 3: { // solver clock while thinking
        	GameSession gs = gf.session;
        	int limit = gs.limit;
        	GameActivity act = gf.activity;
        	// loadError acts as a minimum solver time: while the clock is below it, it counts
        	// toward the penalty first. ActionTask 1 marks the penalty and ActionTask 2 clears it.
        	int penalty = limit > 0 ? gs.loadError : 0;
        	boolean timeUp = false;
        	int flags = 0;
			try {
				act.runOnUiThread(new ActionTask(this, 0));
				if (penalty > 0) {
					act.runOnUiThread(new ActionTask(this, 1));
					flags = 1;
				}
        	   	// The loop ends when the stage leaves Thinking or the limit is reached.
        	   	while(gs.getStage() == thinking) {
        	   		GameHud game = gf.game;
        	   		int interval = 800;
        	   		if (limit > 0) {
        	   			int current = gs.solverTimeCurrent;
        	   			int m;
        	   			if (current < penalty) {
        	   				m = penalty;
        	   			} else {
        	   				if (current >= limit) {
        	   					timeUp = true;
        	   					break;
        	   				}
        	   				if(flags != 0) {
        	   					act.runOnUiThread(new ActionTask(this, 2));
        	   					flags = 0;
        	   				}
        	   				m = limit;
        	   			}
        	   			// Each tick is capped at 800 ms and at the next threshold. A limit of
        	   			// 60000 with the clock at 59500 gives a 500 ms tick.
        	   			interval = Math.min(m - current, 800);
        	   			game.renderer.drawProgressRing(game.slvProgressView);
        	   			game.slvProgressView.postInvalidate();
        	   		}
	                gs.pacer.waitForElapsed(interval);
	                gs.solverTimeCurrent =
        	   			gs.solverTimeCurrent + interval;
        	   		gs.changed = true;
                    game.setTextOnUi(game.clockText,
                    		AssetLoader.formatTime( 
                    		game.game.solverTimeCurrent));
        	   	}
        	   	act.runOnUiThread(new StateRunnable(this, timeUp, 1));
			} catch (InterruptedException ex) {
				// Let the thread end
          	}
        } break;
	case 4: { // time expired
		GameHud game = gf.game;
		game.soundPlayer.playWithRate(SoundEffect.TimeUp, SoundEffect.randomPitch(0.5));
		StyledToast.createWithResource(gf.activity, R.string.msgTimeExpired, Toast.LENGTH_SHORT).show();
		if (gf.session.solution != null) {
			gf.setState(GameAction.RevealSolution);
		} else {
			gf.game.updateOutcomes(1);
		}
	} break;
	case 5: { 
	    GameHud game = gf.game;
		{
			StateRunnable tr = new StateRunnable(game, true, 0);
			game.activity.runOnUiThread(tr);
		}
		// Finding every solution can be long, so this thread runs at lower priority.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		GameSession gs = gf.session;
		AbstractList rsltSet;
	    if(gs.rules.revealAll.getBooleanValue()) {
	    	rsltSet = gs.solver.findSolutions(gs.tableauCards, 
	    			Integer.MAX_VALUE);            			
	    } else {
	    	rsltSet = new ArrayList(1);
	    	rsltSet.add(gs.solution);
	    }
		{
			game = gf.game;
			StateRunnable tr = new StateRunnable(game, false, 0);
			game.activity.runOnUiThread(tr);
		} 
		// An interrupted search posts no results.
		if (!Thread.currentThread().isInterrupted()) {
			UiActionRunnable tr = new UiActionRunnable(game,
					rsltSet, 6);
			game.activity.runOnUiThread(tr);
		}
	} break;
	case 6: {
		boolean shuffle;
		GameHud game = gf.game;
		GameSession gs = gf.session;		
		game.soundPlayer.playWithRate(SoundEffect.Leave, 1.0f);
		shuffle = gs.soloMode;
		int outcome = gs.outcome;
		int chipResult = gs.finalOutcome(); 
		gs.reset();
		game.activity.runOnUiThread(game.hideAchievementTask);
		int dcksiz = gs.deckSize();
		int speed = gs.rules.getAnimSpeedValue();
		int rowicnt = PuzzleUtil.animDuration(speed);
		CardBoardRenderer table = gf.table;
		try {
			if (!shuffle && chipResult != 0) {
				// Outcome 3 returns the tableau to the deck. Other outcomes discard it to the
				// pile.
				if (outcome == 3) {
					gf.postponed = table.drawCards(rowicnt, false);
					Collections.addAll(gs.deck, gs.tableauCards);
					table.updateChipStacks();
					dcksiz += 4;
				} else {
					gf.postponed = table.drawCards(rowicnt, true);
					Collections.addAll(gs.pile, gs.tableauCards);
					table.updateChipStacks();
            	}
			} else {
				GameSession owner = table.game;
				PlayingCard[] shown = table.cards;
				System.arraycopy(owner.tableauCards, 0, shown, 0, 4);
				table.scaleCardBitmaps();
				boolean moved;
				if (rowicnt > 0 && table.animMode != 1) {
					moved = table.moveCards(1, table.animateInPlace ? 1 : 2, rowicnt, true);
				} else {
					table.resetTransforms(table.selectCoords(2));
					moved = false;
				}
				synchronized (table) {
					table.dealing = false;
				}
				gf.postponed = moved;
			}
			shuffle = gs.soloMode;
		} catch (InterruptedException e) {
			return;
		}
		GameActivity activity = gf.activity;
		GameAction nextStage = dealing;
		boolean nextRound = true;
		try {
			if (!shuffle) {
				// With under 4 cards left, the deck is refilled from the pile. If refilling is
				// refused, the game ends: two or more players go to TwoPlayerResult, one player to
				// RequestRating.
				if (dcksiz < 4) {
					table.redraw();
					Thread.sleep(500);
					if (!gs.refillDeck()) {
						nextStage = gs.playerCount >= 2? GameAction.TwoPlayerResult: GameAction.RequestRating;
						nextRound = false;
					} else {
						if (gs.rules.getAnimStyleValue() != 1) {
							table.slideRightBadge(
									PuzzleUtil.animDuration(speed));
						}
						table.updateChipStacks();
						if (game.game.playerCount <= 1) {
					         BoardRefreshTask tr = new BoardRefreshTask(game, 2);
					         game.activity.runOnUiThread(tr);
						}
					}
				} else if(outcome == 3){
					// Cards returned by outcome 3 are shuffled back in.
					Collections.shuffle(gs.deck, gs.random);
					StyledToast.runOnMainThread(activity, 
							new ResourceToastTask(activity,
									R.string.msgReshuffled));
				}
			}
			if (nextRound) {
				gs.solverTimeCurrent = 0;
		        table.redraw();
				Thread.sleep(500); // allow redraw time
			}
			activity.runOnUiThread(new PuzzleActionRunnable(gf, 
					ntPzl, nextStage, 3));
		} catch (InterruptedException e) {
			// Let the thread end
		}
	} break;
	// Any other index moves the flow to Achievements.
	default: 
		gf.setState(GameAction.Achievements);
		break;
	}
	}
}
