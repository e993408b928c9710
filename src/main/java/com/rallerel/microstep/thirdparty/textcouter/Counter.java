/*
 * Animates a CounterView's text from startValue toward endValue by posting itself on the view
 * every interval milliseconds and adding increment at each step. Each run shows newValue, clamped
 * to endValue, and then advances. Once valuesAreCorrect fails, the run writes endValue and stops
 * reposting.
 */
package com.rallerel.microstep.thirdparty.textcouter;

import android.util.Log;

class Counter implements Runnable {

	final CounterView view;
	final float startValue;
	final float endValue;
	final long interval;
	final float increment;

	float currentValue;
	float newValue;

	Counter(CounterView view, float startValue, float endValue, long interval, float increment) {
		this.view = view;
		this.startValue = startValue;
		this.endValue = endValue;
		this.interval = interval;
		this.increment = increment;
		this.newValue = startValue;
		// Starting currentValue one step behind lets the first check pass: with start 0, end 3 and
		// increment 1, the runs show 0, 1 and 2, then the fourth finds newValue 3 not below the
		// end and sets 3.
		this.currentValue = startValue - increment;
	}

	@Override
	public void run() {
		if (valuesAreCorrect()) {
			float valueToSet = 0;
			if (increment > 0) {
				if (newValue <= endValue)
					valueToSet = newValue;
				else
					valueToSet = endValue;
			} else if (increment < 0) {
				if (newValue >= endValue)
					valueToSet = newValue;
				else
					valueToSet = endValue;
			} else
				return;

			view.setCurrentTextValue(valueToSet);

			currentValue = newValue;
			newValue += increment;
			// Removing any pending post first keeps at most one scheduled run of this runnable.
			view.removeCallbacks(this);
			view.postDelayed(this, interval);
		} else{
			Log.i("III", "end:" + System.currentTimeMillis());
			view.setCurrentTextValue(endValue);
		}
	}

	/**
	 * A zero increment fails this check, so the first run simply shows endValue.
	 */
	private boolean valuesAreCorrect() {
		if (increment > 0)
			return newValue >= currentValue && newValue < endValue;
		else if (increment < 0)
			return newValue < currentValue && newValue > endValue;
		else
			return false;
	}
}
