/*
 * Builds and owns every game option, from play and animation choices through operator signs, board
 * colour, sound and music to saved tab and list positions, and groups them for the settings
 * screens. The constructor creates each option with a short key, a label and a default, then fills
 * the display groups and allSettings. Accessors turn stored indexes into animation values, music
 * area bits and an opaque board colour. saveSettings writes each non-default value in allSettings,
 * keyed by option name, to a compressed file. musicReady gates every music area read.
 */
package app.settings.ui;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.option.BooleanOption;
import app.option.LongOption;
import app.option.ObjectArrayOption;
import app.option.Option;
import app.option.RangeOption;
import app.option.ResIdOption;
import app.option.SerializableOption;
import app.option.TextOption;
import achievement.ScoreSet;
import com.calnozo.dodo.R;
import com.calnozo.dodo.config.SettingsActivity;
import com.calnozo.dodo.info.InfoActivity;
import com.calnozo.dodo.score.PerformActivity;
import dialog.StyledToast;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

// Holds all user settings and their groupings for the settings views.
public final class GameSettings {

    /**
     * Permission used to reach music files: READ_MEDIA_AUDIO when Compat.SDK_INT reports Android
     * 13 (TIRAMISU) or later, READ_EXTERNAL_STORAGE before that.
     */
    public static final String STORAGE_PERMISSION = (Compat.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_AUDIO
        : Manifest.permission.READ_EXTERNAL_STORAGE;

    // Literal text values of sign characters.
    static final char SIGN_ADDITION = '+';
    static final char SIGN_ALTERNATE_ADDITION = '\uFB29';
    static final char SIGN_SUBTRACTION = '-';
    static final char SIGN_ALTERNATE_SUBTRACTION = '\u2212';    // U+2212 Minus Sign
    static final char SIGN_MULTIPLICATION = '*';
    static final char SIGN_ALTERNATE_MULTIPLICATION = '\u00D7'; // Multiplication Sign
    static final char SIGN_ALTERNATE_MULTIPLICATION2 = '\u00B7';
    static final char SIGN_DIVISION = '/';
    static final char SIGN_ALTERNATE_DIVISION = ':';
    static final char SIGN_ALTERNATE_DIVISION2 = '\u00F7';
    static final char SIGN_MERGE = '#';
    static final char SIGN_OLD_MERGE = '.';
    static final char SIGN_NOEXPR = '\u2016';
    static final char SIGN_STARD = '\u2606';

    // Music area option bits.
    static final int MUSIC_ON_GAME = 1;
    static final int MUSIC_ON_BSCRN = 1 << 1;

    /**
     * One label per musicArea index, and the index is read directly as bits: 0 none, 1
     * MUSIC_ON_GAME, 2 MUSIC_ON_BSCRN, 3 both.
     */
    public static final int[] MUSIC_LABELS = {R.string.mus_off, R.string.mus_game, R.string.mus_betw, R.string.mus_atme};

    public final ResIdOption solStyle;

    public final ResIdOption afterSolve;   // Post-solve options.
    public final BooleanOption submitResults;
    public final BooleanOption revealAll;
    public final BooleanOption autoSave;
    public final BooleanOption preserveOrientation;

    public final ResIdOption animStyle;
    public final ResIdOption animSpeed;
    public final BooleanOption animInPlace;

    public final RangeOption gameRangeA;
    public final RangeOption gameRangeB;

    public final ObjectArrayOption signAdd, signSub, signMult, signDiv, signMerge;
    /**
     * The order here is the order OperSignsSetting shows the signs in.
     */
    public final Option[] operators;   // Operator sign options.
    public final OperSignsSetting operSigns;

    public final ResIdOption achLines;

    public final ResIdOption cardSet;

    public final RangeOption boardColor;   // RGB value only; alpha is added by getBoardColor().

    public final BooleanOption soundDemo;
    public final OffSliderSetting soundVolume;

    public final ResIdOption musicArea;
    public final OffSliderSetting musicVolume;
    public final TextOption musicFolder;
    public final BooleanOption musicShuffle;

    public final LongOption avStamp;
    public final LongOption rvStamp;
    public final LongOption rmStamp;

    public final RangeOption gameRow;

    public final RangeOption listTop, listUnit, listBottom, listStart, listInfo;

    // For settings views.
    public final Option[] generalGroup;
    public final Option[] volumeGroup;
    public final Option[] visualGroup;
    public final Option[] musicGroup;
    public final Option[] musicSubGroup;   // Music volume, folder, shuffle

    public final Option[] allSettings;

    /**
     * Looked up once in the constructor; each save copies it into avStamp.
     */
    public final long packageStamp;

    // While false, the music area reads as 0.
    public boolean musicReady;

    public GameSettings(Context context) {
        super();

        int[] values;
        int[] labels;
        int i, count;

        labels = new int[] {R.string.pr_seq, R.string.pr_expr};
        solStyle = new ResIdOption("ST", R.string.setSolStyle, 0, labels);

        // Labels follow the order of PuzzleUtil.enumValues, so the stored value is an index into
        // that array, not the enum value itself.
        values = PuzzleUtil.enumValues(4);
        labels = new int[values.length];
        for (i = 0, count = labels.length; i < count; i++) {
            labels[i] = PuzzleUtil.afterSolveLabel(values[i]);
        }
        afterSolve = new ResIdOption("PA", R.string.setAftSol, 1, labels);

        submitResults = new BooleanOption("SU", R.string.setSubmReslts, true);
        revealAll = new BooleanOption("RA", R.string.setAllSoltns, false);
        autoSave = new BooleanOption("AS", R.string.setAutoSave, false);
        preserveOrientation = new BooleanOption("PO", R.string.setPrsvOrnt, false);

        // Built from the same enumValues(5) list that getAnimStyleValue reads, so a stored index
        // picks both its label and its value; the same holds for animSpeed and enumValues(3).
        values = PuzzleUtil.enumValues(5);
        labels = new int[values.length];
        for (i = 0, count = labels.length; i < count; i++) {
            labels[i] = PuzzleUtil.animStyleLabel(values[i]);
        }
        animStyle = new ResIdOption("IS", R.string.setAnimStyle, 4, labels);

        values = PuzzleUtil.enumValues(3);
        labels = new int[values.length];
        for (i = 0, count = labels.length; i < count; i++) {
            labels[i] = PuzzleUtil.animSpeedLabel(values[i]);
        }
        animSpeed = new ResIdOption("NS", R.string.setAnimSpeed, 1, labels);

        animInPlace = new BooleanOption("AP", R.string.setAnimInPlace, false);

        // Ranges with no label resource and default 0; they are in allSettings, so they are saved,
        // but they sit in no display group.
        gameRangeA = new RangeOption("GA", 0, 0, 0, 0, Integer.MAX_VALUE);
        gameRangeB = new RangeOption("GB", 0, 0, 0, 0, Integer.MAX_VALUE);

        // Each sign option lists its ASCII sign first, then alternates; the stored value is an
        // index into this array, as OperSignsSetting reads it.
        Character[] valueSet = new Character[]{SIGN_ADDITION, SIGN_ALTERNATE_ADDITION};
        signAdd = new ObjectArrayOption("SA", R.string.setSignAdd, valueSet);

        valueSet = new Character[]{SIGN_SUBTRACTION, SIGN_ALTERNATE_SUBTRACTION};
        signSub = new ObjectArrayOption("SB", R.string.setSignSub, valueSet);

        valueSet = new Character[]{SIGN_MULTIPLICATION, SIGN_ALTERNATE_MULTIPLICATION, SIGN_ALTERNATE_MULTIPLICATION2};
        signMult = new ObjectArrayOption("SM", R.string.setSignMult, valueSet);

        valueSet = new Character[]{SIGN_DIVISION, SIGN_ALTERNATE_DIVISION, SIGN_ALTERNATE_DIVISION2};
        signDiv = new ObjectArrayOption("SD", R.string.setSignDiv, valueSet);

        valueSet = new Character[]{SIGN_MERGE, SIGN_OLD_MERGE, SIGN_NOEXPR, SIGN_STARD};
        signMerge = new ObjectArrayOption("SC", R.string.setSignMerge, valueSet);

        operators = new Option[]{signAdd, signSub, signMult, signDiv, signMerge};
        // Built after operators is assigned, because OperSignsSetting reads settings.operators
        // each time it renders.
        operSigns = new OperSignsSetting(this);   // Virtual option.

        labels = new int[] {R.string.achLnNone, R.string.achLnOne, R.string.achLnTwo, R.string.achLnAll};
        achLines = new ResIdOption("AL", R.string.setAchLines, 2, labels);

        values = PuzzleUtil.enumValues(2);
        labels = new int[values.length];
        for (i = 0, count = labels.length; i < count; i++) {
            labels[i] = PuzzleUtil.cardSetLabel(values[i]);
        }
        cardSet = new ResIdOption("CS", R.string.setCrdSet, 1, labels);

        // Default 1131656 is 0x114488 and the maximum 16777215 is 0xFFFFFF, so the stored value
        // holds only the 24 RGB bits.
        boardColor = new RangeOption("BC", R.string.setBrdCol, 0, 1131656, 0, 16777215);

        soundDemo = new BooleanOption("DD", R.string.setSndDemo, false);
        // Default 50 in 0..100; SettingsPanelBase divides by 100, so the default volume is 0.5,
        // and 0 is shown as off.
        soundVolume = new OffSliderSetting("SV", R.string.setSndVol, 0, 50, 0, 100);

        // Kept only in musicGroup, with no field and no place in allSettings, so saveSettings
        // never writes it.
        SerializableOption enableMusic = new SerializableOption("EM", R.string.setEnableMusic, STORAGE_PERMISSION);
        // Default index MUSIC_ON_BSCRN (2) plays music only between screens.
        musicArea = new ResIdOption("MS", R.string.setMusArea, MUSIC_ON_BSCRN, MUSIC_LABELS);
        // Minimum 1, so the music volume stays in 1..100.
        musicVolume = new OffSliderSetting("MV", R.string.setMusVol, 0, 100, 1, 100);
        musicFolder = new TextOption("MP", R.string.setMusPlayFolder, "\"'***Built***'\"");
        musicShuffle = new BooleanOption("MF", R.string.setMusShuffle, true);

        avStamp = new LongOption("AV");
        rvStamp = new LongOption("RV");
        rmStamp = new LongOption("RM");

        gameRow = new RangeOption("GR", 0, -1, 0, 0, Integer.MAX_VALUE);

        // Each maximum is its screen's tab count or ScoreSet size minus one, so a stored value is
        // a tab or score set index.
        listTop = new RangeOption("LT", 0, -1, 0, 0, PerformActivity.tabCount - 1);
        listUnit = new RangeOption("LU", 0, -1, -1, -1, ScoreSet.values().length - 1);
        listBottom = new RangeOption("LB", 0, -1, -1, -1, ScoreSet.values().length - 1);
        listStart = new RangeOption("LS", 0, -1, 0, 0, SettingsActivity.tabCount - 1);
        listInfo = new RangeOption("LI", 0, -1, 0, 0, InfoActivity.TAB_COUNT - 1);

        generalGroup = new Option[] {solStyle, revealAll, afterSolve, submitResults, autoSave, preserveOrientation};
        volumeGroup = new Option[] {soundDemo, preserveOrientation};
        visualGroup = new Option[] {cardSet, operSigns, achLines, boardColor, animStyle, animSpeed, animInPlace};
        musicGroup = new Option[] {soundVolume, musicArea, musicVolume, musicFolder, musicShuffle, enableMusic};
        // These three option objects are shared with musicGroup, not copied.
        musicSubGroup = new Option[] {musicVolume, musicFolder, musicShuffle};

        // Fill the array of all settings; non-default values are saved to an object stream.
        allSettings = new Option[]{autoSave, preserveOrientation, animStyle, animSpeed, animInPlace, cardSet, boardColor, achLines, submitResults, revealAll, solStyle, afterSolve,
                signAdd, signSub, signMult, signDiv, signMerge, operSigns,    // [operSigns] is skipped when saving.
                soundDemo, soundVolume, musicArea, musicVolume, musicFolder, musicShuffle, gameRangeA, gameRangeB, avStamp, rvStamp, rmStamp, gameRow, listStart, listInfo,
                listTop, listUnit, listBottom};

        // Starts false, so getMusicArea returns 0 until code elsewhere sets this flag.
        musicReady = false;

        // The only use of context here; the result stays fixed for the life of this object.
        packageStamp = ResourceCompat.lookupLong(context, context.getPackageName());
    }


    /**
     * The flag alone does nothing: both the chosen style must support in-place animation and
     * animInPlace must be set.
     */
    public final boolean isAnimInPlace() {
        return PuzzleUtil.supportsInPlace(getAnimStyleValue()) && animInPlace.getBooleanValue();
    }

    /**
     * Maps the stored index through PuzzleUtil.enumValues(3); an index outside the array, such as
     * -1 or 3, yields 0.
     */
    public final int getAnimSpeedValue() {
        int index = animSpeed.getValue();
        int[] values = PuzzleUtil.enumValues(3);
        return (index >= 0 && index < values.length) ? values[index] : 0;
    }


    /**
     * Same mapping over the five-entry style list, with 0 for any index outside 0..4.
     */
    public final int getAnimStyleValue() {
        int index = animStyle.getValue();
        int[] values = PuzzleUtil.enumValues(5);
        return (index >= 0 && index < values.length) ? values[index] : 0;
    }


    // Music area bits, or 0 while music is not ready.
    public final int getMusicArea() {
        return (musicReady) ? musicArea.getValue() : 0;
    }


    /**
     * Picks the in-game bit for true and the between-screens bit for false; for example, area 2
     * gives false when inGame is true and true when it is false.
     */
    public final boolean hasMusicAreaFor(boolean inGame) {
        return (((inGame) ? MUSIC_ON_GAME : MUSIC_ON_BSCRN) & getMusicArea()) != 0;
    }

    public final boolean isMusicAreaBit2() {
        return (getMusicArea() & MUSIC_ON_BSCRN) != 0;
    }

    public final boolean isMusicAreaBit1() {
        return (getMusicArea() & MUSIC_ON_GAME) != 0;
    }

    public final int getBoardColor() {
        // ORs in full alpha, so the default 0x114488 becomes 0xFF114488, which is a negative int.
        return boardColor.getValue() | 0xff000000;
    }


    /**
     * synchronized keeps two saves on this object from writing the file at once. Returns false on
     * any failure, with an error toast only when toast is true; the success toast goes through the
     * main thread.
     */
    public final synchronized boolean saveSettings(Context context, boolean toast) {
        ObjectOutputStream out = null;

        boolean result = true;
        try {
            // MODE_PRIVATE replaces the file. The output is gzip-compressed Java serialization,
            // led by a short value 3 that readers must expect.
            out = new ObjectOutputStream(new GZIPOutputStream(context.openFileOutput("Settings.dat", Context.MODE_PRIVATE)));
            out.writeShort(3);

            // Keyed by option name; the whole map is written with one writeObject call after the
            // version short.
            HashMap<String, Serializable> settings = new HashMap<>();

            // Record the package stamp with each save.
            avStamp.setValue(packageStamp);

            // The instanceof test keeps the virtual operSigns option out, since it holds no
            // setting of its own.
            for (Option option : allSettings) {
                if (!(option instanceof OperSignsSetting)) {
                    Serializable value = option.value;
                    // Only values that differ from their defaults are stored, so unchanged
                    // settings follow the current defaults. option.value must not be null here.
                    if (!value.equals(option.defaultValue)) {
                        settings.put(option.name, value);
                    }
                }
            }

            out.writeObject(settings);

        } catch (Exception e) {
            e.printStackTrace();
            if (toast) {
                StyledToast.showExceptionError(context, e, R.string.msgSaveFail, R.string.srStngs);
            }
            result = false;
        }
        // Closing runs even after a write failure and finishes the gzip stream; a close error
        // marks the save as failed but shows a toast only if none was shown before.
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result && toast) {
                StyledToast.showExceptionError(context, e, R.string.msgSaveFail, R.string.srStngs);
            }
            result = false;
        }
        // Reached with result true only when both the write and the close succeeded.
        if (result && toast) {
            StyledToast.showResourceOnMainThread(context, R.string.msgStngSaveOK);
        }
        return result;
    }
}
