/*
 * Finishes a show slide of a SlideAnimator. When the animation ends, it clears the animation from
 * the view, moves the view to the animator's shown position and marks the animator not hidden.
 * Start and repeat events are ignored.
 */
package at.apa.pdfwlclient.animation;

import android.view.animation.Animation;

/**
 * Moves the view back to its shown position when the show slide ends.
 */
final class ShowAnimationListener implements Animation.AnimationListener {

	final SlideAnimator animator;

	ShowAnimationListener(SlideAnimator animator) {
		this.animator = animator;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		animator.view.clearAnimation();
		SlideAnimator.moveTo(animator, animator.shownPosition);
		animator.setHidden(false);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
