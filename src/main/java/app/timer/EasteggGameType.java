/*
 * Lists the easter-egg game modes. Each has string ids for its name, start text and clear prompt,
 * plus a view id for its score; Demo carries only a name, with its other three ids set to 0.
 */
package app.timer;

import com.calnozo.dodo.R;

public enum EasteggGameType {
    GameA(R.string.eeGameA, R.string.eeStrtA, R.string.prptClearA, R.id.scoreA),
    GameB(R.string.eeGameB, R.string.eeStrtB, R.string.prptClearB, R.id.scoreB),
    Demo(R.string.eeDemo, 0, 0, 0);

    public final int nameRes;
    public final int startRes;
    public final int clearRes;
    public final int scoreId;

     private EasteggGameType(int nameRes, int startRes, int clearRes, int scoreId) {
         this.nameRes = nameRes;
         this.startRes = startRes;
         this.clearRes = clearRes;
         this.scoreId = scoreId;
    }
}
