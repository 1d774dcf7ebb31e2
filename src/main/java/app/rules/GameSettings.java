/*
 * Holds every game rule as an Option, groups them into single-player, multi-player and common
 * lists, and stores their values. Values travel as a map from each rule's name to its value.
 * writeTo builds the map and readFrom applies it. save writes it after a header short to the
 * private file Twks.dat. load reads it back from that file, and fromIntent reads it from an intent
 * byte extra. Both readers go through openSettingsStream, which only resolves the map, String and
 * boxed types. describe turns the values that differ from their defaults into a short summary
 * line.
 */
package app.rules;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.calnozo.dodo.R;

import dialog.StyledToast;
import app.option.Option;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class GameSettings {

	/**
	 * Class names that the settings streams may resolve; any other class in a stream makes
	 * resolveClass throw InvalidClassException.
	 */
	private static final Set<String> SETTINGS_CLASSES = new HashSet<>(Arrays.asList(
			"java.util.HashMap", "java.lang.String", "java.lang.Number",
			"java.lang.Boolean", "java.lang.Byte", "java.lang.Short", "java.lang.Integer",
			"java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Character"));

	public final MagicNumberRule magicNumberRule;
	public final ToggleRule onlySolveRule;
	public final ToggleRule autoCompleteRule;
	public final ToggleRule ace11Rule;
	public final ToggleRule jokerRule;
	public final ToggleRule fractionRule;
	public final ToggleRule negativesRule;
	public final ToggleRule mergeRule;
	public final ToggleRule mergeImagesRule;
	public final ToggleRule exponentRule;
	public final ChoiceRule deckSizeRule;
	public final ChoiceRule gameTimeLimit;
	public final ChoiceRule totalTimeLimit;
	public final ChoiceRule playerCountRule;
	public final ChoiceRule packCountRule;
	public final Option[] singlePlayerRules;
	public final Option[] multiPlayerRules;
	public final Option[] commonRules;
	public final Option[] allRules;

	public GameSettings() {
		magicNumberRule = new MagicNumberRule();
		onlySolveRule = new ToggleRule("OS", R.string.rulOnlySolv, R.string.rcdOnlySolv, false);
		autoCompleteRule = new ToggleRule("AC", R.string.rulAutoCompl, R.string.rcdAutoCompl, true);
		ace11Rule = new ToggleRule("11", R.string.rulAce11, R.string.rcdAce11, false);
		jokerRule = new ToggleRule("JO", R.string.rulJoker, 0, false);
		fractionRule = new ToggleRule("FR", R.string.rulFract, R.string.rcdFract, false);
		negativesRule = new ToggleRule("NG", R.string.rulNegs, R.string.rcdNegs, false);
		mergeRule = new ToggleRule("MR", R.string.rulMerge, R.string.rcdMerge, false);
		mergeImagesRule = new ToggleRule("MI", R.string.rulMrgIm, R.string.rcdMrgIm, false);
		exponentRule = new ToggleRule("EX", R.string.rulExpon, R.string.rcdExpon, false);
		// A labelRes of 0 keeps this rule out of the per-rule loop in describe, so deck size
		// appears only in the combined deck text built there.
		deckSizeRule = new ChoiceRule("KS", R.string.rulDckSize, 0, 0,
				new int[]{R.string.dszShort, R.string.dszFull});
		gameTimeLimit = new ChoiceRule("LG", R.string.rulTimeLim, R.string.rcdTimeLim, 1,
				new int[]{R.string.tlmShort, R.string.tlmAvg, R.string.tlmLong});
		totalTimeLimit = new ChoiceRule("LT", R.string.rulTimeLim, 0, 3,
				new int[]{R.string.tlmShort, R.string.tlmAvg, R.string.tlmLong, R.string.tlmNone});
		playerCountRule = new ChoiceRule("PC", R.string.rulPlrCnt, 0, 0,
				new int[]{R.string.plcntOne, R.string.plcntTwo});
		packCountRule = new ChoiceRule("PK", R.string.rulPckCount, 0, 0,
				new int[]{R.string.pkcntOne, R.string.pkcntTwo});
		// deckSizeRule and autoCompleteRule sit in both mode lists, and describe walks only one of
		// them plus commonRules.
		singlePlayerRules = new Option[]{totalTimeLimit, deckSizeRule, onlySolveRule, autoCompleteRule};
		multiPlayerRules = new Option[]{gameTimeLimit, playerCountRule, deckSizeRule, packCountRule,
				autoCompleteRule};
		commonRules = new Option[]{magicNumberRule, ace11Rule, jokerRule,
				fractionRule, negativesRule,
				exponentRule, mergeRule, mergeImagesRule};
		// readFrom and writeTo go through this list, so a rule left out of it is neither saved nor
		// restored.
		allRules = new Option[]{gameTimeLimit, totalTimeLimit, deckSizeRule,
				packCountRule, playerCountRule,
				onlySolveRule, autoCompleteRule,
				magicNumberRule,
				ace11Rule, jokerRule,
				fractionRule, negativesRule,
				mergeRule, mergeImagesRule, exponentRule};
	}

	/**
	 * Always returns settings: a missing file or a failed read leaves the defaults. The whole map
	 * is read before any rule is set, so a failure inside readObject changes no rule.
	 */
	public static GameSettings load(final Context context) {
		ObjectInputStream ois = null;
		final GameSettings settings = new GameSettings();
		try (FileInputStream in = context.openFileInput("Twks.dat")) {
			ois = openSettingsStream(in);
			// Discards the header short that save writes before the map.
			ois.readShort();
			settings.readFrom(ois);
		} catch (FileNotFoundException e) {
			// rules file not created yet - not a problem
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != ois) {
			try {
				ois.close();
			} catch (Exception ce) {
				// cannot do anything
			}
		}
		return settings;
	}

	/**
	 * Returns null when the extra is absent or cannot be read; a failed read also shows an error
	 * toast.
	 */
	public static GameSettings fromIntent(final Context context, final Intent dataIntent) {
		byte[] settingsBytes = dataIntent.getByteArrayExtra("y.g");
		GameSettings settings = null;
		if (null != settingsBytes) {
			ObjectInputStream ois = null;
			try {
				// No header short is read here, so the extra must hold only the map as writeTo
				// writes it.
				ois = openSettingsStream(new ByteArrayInputStream(settingsBytes));
				settings = new GameSettings();
				settings.readFrom(ois);
			} catch (Exception e) {
				settings = null;
				StyledToast.showExceptionError(context, e, R.string.msgRstrFail, R.string.srTwks);
				e.printStackTrace();
			}
			if (null != ois) {
				try {
					ois.close();
				} catch (Exception ce) {
					// cannot do anything
				}
			}
		}
		return settings;
	}

	private static ObjectInputStream openSettingsStream(final InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(final ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				// Checks each class name against SETTINGS_CLASSES before the default lookup runs.
				if (!SETTINGS_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in settings");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * single chooses the player-mode list, and commonRules is always added after it. Pairs are
	 * separated by two spaces.
	 */
	public final StringBuilder describe(final boolean single, final Resources res) {
		final StringBuilder desc = new StringBuilder();
		final LinkedList<Option> rules = new LinkedList<>();
		rules.addAll(Arrays.asList(single ? singlePlayerRules : multiPlayerRules));
		rules.addAll(Arrays.asList(commonRules));
		// The deck text is built only when the deck differs from one short pack without a joker.
		// For example, full deck, joker and two packs give "(52+J)x2", where J is the joker text.
		// Joker alone on a short deck gives "40+J". Two short packs without a joker give only
		// "x2".
		final boolean fullDeck = deckSizeRule.getValue() > 0;
		boolean joker = jokerRule.getBooleanValue();
		// packCountRule is a zero-based choice, so value 1 means two packs.
		final int countPacks = 1 + packCountRule.getValue();
		StringBuilder deckSizeDesc = null;
		if (fullDeck || joker || countPacks > 1) {
			deckSizeDesc = new StringBuilder();
			if (joker && countPacks > 1) {
				deckSizeDesc.append('(');
			}
			if (joker || fullDeck) {
				final int deckCardCount = 4 * (fullDeck ? 13 : 10);
				deckSizeDesc.append(deckCardCount);
			}
			if (joker) {
				deckSizeDesc.append('+').append(res.getText(R.string.rcdJoker));
				if (countPacks > 1) {
					deckSizeDesc.append(')');
				}
			}
			if (countPacks > 1) {
				deckSizeDesc.append('x').append(countPacks);
			}
		}
		if (null != deckSizeDesc) {
			desc.append(res.getText(R.string.rcdDckSize)).append(':').append(deckSizeDesc);
		}
		for (final Option rule : rules) {
			// Rules still at their default add nothing, including the choice rules whose labelRes
			// is 0.
			if (rule.value.equals(rule.defaultValue)) { // in defaults, show nothing
				continue;
			}
			// At most one of the two merge rules is shown. Merge images shows only while merge is
			// on, and it replaces merge when both are on.
			if ((rule == mergeImagesRule && !mergeRule.getBooleanValue())
					|| (rule == mergeRule && mergeImagesRule.getBooleanValue())) {
				continue;
			}
			// A rule skipped below takes its separator back.
			final int separatorAt = desc.length();
			if (separatorAt > 0) {
				desc.append("  ");
			}
			final int id;
			if (rule instanceof ToggleRule) {
				final ToggleRule toggleRule = (ToggleRule) rule;
				if (0 != toggleRule.descRes) {
					// A toggle that is off here was on by default, for example autoCompleteRule,
					// so it is marked with a leading '-'.
					if (!((Boolean) rule.value)) {
						desc.append('-');
					}
				} else {
					desc.setLength(separatorAt);
					continue;
				}
				id = toggleRule.descRes;
			} else if (rule instanceof ChoiceRule) {
				final ChoiceRule choiceRule = (ChoiceRule) rule;
				if (0 != choiceRule.labelRes) {
					desc.append(res.getString(choiceRule.labelRes)).append('=');
				} else {
					desc.setLength(separatorAt);
					continue;
				}
				// getValue indexes resourceIds directly, so the value must lie within the choice's
				// text array.
				id = choiceRule.resourceIds[choiceRule.getValue()];
			} else {
				// In these lists the only Option that is neither toggle nor choice is
				// magicNumberRule. It prints as hint:value, for example hint:30, and the continue
				// skips the shared append below.
				desc.append(res.getString(((MagicNumberRule) rule).hintRes))
						.append(':').append(rule.value);
				continue;
			}
			desc.append(res.getString(id));
		}
		return desc;
	}

	/**
	 * Keys missing from the map leave their rules unchanged, and keys that match no rule name are
	 * ignored.
	 */
	public final void readFrom(final ObjectInputStream ois) throws IOException, ClassNotFoundException {
		final Map<String, Serializable> map = (Map<String, Serializable>) ois.readObject();
		for (final Option rule : allRules) {
			final Serializable value = map.get(rule.name);
			if (null != value) {
				rule.setValue(value);
			}
		}
	}

	/**
	 * Each rule's value is keyed by its name, so rule names must be distinct or a later rule
	 * overwrites an earlier one.
	 */
	public final void writeTo(final ObjectOutputStream oos) throws IOException {
		final Map<String, Serializable> map = new HashMap<>();
		for (final Option rule : allRules) {
			map.put(rule.name, rule.value);
		}
		oos.writeObject(map);
	}

	public final boolean save(final Context context, final boolean showMessage) {
		ObjectOutputStream oos = null;
		boolean succeeded = true;
		try {
			// The file is replaced each time.
			oos = new ObjectOutputStream(context.openFileOutput("Twks.dat", Context.MODE_PRIVATE));
			// header, skipped again by load
			oos.writeShort(1);
			writeTo(oos);
		} catch (Exception e) {
			succeeded = false;
			e.printStackTrace();
			// Returns false after a write failure, and also after a close failure, which only
			// prints its stack trace. The success toast appears only when both steps worked and
			// showMessage is set.
			StyledToast.showExceptionError(context, e, R.string.msgSaveFail, R.string.srTwks);
		}
		if (null != oos) {
			try {
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
				succeeded = false;
			}
		}
		if (succeeded && showMessage) {
			StyledToast.showResourceOnMainThread(context, R.string.msgTwSaveOK);
		}
		return succeeded;
	}
}
