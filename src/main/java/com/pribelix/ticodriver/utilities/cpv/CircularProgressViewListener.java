/*
 * Callbacks for a circular progress view: progress changes, progress end, reset and mode switches.
 */
package com.pribelix.ticodriver.utilities.cpv;

public interface CircularProgressViewListener {
	public void onProgressUpdate(float currentProgress);
	public void onProgressUpdateEnd(float currentProgress);
	public void onAnimationReset();
	public void onModeChanged(boolean isIndeterminate);
}
