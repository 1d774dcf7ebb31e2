/*
 * Checks that ScoreStore for MediumTwo keeps only the ten best of thirteen scores, sorted from
 * highest to lowest, and that a reload keeps this order. It also checks that findSavedSets reports
 * the saved set.
 */
package achievement;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScoreStoreTest {

	@Test
	public void keepsBestTenInOrderAcrossReload() {
		Application app = RuntimeEnvironment.getApplication();
		ScoreStore store = new ScoreStore(app, ScoreSet.MediumTwo);
		// Scores 0, 700, 1400, ... 7700 in a shuffled order; two share score 2100
		int[] scores = {1400, 7700, 0, 3500, 700, 6300, 2100, 4900, 2800, 5600, 7000, 4200, 2100};
		for (int i = 0; i < scores.length; i++) {
			HashMap values = new HashMap();
			values.put(StatKey.Score.code, scores[i]);
			// Saved is 1000 plus the index, so the 2100 at index 6 gets 1006 and the one at index
			// 12 gets 1012.
			values.put(StatKey.Saved.code, 1000L + i);
			store.scores.add(new ScoreRecord(values));
		}
		store.save();

		ScoreStore reloaded = new ScoreStore(app, ScoreSet.MediumTwo);
		// Thirteen scores go in and ten come back, so the three lowest, 0, 700 and 1400, are
		// dropped.
		assertEquals(10, reloaded.scores.size());
		int[] best = {7700, 7000, 6300, 5600, 4900, 4200, 3500, 2800, 2100, 2100};
		for (int i = 0; i < best.length; i++)
			assertEquals(best[i], ((ScoreRecord) reloaded.scores.get(i)).getInt(StatKey.Score));
		// On equal scores the record saved earlier ranks higher
		assertEquals(1006L, ((ScoreRecord) reloaded.scores.get(8)).getLong(StatKey.Saved));
		assertEquals(ScoreSet.MediumTwo, ScoreStore.findSavedSets(app).get(0));
	}
}
