/*
 * Holds the state of one game session: the rules, the deck and discard pile, the four tableau
 * cards, per-player times, scores and outcome counts, and the solver clock. The constructor either
 * restores these fields from a map written by toMap under the same keys, or builds fresh packs
 * from the rules. It then may shuffle, and for timed games it checks the intent's encrypted bytes
 * against the device id to set loadError. setStage notifies a thread waiting on this object, and
 * many accessors synchronize on the same monitor. reset clears per-round fields between puzzles,
 * and refillDeck moves the pile back into the deck.
 */
package app.dodo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;
import com.calnozo.dodo.game.data.PlayingCard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import achievement.AchievementItem;
import achievement.AchievementStore;
import app.compat.ResourceCompat;
import dialog.Stopwatch;
import dialog.StyledToast;
import expr.Expression;
import expr.HintSolver;
import app.settings.ui.GameSettings;
import app.settings.ui.PuzzleUtil;
import app.gameutil.CipherHelper;

public final class GameSession
     {
     public final Activity activity; 
     public final GameSettings rules;
     public final String saveName;
     public final Random random;
	 public final int limit;
	 /**
	  * An ArrayList in solo mode and a LinkedList otherwise; dealFour takes its first four cards.
	  */
	 public final AbstractList deck; 
	 public final int playerCount;
	 public final boolean soloMode;	 
	 public final int[] playerTimes;
	 /**
	  * Three counters per player; hasResults reports whether any of them is above zero.
	  */
	 public final int[][] outcomeCounts;
	 public final int[] scores; 
	 public GameAction stage;
	 public final PlayingCard[] tableauCards;
	 public final app.rules.GameSettings settings;
	 
	 public long startedTime = 0L;
     public int duration;
     public long savedTime = 0L;
	 public int outcome;
	 public int setNo;
	 public int saveCount;
	 public int shuffleCount;
	 /**
	  * Filled with -1 by reset; finalOutcome looks for 0 and applyTime looks for 2.
	  */
	 public final int[] endOutcomes;
	 public final boolean[] failedSolutions;	 
	 /**
	  * -1 after reset, which makes applyTime use solverTimeCurrent instead.
	  */
	 public final int[] giveUpTimes;
	 public boolean solverDisabled;
	 public Stopwatch pacer;
     public long startUptime;
	 public long pausedMillis;
	 public LinkedList pile;	 
	 public Expression solution;
	 public boolean dealPending;
	 public int solverTimeCurrent;
     /**
      * -1 until set; applyTime reads endOutcomes at this index when the player is not the
      * suggestor, so it must hold a player index by then.
      */
     public int suggestor;
     public HintSolver solver; 
     /**
      * 20000 when a timed game's intent bytes are absent, unreadable or carry another device id,
      * otherwise 0; StageTask uses it as a starting solver-time penalty.
      */
     public final int loadError;
     public boolean ignoredShuffle;
     public boolean changed;
     public final int halfTimeLimit;
     /**
      * When non-null, the next deal copies these four cards onto the tableau instead of drawing
      * from the deck.
      */
     public PlayingCard[] enteredCards;

	 public GameSession(Activity act, boolean single, GameSettings rules,
                 app.rules.GameSettings gameSettings,
			 	String fileName, Map map) {
		 int i, j;
         activity = act;
         this.rules = rules;
         settings = gameSettings;
		 startedTime = 0L;
         savedTime = 0L;
         suggestor = -1;
		 solverDisabled = false;
         setNo = 0;
		 saveCount = 0;
		 shuffleCount = 0;
         duration = 0;
         pausedMillis = 0L;
		 dealPending = false;		 
		 solverTimeCurrent = 0;
		 ignoredShuffle = false;
		 changed = false;
         enteredCards = null;
		tableauCards = new PlayingCard[4]; 
		if (fileName == null) {
			long l = System.currentTimeMillis();
			// Save names come from the current time in milliseconds, so 12345 gives "G12345.sav".
			saveName = 'G' + Long.toString(l) + ".sav";
		} else {
			saveName = fileName;
		}
		random = new Random();  
  
        // The condition assigns soloMode as a side effect, and it must run before the deck is
        // chosen below. Solo mode reads the total time limit rule and other games read the
        // per-game rule; that rule value indexes the PuzzleUtil.enumValues(4) array.
        int timeLimit = PuzzleUtil.enumValues(4)[
         (soloMode = single) ? settings.totalTimeLimit.getValue():
        		 settings.gameTimeLimit.getValue()];
		
        limit = com.google.android.gms.internal.drive.a_2.a(timeLimit);
        
        Intent intent = act.getIntent();
         byte[] fBytes = 
        		 intent.getByteArrayExtra("com.calnozo.dodo..ExtraBytes");
         String packName =
        		 intent.getStringExtra("com.calnozo.dodo..PackName");
		 pile = new LinkedList();
		 if (soloMode) {
			 deck = new ArrayList();
			 playerCount = 1;
		 } else {
			 deck = new LinkedList();
			 // The rule value counts extra players, so a value of 0 means one player.
			 playerCount = settings.playerCountRule.getValue() + 1;
		 }
		 playerTimes = new int[playerCount];
		 outcomeCounts = new int[playerCount][3];
		 endOutcomes = new int[playerCount];
		 scores = new int[playerCount]; 
		 giveUpTimes = new int[playerCount];		 
		 failedSolutions = new boolean[playerCount];
		 for(i = 0; i < playerCount; ++i) {
			 Arrays.fill(outcomeCounts[i], 0);
		 }
		 Arrays.fill(scores, 0);
		 Arrays.fill(playerTimes, 0);
		 // Sets outcome, suggestor and the three per-round arrays to -1 or false before any saved
		 // values are copied over them.
		 reset();
		 if (map != null) {
			 Object value = map.get("startedTime");
			 startedTime = value instanceof Long? ((Long)value).longValue(): 0L;		 
             duration = getInt(map, "duration", 0);
             value = map.get("savedTime");
             savedTime = value instanceof Long? ((Long)value).longValue(): 0L;
			 setNo = getInt(map, "setNo", 0);
			 saveCount = getInt(map, "saveCnt", 0);
			 suggestor = getInt(map, "suggestor", -1);
			 // The stage is stored as its ordinal, and a number outside the enum's range throws
			 // here.
			 stage = GameAction.values()[getInt(map, "stage", 0)];
			 outcome = getInt(map, "outcome", -1);
			 solverTimeCurrent = getInt(map, "slvTimeCrn", 0);
			 // A saved array whose length differs from playerCount is ignored, and the zero or
			 // reset values stay.
			 loadIntArray(map, "plrTime", playerTimes);
			 loadIntArray(map, "scores", scores);
			 for (j = 0; j < playerCount; j++) {
				loadIntArray(map, "outcomeCounts" + j, outcomeCounts[j]);
			 }
			 loadIntArray(map, "curGvUpTime", giveUpTimes);
			 loadIntArray(map, "eoutcome", endOutcomes);
			 boolean[] failed = failedSolutions;
			 Object item = map.get("failedSol");
			 if (item instanceof boolean[]) {
				 boolean[] loaded = (boolean[])item;
				 i = loaded.length;
				 if (i == failed.length) {
					 System.arraycopy(loaded, 0, failed, 0, i);
				 }
			 }
			 shuffleCount = getInt(map, "shufleCount", 0);
			 // The newer keys hold lists that are used as is; lists under the older keys are
			 // remapped card by card.
			 deck.addAll(loadCards(map, "deck2", "deck"));
			 pile.addAll(loadCards(map, "pile2", "pile"));
			 // enteredCards is still null here, so a saved array gets a new one of its own.
			 PlayingCard[] cards = new PlayingCard[4];
			 item = map.get("enteredCards");
			 if (item != null && cards.getClass().isInstance(item)) {
				 Object[] saved = (Object[])item;
				 i = saved.length;
				 if (i == cards.length) {
					 System.arraycopy(saved, 0, cards, 0, i);
					 enteredCards = cards;
				 }
			 }
			 // tableauCards is final, so saved cards are copied into it rather than replacing it.
			 cards = tableauCards;
			 item = map.get("tableauCards");
			 if (item != null && cards.getClass().isInstance(item)) {
				 Object[] saved = (Object[])item;
				 i = saved.length;
				 if (i == cards.length) {
					 System.arraycopy(saved, 0, cards, 0, i);
				 }
			 }
		 } else {
			boolean incJokers = settings.jokerRule.getBooleanValue();
			int deckCount = soloMode? 1: settings.packCountRule.getValue() + 1;
			// Each pack has four suits with ids suit*13+rank, and either all 13 ranks or only
			// ranks 0 to 9. One card with id 120 is added per pack when jokers are on, so two
			// packs of 10-card suits with jokers give 2*(40+1) = 82 cards.
			int suitSize = settings.deckSizeRule.getValue() > 0 ? 13: 10;
			for(; --deckCount >= 0;) {
				for(j = 0; j < 4; j++) {
					int suitBase = j * 13;
					for(i = 0; i < suitSize; ++i) {
						deck.add(new PlayingCard(i + suitBase));
					}
				}
				if (incJokers) {
					deck.add(new PlayingCard(120));
				}
			}					 
			pile= new LinkedList();
			stage = GameAction.NewGame;
		 }
		halfTimeLimit = limit >> 1;
		 // When the session is not single, a saved Dealing stage resumes at Thinking. In a
		 // solver-disabled Thinking stage the deck order is kept and msgIgnored is shown;
		 // otherwise the deck is shuffled and msgReshuffled is shown unless this is a new game.
		 if (!single) {
			 solverDisabled = playerCount < 2 &&
			 (soloMode? settings.totalTimeLimit: settings.gameTimeLimit
					 ).getValue() == 0;
			 if (act instanceof GameActivity) {
				if (this.stage == GameAction.Dealing) {
					this.stage = GameAction.Thinking; 
				}				
				 j = 0;
				 if (solverDisabled && this.stage == GameAction.Thinking) {
					 ignoredShuffle = true;
					 j = R.string.msgIgnored;
				 } else {
					 Collections.shuffle(deck, random); 
					 if (this.stage != GameAction.NewGame) {
						j = R.string.msgReshuffled;
					 }
				}
				if (j != 0) {
					StyledToast.createWithResource(act, j, Toast.LENGTH_LONG).show();
				}
			 }
		 }
		 String id = ResourceCompat.getAndroidId(act);
		 // Timed games check the encrypted intent data against this device's id
         if (com.google.android.gms.internal.drive.a_2.a(PuzzleUtil.enumValues(4)[
        		 (!single ? settings.gameTimeLimit : settings.totalTimeLimit).getValue()]) > 0) {
			if(fBytes == null) {
				loadError = 20000;
			 } else {
				 String packName1;
				 DataInputStream dis = null;
				 try {
					 // The pack name extra selects cipherKeyB with cipherChars for one name and
					 // cipherKeyA with null for any other, so it must be present for a timed game.
					 CipherHelper entry = new CipherHelper(packName.
					 		equals("com.calnozo.personificator")?
					 		cipherKeyB: cipherKeyA, packName.
					 		equals("com.calnozo.personificator")?
					 		cipherChars : null);
					 dis = new DataInputStream(
							 new ByteArrayInputStream(entry.
                                     decrypt(fBytes)));
					 // The decrypted bytes are read as a long, a UTF string compared with the
					 // device id, and a second UTF string that is skipped. Any read failure counts
					 // as a mismatch.
					 dis.readLong();
					 packName1 = dis.readUTF();
					 dis.readUTF();
					 i = 0;
					 if (packName1.equals(id)) {
						 i = 1;
					 }
				 } catch (IOException exception) {
                     exception.printStackTrace();
					 i = 0;
				 } finally {
					 try {
						 if (dis != null) {
							 dis.close();
						 }
					 } catch (IOException exception) {
					 }
				 }
                 if(i == 0) {
                	 loadError = 20000;
                 } else {
                 	loadError = 0;
				 }
			 }
         } else {
			loadError = 0;
		 }
     }

	 /**
	  * Returns the list under key as it is stored, even when that value is null. Otherwise it
	  * builds a new list from the oldKey list with each card passed through PlayingCard.remap, and
	  * then empties the old list. When neither key is present it returns an empty list.
	  */
	 public static List loadCards(Map map, String key, String oldKey) {
		 LinkedList list;
		 if (map.containsKey(key)) {
			 return (List)map.get(key);
		 }
		 list = new LinkedList();
		 if (map.containsKey(oldKey)) {
			 Object value = map.get(oldKey);
			 if (value != null) {
				 Iterator iterator = ((List)value).iterator();
				 while(iterator.hasNext()) {
					PlayingCard card = (PlayingCard)iterator.next();
					list.add(PlayingCard.remap(card));
				 }
				 ((List)value).clear();
			 }		 
		 }
		 return list;
     }

     public static int getInt(Map map, String key, int defaultValue) {
    	 Object value = map.get(key);
    	 // A missing key or a non-Integer value yields defaultValue.
    	 return value instanceof Integer? ((Integer)value).intValue(): defaultValue;
     }

     public static void loadIntArray(Map map, String key, int[] target) {
    	 Object value = map.get(key);
    	 // Copies only from an int[] of exactly the target's length; anything else leaves target
    	 // unchanged.
    	 if (value instanceof int[]) {
    		 int[] source = (int[])value;
    	 	 int i = source.length;
    	  	 if (i == target.length) {
    	  		System.arraycopy(source, 0, target, 0, i);
    	  	 }
         }
     }
     
     public static boolean collectAchievement(AchievementStore store, LinkedList obtained, LinkedList near, AchievementItem achievement, int amount, boolean changed) {	 
	 	// A progress of 3 or more adds the item to obtained and a progress of 2 adds it to near.
	 	// Any positive progress returns true; a progress of zero or less returns the incoming
	 	// changed flag unchanged.
	 	int progress = store.addProgress(achievement, amount);
		if (progress > 0) { 
			if (progress >= 3) {
				obtained.add(achievement);
			} else if (progress >= 2) {
				near.add(achievement);
			}
			changed = true; 
		 }
		return changed;
    }
     
    /**
     * A give-up time below zero, the reset value, means the current solver time is used. With more
     * than one player, a player whose end outcome is 2 and who was under half the limit is raised
     * to halfTimeLimit. This applies when that player is the suggestor or the suggestor also ended
     * with 2. For example, 12000 under a 30000 half becomes 30000.
     */
    public final synchronized boolean applyTime(int player) {
		 int time = giveUpTimes[player];
		 time = time < 0 ? solverTimeCurrent: time;	
		 boolean raised = false;
		 if (!this.soloMode && time < halfTimeLimit &&
				 endOutcomes[player] == 2) {
			 if (player == this.suggestor ||
					 endOutcomes[this.suggestor] == 2) {
				 time = halfTimeLimit;
				 raised = true;
			 }				
		 }
		 // The time, raised or not, accumulates into the player's running total.
		 playerTimes[player] = playerTimes[player] + time;
		 return raised;
	}

    public final StringBuilder formatSetNo() {
		StringBuilder sb = new StringBuilder();
		// setNo 5 with shuffleCount 2 gives "5 (2)"; a setNo of 0 gives a single space.
		if (setNo !=0) {
			sb.append(setNo);
			if (this.shuffleCount > 0) {
				sb.append(" (");
				sb.append(this.shuffleCount);
				sb.append(')');
			}
		} else {
			sb.append(' ');
		}
		return sb;
	}
	
    public final boolean refillDeck() {
		// The attempt is counted even when it fails. A refill happens only on the first two calls
		// and only when the pile holds at least 12 cards, so any third call returns false.
		++shuffleCount;
		boolean refilled = shuffleCount > 2? false : 
    			pileSize() < 12? false : true;
			 if(refilled) {
				 deck.addAll(pile);
				 pile.clear();
				 Collections.shuffle(deck, random);
			 }
		return refilled;
	}

    /**
     * Passed to CipherHelper by the constructor; cipherKeyB and cipherChars are used together for
     * one pack name, and cipherKeyA alone for the others.
     */
    public static final byte[] cipherKeyA = new byte[] {'K', 'E', 'Y', '_', 'P', 'L', 'A',
    	'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', 'A'};
    
    public static final byte[] cipherKeyB = new byte[] {'K', 'E', 'Y', '_',
    	'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L',
    	'D', 'E', 'R', 'B'};
			 public static final char[] cipherChars = new char[] {
			 	'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D', '_',
    			'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'
    	};
	
    public final synchronized void reset() {
		outcome = -1;
		suggestor = -1;
		Arrays.fill(failedSolutions, false);
		Arrays.fill(endOutcomes, -1);
		Arrays.fill(giveUpTimes, -1);		 
	}

	public final boolean dealFour(boolean autoTake) {
		// With fewer than four cards it returns false and leaves the tableau as it was. With
		// autoTake false the cards stay in the deck, so the next shuffle draws from the full deck
		// again.
		if (deck.size() < 4) {
			return false;
		}
		Iterator it = deck.iterator();
		for(int i = 0; i < 4; ++i) {
			tableauCards[i] = (PlayingCard)it.next();
			if (autoTake) {
				it.remove();
			}
		}
		return true;
	}
	
	public final synchronized int deckSize() {
		return deck.size();
	}

	public synchronized final int finalOutcome() {
		// Returns 0 if any player other than the first ended with 0, otherwise the first player's
		// outcome; {2,0} gives 0 and {2,1} gives 2.
		for(int i = 1; i < playerCount; ++i) {
			if(endOutcomes[i] == 0){
				return 0;
			}
		}
		return endOutcomes[0];
	}
	
	public synchronized final int pileSize() {
		return pile == null? 0: pile.size();
	}

	/**
	 * True once any player has an outcome counted.
	 */
	public synchronized final boolean hasResults() {
		for (int[] counts : outcomeCounts) {
			for (int count : counts) {
				if (count > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
    public synchronized final GameAction getStage() {
		return stage;
	}
    
    public synchronized final boolean setStage(GameAction next) {
    	// notify runs only on an actual change and wakes one thread waiting on this session's
    	// monitor.
    	boolean changed = stage != next;
    	if (changed) {
			stage = next;
			notify();
		}
    	return changed;
	}
 
    public final HashMap toMap() {
    	HashMap map = new HashMap();
		map.put("startedTime", startedTime);		
		// Adds the uptime elapsed since startUptime minus paused time, so 10000 plus 7000 elapsed
		// minus 2000 paused stores 15000.
		map.put("duration", duration + (int)(SystemClock.uptimeMillis() - startUptime - pausedMillis));
		map.put("setNo", setNo);
		// Each save increments saveCount, and savedTime is updated below, so toMap changes the
		// session.
		map.put("saveCnt", ++saveCount);
		map.put("suggestor", suggestor);
		map.put("stage", stage.ordinal());
		map.put("outcome", outcome);
		// The key is omitted when the solver is disabled, and a reload then reads 0.
		if (!solverDisabled) {
			map.put("slvTimeCrn", solverTimeCurrent);
		}
		
		// The map holds references to the session's own arrays and lists, not copies.
		map.put("plrTime", playerTimes);
		map.put("scores", scores);
		for (int i = 0; i < playerCount; i++) {
			map.put("outcomeCounts" + i, outcomeCounts[i]);
		}
		map.put("curGvUpTime", giveUpTimes);
		map.put("eoutcome", endOutcomes);
		map.put("failedSol", failedSolutions);
		map.put("shufleCount", shuffleCount);
		map.put("deck2", deck);
		map.put("pile2", pile);
		map.put("enteredCards", enteredCards);
		map.put("tableauCards", tableauCards);
		map.put("savedTime", savedTime = System.currentTimeMillis());
		return map;
	}
	}
