/*
 * Exercises GameSession built on a plain Robolectric activity. It covers the deck size the rules
 * give and the time limits of single and multi-player sessions. It checks that the deck is
 * refilled from the pile only once twelve cards lie there, and that dealing four fills the
 * tableau. It also checks that a session rebuilt from the map toMap produces keeps the entered
 * cards.
 */
package app.dodo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.game.data.PlayingCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.rules.GameSettings;

@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {

	/**
	 * Both trailing arguments are null, so each call builds a new session with no saved state,
	 * unlike the rebuild in savedSessionKeepsTheEnteredCards.
	 */
	private static GameSession session(boolean single, GameSettings rules) {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		return new GameSession(activity, single, ((Dodo) activity.getApplication()).settings, rules, null, null);
	}

	@Test
	public void deckHasTheSizeItsRulesGive() {
		assertEquals(40, session(true, new GameSettings()).deckSize());
		GameSettings rules = new GameSettings();
		rules.deckSizeRule.setIntValue(1);
		rules.jokerRule.setValue(Boolean.TRUE);
		rules.packCountRule.setIntValue(1);
		rules.playerCountRule.setIntValue(1);
		// Two packs of 52 cards and a joker each.
		assertEquals(106, session(false, rules).deckSize());
	}

	@Test
	public void timeLimitComesFromTheRules() {
		// A single-player session has a limit of 0, while default rules in the other mode give
		// 60000 ms with a half-time mark of 30000.
		assertEquals(0, session(true, new GameSettings()).limit);
		GameSession game = session(false, new GameSettings());
		assertEquals(60000, game.limit);
		assertEquals(30000, game.halfTimeLimit);
	}

	@Test
	public void deckIsRefilledFromAPileOfTwelveAtMostTwice() {
		GameSession game = session(true, new GameSettings());
		// Eleven cards on the pile are one short of twelve, so refillDeck refuses; the twelfth
		// card lets it refill, which puts all 40 back in the deck and empties the pile.
		for (int i = 0; i < 11; i++)
			game.pile.add(game.deck.remove(0));
		assertFalse(game.refillDeck());
		game.pile.add(game.deck.remove(0));
		assertTrue(game.refillDeck());
		assertEquals(40, game.deckSize());
		assertEquals(0, game.pileSize());
		for (int i = 0; i < 12; i++)
			game.pile.add(game.deck.remove(0));
		// After the one successful refill, a second pile of twelve is refused.
		assertFalse(game.refillDeck());
		// Dealing four from the 28 cards left gives 24, and the fourth tableau slot is then
		// filled.
		assertTrue(game.dealFour(true));
		assertEquals(24, game.deckSize());
		assertNotNull(game.tableauCards[3]);
	}

	@Test
	public void savedSessionKeepsTheEnteredCards() {
		GameSession game = session(true, new GameSettings());
		// The entered cards are set before toMap is called, so the rebuilt session must read them
		// from the map.
		game.enteredCards = PlayingCard.fromValues(new int[] {1, 2, 3, 4});
		GameSession loaded = new GameSession(game.activity, true, game.rules, game.settings, game.saveName, game.toMap());
		assertArrayEquals(game.enteredCards, loaded.enteredCards);
	}
}
