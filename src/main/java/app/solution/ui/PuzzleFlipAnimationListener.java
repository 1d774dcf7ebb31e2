package app.solution.ui;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.compat.Compat;
import com.calnozo.dodo.game.EnterPuzzleActivity;

public final class PuzzleFlipAnimationListener implements Animation.AnimationListener {

    public final EnterPuzzleActivity activity;

    public PuzzleFlipAnimationListener(EnterPuzzleActivity activity) {
        this.activity = activity;
    }

    /**
     * Same cleanup as the card listener. Clearing the drawable happens before clearBusy
     * releases puzzleThread for its next action.
     */
    public void onAnimationEnd(Animation animation) {
        final ImageView imageView;
        if ((imageView = activity.lastAnimatedView) != null) {
            if (animation != null) {
                activity.contentView.removeView(imageView);
            }
            activity.lastAnimatedView.setVisibility(View.INVISIBLE);

            // below SDK 19 the drawable is cleared after a short delay
            if (Compat.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.contentView.postDelayed(new UiActionRunnable(this, activity.lastAnimatedView, 1), 100);
            }

            activity.lastAnimatedView = null;
            activity.puzzleThread.clearBusy();
            // The list is refilled only after the flip ends, with false meaning the tableau is not
            // treated as full.
            activity.fillCardList(false);
        }
    }

    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    public void onAnimationStart(Animation animation) {
        // do nothing
    }
}
