package at.apa.pdfwlclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * The SegmentedToggleButton.class provides a toggle button whose checked
 * state only changes while the field checkEnabled is set.
 *
 */
public class SegmentedToggleButton extends ToggleButton {
	public boolean checkEnabled=false;
	/**
	 * Creates a SegmentedToggleButton object.
	 *
	 */
	public SegmentedToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	/**
	 * Overwritten method. This method call the super implementation of setChecked if
	 * checkEnabled is set.
	 */
	@Override
	public void setChecked(boolean b){
		// Calls made while checkEnabled is false are dropped, including the framework's own toggle
		// on click. Callers must set checkEnabled around their own setChecked.
		if(checkEnabled==true){
			super.setChecked(b);
		}
	}
}
