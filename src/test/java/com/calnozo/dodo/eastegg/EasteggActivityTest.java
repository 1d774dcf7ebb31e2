/*
 * Robolectric tests of the egg-catching mini game screen, each of which builds the activity
 * through open() and then drives it with clicks, touches, keys and dialog buttons while reading
 * its fields. The game itself runs on a GameTimer thread that reads SystemClock, so playUntil
 * moves the shadow clock forward 50 ms at a time and sleeps a little real time to let that thread
 * act. Teardown interrupts and joins that thread before running the activity's pause, stop and
 * destroy steps. Other tests cover clearing a best score behind a prompt, the info screen's
 * scrolling thread, the picture scale in landscape and the menu items surviving a rotation.
 */
package com.calnozo.dodo.eastegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;
import com.calnozo.dodo.game.MenuActivity;

import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import app.timer.EasteggGameType;
import app.timer.GameTimer;
import app.timer.ScrollThread;

@RunWith(RobolectricTestRunner.class)
public class EasteggActivityTest {

	private ActivityController<EasteggActivity> controller;
	private EasteggActivity ea;

	@Before
	public void startEgg() {
		// Every data source gets a media info of 1000 ms duration and no preparation delay, so the
		// player the screen starts can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	// as OwnerTask kind 1 starts it: a plain intent; its first draw starts the demo
	private void open() {
		// setup() runs create, start, resume and makes the window visible, so a layout pass and
		// the first draw happen before the test goes on.
		controller = Robolectric.buildActivity(EasteggActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EasteggActivity.class)).setup();
		ea = controller.get();
	}

	// The loop is ended first: a layout pass replaces the renderer's bitmaps while it may draw.
	@After
	public void stop() throws InterruptedException {
		// Nothing was built, so there is no game thread or lifecycle to end.
		if (controller == null)
			return;
		GameTimer t = ea.gameThread;
		if (t != null) {
			t.interrupt();
			// The join waits at most 5 s; if the thread is still alive after that, teardown goes
			// on regardless.
			t.join(5000);
		}
		controller.pause().stop().destroy();
	}

	private String bestShown(int id) {
		// The score view is a ViewGroup whose first child is the TextView holding the number; a
		// layout with any other shape fails here with a ClassCastException.
		return ((TextView) ((ViewGroup) ea.findViewById(id)).getChildAt(0)).getText().toString();
	}

	// The game clock is SystemClock's, which only the test moves: 50 ms at a time until done.
	private GameTimer playUntil(java.util.function.BooleanSupplier done, int button) throws InterruptedException {
		// The thread is taken at the start, so the caller can still join and inspect it after the
		// game has ended and the field may have changed.
		GameTimer game = ea.gameThread;
		// Once set, no further touch is sent, so the player picks a position only once for each
		// call.
		boolean chosen = false;
		// At most 4000 rounds of 50 ms, which is 200 s of game clock; the loop stops quietly, and
		// the caller's assertions report any failure.
		for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
			for (int k = 0; !chosen && k < ea.slotCount; k++) {
				if (ea.slotMasks[k] != 0) {
					// the first stack: stand under it, or under the button after it
					View v = ea.findViewById(EasteggActivity.buttonIds[(ea.slotTypes[k] + button) % 4]);
					long t = SystemClock.uptimeMillis();
					// Only a down event at (1, 1) with meta state 0 is sent; no up event follows.
					v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
					chosen = true;
				}
			}
			// The clock moves first, then 5 ms of real sleep gives the game thread time to see the
			// new time.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		return game;
	}

	@Test
	public void gameACatchesAStackAndItsEndKeepsTheNewBest() throws Exception {
		open();
		ea.findViewById(R.id.gameA).performClick();
		// Clicking game A switches the mode away from the demo and sets up three slots.
		assertEquals(EasteggGameType.GameA, ea.gameMode);
		assertEquals(3, ea.slotCount);
		GameTimer game = playUntil(() -> ea.gameThread.caughtCount > 0, 0);
		assertEquals(1, game.caughtCount);
		// Catching a stack leaves the score at 0; the new best of 1 asserted below comes from the
		// caught count.
		assertEquals(0, ea.score);

		// Back asks; Yes ends the game, whose end keeps the new best and goes back to the demo
		ea.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ea.getString(R.string.prptFinishGame), shadowOf(ask).getMessage().toString());
		// the game waits for the answer (the looper's pending layout pass then swaps bitmaps safely)
		for (int i = 0; i < 500 && game.getState() != Thread.State.WAITING; i++)
			Thread.sleep(10);
		// Waiting for the WAITING state first means the Yes click reaches a thread that is already
		// blocked on the answer and does not race it.
		assertEquals(Thread.State.WAITING, game.getState());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the game thread is joined.
		shadowOf(Looper.getMainLooper()).idle();
		game.join(10000);
		assertFalse(game.isAlive());
		// A second idle runs what the ending game thread posted, such as the switch back to the
		// demo.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EasteggGameType.Demo, ea.gameMode);
		assertEquals(1, ea.bestScores[0]);
		assertEquals("1", bestShown(R.id.scoreA));
		// Settings.dat is a gzip-compressed object stream: a short comes first and is skipped,
		// then a map whose "GA" entry holds game A's best.
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(ea.openFileInput("Settings.dat")))) {
			in.readShort();
			assertEquals(1, ((Map<?, ?>) in.readObject()).get("GA"));
		}
	}

	@Test
	public void aStackDroppedUnderAnotherButtonCosts() throws Exception {
		open();
		ea.findViewById(R.id.gameB).performClick();
		// Game B uses four slots, one more than game A.
		assertEquals(4, ea.slotCount);
		// Cloned because slotTypes is changed in place as the slots move on.
		int[] types = ea.slotTypes.clone();
		// the last slot moves on last
		GameTimer game = playUntil(() -> ea.slotTypes[3] != types[3], 1);
		// no hint was due: a drop costs 2, every slot moves on one position
		assertEquals(2, ea.score);
		assertEquals(0, game.caughtCount);
		for (int i = 0; i < 4; i++) {
			// Each type moves on by one modulo 4, so a slot of type 3 becomes type 0.
			assertEquals((types[i] + 1) % 4, ea.slotTypes[i]);
		}
	}

	@Test
	public void aBestScoreIsClearedOnlyAfterThePrompt() {
		((Dodo) RuntimeEnvironment.getApplication()).settings.gameRangeA.setValue(7);
		open();
		assertEquals("7", bestShown(R.id.scoreA));
		// no best of B: nothing to ask
		ea.findViewById(R.id.scoreB).performClick();
		// With no best for B there is nothing to clear, so no dialog is opened.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ea.findViewById(R.id.scoreA).performClick();
		// Only the positive answer clears the value; the following idle runs what the click
		// posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ea.settings.gameRangeA.getValue());
		assertEquals("0", bestShown(R.id.scoreA));
	}

	@Test
	public void infoOpensAndItsTextMovesUp() throws InterruptedException {
		open();
		ea.findViewById(R.id.info).performClick();
		// The info button starts its screen for a result, with request code 20002.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(ea).getNextStartedActivityForResult();
		assertEquals(20002, started.requestCode);
		Intent info = started.intent;
		assertEquals(EasteggInfoActivity.class.getName(), info.getComponent().getClassName());
		ActivityController<EasteggInfoActivity> ic = Robolectric.buildActivity(EasteggInfoActivity.class, info).setup();
		ScrollThread scroll = ic.get().thread;
		// The scroll starts from this offset, and the test expects scrollY to fall below it.
		int first = scroll.viewHeight + scroll.lineGap;
		// Polls for at most 100 rounds of 20 ms each, about 2 s.
		for (int i = 0; i < 100 && scroll.scrollY == first; i++)
			Thread.sleep(20);
		assertTrue(scroll.scrollY < first);
		ic.pause().stop().destroy();
		// Destroying the info screen has to end its scroll thread; the join allows 2 s for that.
		scroll.join(2000);
		assertFalse(scroll.isAlive());
	}

	@Test
	public void cloudPictureFitsTheTurnedBoard() {
		// The landscape qualifier must be set before the activity is built, so that its first
		// layout uses the turned board.
		RuntimeEnvironment.setQualifiers("+land");
		open();
		// the 1600 x 2400 picture fits by its height on a board wider than high
		assertEquals(ea.boardView.getHeight(), 2400 * ea.renderer.scale, 1);
	}

	@Test
	public void menuKeepsItsItemsWhenTurned() {
		open();
		ea.findViewById(R.id.menu).performClick();
		// The menu is built from the intent the game screen started, with the same extras it would
		// receive.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
				shadowOf(ea).getNextStartedActivityForResult().intent).setup();
		// The menu opened from this screen has no save item.
		assertNull(menu.get().findViewById(R.id.save));
		Configuration config = new Configuration(menu.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change recreates the menu, and the same items must be present and
		// absent afterwards.
		menu.configurationChange(config);
		assertNull(menu.get().findViewById(R.id.save));
		assertNotNull(menu.get().findViewById(R.id.next));
	}
}
