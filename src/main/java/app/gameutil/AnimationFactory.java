/*
 * Builds view animations that carry a view to another view's place. createTransition finds both
 * views' positions relative to the content view and adds a translation between them. It pairs that
 * translation with an effect that createAnimation picks from animationType. Callers set width,
 * height, offsetX and offsetY before creating animations, because both methods read them.
 */
package app.gameutil;

import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import app.settings.ui.PuzzleUtil;

import com.calnozo.dodo.R;

public final class AnimationFactory {

	public final int animationType;
	public final AccelerateInterpolator accelerateInterpolator;
	public final DecelerateInterpolator decelerateInterpolator;
	public int width, height, offsetX, offsetY;

	public AnimationFactory(int animationType) {
		this.accelerateInterpolator = new AccelerateInterpolator();
		this.decelerateInterpolator = new DecelerateInterpolator();
		this.animationType = animationType;
	}

	/**
	 * Adds each view's left/top and subtracts its parent's padding while walking up the tree,
	 * stopping at the parent whose id is R.id.content. The view must sit below such a view, since
	 * the loop has no other exit. Example: a child at left 10 whose parent is content with
	 * paddingLeft 4 gives x = 6.
	 */
	public static Point positionInContent(View child) {
		Point position = new Point(0, 0);
		while (true) {
			position.offset(child.getLeft(), child.getTop());
			child = (View)child.getParent();
			position.offset(-child.getPaddingLeft(), -child.getPaddingTop());
			if (child.getId() == R.id.content)
				break;
		}
		return position;
	}

	public final Animation createAnimation(boolean next, boolean forward) {
		Animation animation = null;
		// Ordinals 1 to 4 choose an effect and any other leaves the result null. Ordinal 1 keeps
		// alpha at 1, so the view only moves, and ordinals 3 and 4 fade or shrink when forward and
		// reverse otherwise.
		switch (PuzzleUtil.ordinal(animationType)) {
			case 1:
				animation = new AlphaAnimation(1, 1);
				break;
			case 2:
				animation = new FlipAnimation(width, height, next, forward);
				break;
			case 3: {
				float alpha0, alpha1;
				if (forward) {
					alpha0 = 1;
					alpha1 = 0;
				} else {
					alpha0 = 0;
					alpha1 = 1;
				}
				animation = new AlphaAnimation(alpha0, alpha1);
				break;
			}
			case 4: {
				float scale0, scale1;
				if (forward) {
					scale0 = 1;
					scale1 = 0;
				} else {
					scale0 = 0;
					scale1 = 1;
				}
				animation = new ScaleAnimation(scale0, scale1, scale0, scale1, width * 0.5f, height * 0.5f);
				break;
			}
		}
		if (animation != null) {
			// Forward effects decelerate and backward ones accelerate. The current width and
			// height serve as both view and parent size, so ScaleAnimation's pivot and
			// FlipAnimation see the values set beforehand.
			animation.setInterpolator(forward ? decelerateInterpolator : accelerateInterpolator);
			animation.initialize(width, height, width, height);
		}
		return animation;
	}

	public final AnimationSet createTransition(View from, View to, long duration, boolean forward) {
		Point fromP = positionInContent(from);
		fromP.offset(offsetX, offsetY);
		Point toP;
		boolean inLeft = false;
		if (from != to) {
			toP = positionInContent(to);
			toP.offset(offsetX, offsetY);
			// The flag passed as next depends on direction. Forward with fromP.x 200 and toP.x 50
			// gives true, while the same views backward give false. When both views are the same
			// there is no move and the flag stays false.
			if (forward)
				inLeft = (fromP.x >= toP.x);
			else
				inLeft = (fromP.x < toP.x);
		} else
			toP = fromP;
		Animation effect = createAnimation(inLeft, forward);
		Animation move = new TranslateAnimation(fromP.x, toP.x, fromP.y, toP.y);
		move.setInterpolator(new AccelerateDecelerateInterpolator());
		// With false, the effect and the move keep their own interpolators, and setDuration on the
		// set times both.
		AnimationSet result = new AnimationSet(false);
		result.addAnimation(effect);
		result.addAnimation(move);
		result.setDuration(duration);
		return result;
	}

}
