package app.settings.ui;

import com.calnozo.dodo.R;

/**
 * The small enums of the settings, kept as int codes: code n stands for the constant of ordinal
 * n - 1. Animation styles are none, move, flip, fade and zoom; speeds slow, normal and fast; the
 * after-solve choices stay, slow, normal and quick; card sets classic and large.
 */
public final class PuzzleUtil {

    private PuzzleUtil() {}

    public static int[] enumValues(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++)
            codes[i] = i + 1;
        return codes;
    }

    public static int ordinal(int code) {
        return code - 1;
    }

    public static int afterSolveLabel(int code) {
        return new int[] {R.string.aftStay, R.string.aftSlow, R.string.aftNormal, R.string.aftQuick}[code - 1];
    }

    public static int animStyleLabel(int code) {
        return new int[] {R.string.anmNone, R.string.anmMove, R.string.anmFlip, R.string.anmFade, R.string.anmZoom}[code - 1];
    }

    public static int animSpeedLabel(int code) {
        return new int[] {R.string.spdSlow, R.string.spdNormal, R.string.spdFast}[code - 1];
    }

    public static int cardSetLabel(int code) {
        return new int[] {R.string.crdClassic, R.string.crdLarge}[code - 1];
    }

    /**
     * Flip, fade and zoom show without moving the cards.
     */
    public static boolean supportsInPlace(int style) {
        return style >= 3;
    }

    public static boolean isAnimated(int style) {
        return style != 1;
    }

    public static int faceDrawable(int set) {
        return set == 1 ? R.drawable.card_faces1 : R.drawable.card_faces2;
    }

    public static int backDrawable(int set) {
        return set == 1 ? R.drawable.card_back1 : R.drawable.card_back2;
    }

    public static int overlayDrawable(int set) {
        return set == 1 ? R.drawable.card_extras1 : R.drawable.card_extras2;
    }

    /**
     * Milliseconds a card move takes at the given speed.
     */
    public static int animDuration(int speed) {
        return 900 / speed;
    }

    /**
     * Milliseconds between the steps of a replayed solution at the given speed.
     */
    public static int delayOf(int speed) {
        return 3000 / speed;
    }

    /**
     * Milliseconds a solution stays shown before the screen goes on by itself; 0 never.
     */
    public static int afterSolveDelay(int code) {
        return new int[] {0, 6000, 4000, 2000}[code - 1];
    }
}
