/*
 * Gives a wheel the consecutive integers from minValue to maxValue, both included, as strings.
 */
package com.zalrelia.yunma.views.wheelview;

/**
 * Numeric wheel adapter: the whole numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	public int getItemsCount() {
		// From 1 to 12 gives 12 items; a max below min gives zero or a negative count.
		return maxValue - minValue + 1;
	}

	public int getMaximumLength() {
		// The wider of the two ends: -5 to 10 gives 2, from "-5" and "10".
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
