/*
 * Checks that a score summary written to its store file can be loaded back by a fresh
 * SummaryStats. The file is written as a gzip-compressed object stream over the codec's encrypting
 * stream. The test fills the set counters, writes a header of one short and two ints, then a map
 * from each option's name to its value. A second instance then loads the same set and every value
 * is compared, and findSavedSets must report the written set.
 */
package achievement;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.option.Option;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SummaryStatsTest {

	@Test
	public void summaryReadsBackWhatWasWritten() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SummaryStats stats = new SummaryStats(app);
		stats.load(ScoreSet.LongOne);
		stats.games.setIntValue(2);
		stats.solved.setIntValue(7);
		stats.skipped.setIntValue(1);
		stats.totalTime.setValue(70000L);
		stats.lastScore.setIntValue(5200);
		// Runs before the map is built, so the map holds whatever recompute sets, and the final
		// loop compares every option, derived ones included.
		stats.recompute();
		// Written the way PerformActivity writes a summary
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(stats.codec.encryptStream(
				app.openFileOutput(stats.storeFile.getName(), Context.MODE_PRIVATE))))) {
			// The header goes in ahead of the map in this order, so load has to read the same
			// layout or the map read fails.
			out.writeShort(0);
			out.writeInt(0);
			out.writeInt(0);
			// A raw map keyed by option name; each option's value is stored as it is.
			HashMap map = new HashMap();
			for (Option option : stats.options)
				map.put(option.name, option.value);
			out.writeObject(map);
		}

		SummaryStats read = new SummaryStats(app);
		read.load(ScoreSet.LongOne);
		assertEquals(2, read.games.getValue());
		assertEquals(7, read.solved.getValue());
		assertEquals(1, read.skipped.getValue());
		assertEquals(0, read.notSolved.getValue());
		assertEquals(5200, read.lastScore.getValue());
		assertEquals(70000L, read.totalTime.getLongValue());
		for (int i = 0; i < stats.options.length; i++)
			assertEquals(stats.options[i].value, read.options[i].value);
		// get(0) expects the set written here to be the first one found among the saved files.
		assertEquals(ScoreSet.LongOne, SummaryStats.findSavedSets(app).get(0));
	}
}
