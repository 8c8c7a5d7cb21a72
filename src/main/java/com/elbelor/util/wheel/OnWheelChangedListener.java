package com.elbelor.util.wheel;

/**
 * Called when the current item of a WheelView changes.
 *
 */
public interface OnWheelChangedListener {

	/**
	 * Notifies that the current item of the given wheel has changed.
	 *
	 * @param wheel
	 *            the wheel that changed
	 * @param oldValue
	 *            the previous item index
	 * @param newValue
	 *            the new item index
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
