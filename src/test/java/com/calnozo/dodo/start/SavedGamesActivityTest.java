/*
 * Tests saving a game in progress and the saved-games list. dealtGame starts GameActivity and
 * pumps the main looper until the session reaches the Thinking stage, and a long press on the info
 * button then saves it. The first test moves cards onto the pile, saves, reloads with SaveLoader
 * and compares tableau, pile, deck contents, set number, score and settings. The second test saves
 * two games next to an unreadable file, then checks that the list drops that file, that a long
 * press deletes one save, and that reopening with one save left goes straight to the game.
 */
package com.calnozo.dodo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calnozo.dodo.R;
import com.calnozo.dodo.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.dodo.ui.GameAction;
import app.dodo.ui.GameSession;
import app.storage.SaveLoader;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesActivityTest {

	@Before
	public void allowMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 10));
	}

	// A game started with the extras the start screen gives, run until its first deal is out.
	private static GameActivity dealtGame() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("com.calnozo.dodo..PackName", (String) null)
				.putExtra("com.calnozo.dodo..ExtraBytes", (byte[]) null)
				.putExtra("com.calnozo.dodo..Training", false);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// There are up to 400 rounds. Each advances the looper clock by 100 ms and sleeps 20 ms of
		// real time so that background dealing can post back, which is about 8 s of wall time at
		// most.
		for (int i = 0; i < 400 && game.puzzleGame.getStage() != GameAction.Thinking; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(GameAction.Thinking, game.puzzleGame.getStage());
		return game;
	}

	/**
	 * Cards are compared by their toString text, so lists of separate card objects compare by
	 * value.
	 */
	private static ArrayList<String> cards(Iterable<?> cards) {
		ArrayList<String> names = new ArrayList<>();
		for (Object card : cards)
			names.add(card.toString());
		return names;
	}

	@Test
	public void gameSavedMidDeckReloadsWithDealPileAndScores() throws Exception {
		GameActivity game = dealtGame();
		GameSession played = game.puzzleGame;
		// A training deal leaves the deck whole; as in a played game, deals go to the pile and score.
		for (int i = 0; i < 16; i++)
			played.pile.add(played.deck.remove(played.deck.size() - 1));
		played.setNo = 5;
		played.scores[0] = 432;
		game.presenter.infoButton.performLongClick();
		// After the save, the session is no longer marked as changed, and exactly one file
		// matching the save filter exists, named after the session's saveName.
		assertFalse(played.changed);
		assertEquals(Arrays.asList(played.saveName), Arrays.asList(game.getFilesDir().list(SaveLoader.saveFilter)));

		SaveLoader loader = new SaveLoader(game, game.settings);
		assertTrue(loader.load(played.saveName, true));
		GameSession loaded = loader.session;
		assertEquals(cards(Arrays.asList(played.tableauCards)), cards(Arrays.asList(loaded.tableauCards)));
		assertEquals(cards(played.pile), cards(loaded.pile));
		// Resumed in the game screen, the deck comes back reshuffled.
		ArrayList<String> deck = cards(played.deck);
		ArrayList<String> reloadedDeck = cards(loaded.deck);
		// The reloaded deck is reshuffled, so sorted copies are compared as multisets. Order is
		// ignored, but a lost or extra card still fails.
		Collections.sort(deck);
		Collections.sort(reloadedDeck);
		assertEquals(24, loaded.deckSize());
		assertEquals(deck, reloadedDeck);
		assertEquals(5, loaded.setNo);
		assertEquals(432, loaded.scores[0]);
		assertEquals(GameAction.Thinking, loaded.getStage());
		assertEquals(played.settings.magicNumberRule.getValue(), loaded.settings.magicNumberRule.getValue());
	}

	@Test
	public void listShowsTwoSavesAndLongPressDeletesOne() throws Exception {
		dealtGame().presenter.infoButton.performLongClick();
		dealtGame().presenter.infoButton.performLongClick();
		// Three bytes are written under a name the save filter accepts, which is why three files
		// are counted below.
		try (FileOutputStream unreadable = RuntimeEnvironment.getApplication().openFileOutput("G1.sav", 0)) {
			unreadable.write(new byte[] { 1, 2, 3 });
		}
		assertEquals(3, RuntimeEnvironment.getApplication().getFilesDir().list(SaveLoader.saveFilter).length);

		// The extras the main menu's Saved item gives with more than one save.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedGamesActivity.class)
				.putExtra("com.calnozo.dodo..PackName", (String) null)
				.putExtra("com.calnozo.dodo..ExtraBytes", (byte[]) null);
		SavedGamesActivity list = Robolectric.buildActivity(SavedGamesActivity.class, intent).setup().get();
		// Building the list removes the save that could not be read.
		assertFalse(list.getFileStreamPath("G1.sav").exists());
		ListView content = (ListView) list.findViewById(R.id.content);
		// populateItems makes the ListView create its child rows, so getChildCount counts the
		// rows.
		shadowOf(content).populateItems();
		assertEquals(2, content.getChildCount());

		// A long press on the first row asks for confirmation, and the positive button deletes
		// that save.
		content.getOnItemLongClickListener().onItemLongClick(content, content.getChildAt(0), 0, 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String[] left = list.getFilesDir().list(SaveLoader.saveFilter);
		assertEquals(1, left.length);
		shadowOf(content).populateItems();
		assertEquals(1, content.getChildCount());
		// With one save left, the list screen stays open.
		assertFalse(list.isFinishing());

		// With one save left, the screen opens it in the game at once.
		SavedGamesActivity again = Robolectric.buildActivity(SavedGamesActivity.class, intent).setup().get();
		// A newly opened list with a single save finishes at once and starts GameActivity with
		// that file's name.
		assertTrue(again.isFinishing());
		Intent resume = shadowOf(again).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(left[0], resume.getStringExtra("com.calnozo.dodo.SavedFileName"));
	}
}
