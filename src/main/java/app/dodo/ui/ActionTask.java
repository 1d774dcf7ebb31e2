/*
 * Runnable that does one UI step for its StageTask's host, chosen by the action code: 0 calls
 * ResourceCompat.showOverLockscreen on the host activity, 1 disables the game buttons, and any
 * other value re-enables them and plays the Enabled sound.
 */
package app.dodo.ui;

import app.compat.ResourceCompat;
import app.gameutil.SoundEffect;

public final class ActionTask implements Runnable {
    public final int action;
    public final StageTask owner;

    public ActionTask(StageTask owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        StageTask owner = this.owner;

        switch (action) {
            case 0: {
                ResourceCompat.showOverLockscreen(owner.host.activity);
                break;
            }
            case 1: {
                owner.host.game.setButtonsEnabled(false);
                break;
            }
            default: {
                owner.host.game.setButtonsEnabled(true);
                owner.host.game.soundPlayer.playWithRate(SoundEffect.Enabled, 1.0f);
                break;
            }
        }
    }
}
