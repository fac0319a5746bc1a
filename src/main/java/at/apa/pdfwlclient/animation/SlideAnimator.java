package at.apa.pdfwlclient.animation;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Die Klasse SlideAnimator verwaltet die Slide-Animation einer View
 */
public final class SlideAnimator
{
	View view;
	private int offset;
	Point hiddenPosition;
	Point shownPosition;
	private boolean hidden = false;
	private int duration = 1000; //animationDuration


	/**
	 * Setzt die View an die angegebene Position
	 */
	static void moveTo(SlideAnimator animator, Point point)
	{
		animator.view.layout(point.x, point.y, point.x + animator.view.getWidth(), point.y + animator.view.getHeight());
	}

	/**
	 * @param item     Item, das die Animation erhaelt
	 * @param fullH    Hoehe bei angezeigter Animation
	 * @param hiddenH  Hoehe bei verborgener Animation
	 */
	public SlideAnimator(View item, int fullH, int hiddenH)
	{
		this.view = item;
		// offset is the slide distance, e.g. fullH 120 and hiddenH 40 slide by 80 pixels. Both
		// positions come from the current layout, so the view should already be laid out.
		this.offset = fullH - hiddenH;
		this.hiddenPosition = new Point(item.getLeft(), item.getTop() - offset);
		this.shownPosition = new Point(item.getLeft(), item.getTop());
	}

	/**
	 * Methode, um die View zu verbergen
	 */
	public final void hide()
	{
		// A new slide starts only when no animation is attached or the attached one has not
		// started yet.
		if (view.getAnimation() == null || !view.getAnimation().hasStarted())
		{
			view.clearAnimation();

			Animation hideAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -offset
			);

			hideAnimation.setDuration(duration);
			// The view stays drawn at the end offset after the slide, while its layout position is
			// unchanged.
			hideAnimation.setFillAfter(true);
			hideAnimation.setAnimationListener(new HideAnimationListener(this));

			view.startAnimation(hideAnimation);
		}
	}

	/**
	 * Methode, um die View anzuzeigen
	 */
	public final void show()
	{
		if (view.getAnimation() == null || !view.getAnimation().hasStarted())
		{
			view.clearAnimation();

			Animation showAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, offset
			);

			showAnimation.setDuration(duration);
			showAnimation.setFillAfter(true);
			showAnimation.setAnimationListener(new ShowAnimationListener(this));

			view.startAnimation(showAnimation);
		}
	}

	public final boolean isHidden()
	{
		return this.hidden;
	}

	public final void setHidden(boolean hidden)
	{
		// hide() and show() never change this flag themselves.
		this.hidden = hidden;
	}
}
