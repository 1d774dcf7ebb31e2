/*
 * Completes a card's move animation on an EnterPuzzleActivity: it takes the moving view out of the
 * content view, hides it, and then places the card at the stored position with the stored flag.
 */
package app.solution.ui;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.compat.Compat;
import com.calnozo.dodo.game.EnterPuzzleActivity;
import com.calnozo.dodo.game.data.PlayingCard;

/*
 * Animation end listener
 */
public final class PuzzleCardAnimationListener implements Animation.AnimationListener {

    public final EnterPuzzleActivity activity;
    public final int position;
    public final PlayingCard card;
    public final boolean faceUp;

    public PuzzleCardAnimationListener(EnterPuzzleActivity activity, int position, PlayingCard card, boolean faceUp) {
        this.activity = activity;
        this.position = position;
        this.card = card;
        this.faceUp = faceUp;
    }

    public void onAnimationEnd(Animation animation) {
        final ImageView imageView;
        // The field is nulled before placeCard, so a repeated call finds null and the card is
        // placed only once.
        if ((imageView = activity.lastAnimatedView) != null) {
            // When the animation is null, the view is only hidden and stays in contentView.
            if (animation != null) {
                activity.contentView.removeView(imageView);
            }
            activity.lastAnimatedView.setVisibility(View.INVISIBLE);

            // below SDK 19 the drawable is cleared after a short delay
            if (Compat.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // The view is captured here, before the field is nulled below, and
                // UiActionRunnable kind 0 clears its drawable 100 ms later.
                activity.contentView.postDelayed(new UiActionRunnable(this, activity.lastAnimatedView, 0), 100);
            }

            activity.lastAnimatedView = null;
            activity.placeCard(position, card, faceUp);
        }
    }

    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    public void onAnimationStart(Animation animation) {
        // do nothing
    }
}
