/*
 * Finishes a hide slide of a SlideAnimator. When the animation ends, it clears the animation from
 * the view, moves the view to the animator's hidden position and marks the animator hidden. Start
 * and repeat events are ignored.
 */
package at.apa.pdfwlclient.animation;

import android.view.animation.Animation;

/**
 * Moves the view to its hidden position when the hide slide ends.
 */
final class HideAnimationListener implements Animation.AnimationListener {

	final SlideAnimator animator;

	HideAnimationListener(SlideAnimator animator) {
		this.animator = animator;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		animator.view.clearAnimation();
		SlideAnimator.moveTo(animator, animator.hiddenPosition);
		animator.setHidden(true);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
