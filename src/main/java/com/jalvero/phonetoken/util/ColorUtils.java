package com.jalvero.phonetoken.util;

public class ColorUtils {

	/**
	 * This function returns the calculated in-between value for a color
	 * interpolating between two endpoint colors according to the given
	 * fraction value. The r, g, and b values of the returned color are a
	 * linear interpolation between the starting and ending r, g, and b values
	 * of the endpoint colors, where that linearly interpolated value is
	 * defined by multiplying that delta by the fraction value.
	 * 
	 * @param fraction
	 *            The fraction from the starting to the ending values
	 * @param startValue
	 *            A start color value.
	 * @param endValue
	 *            A end color value.
	 * @return A linear interpolation between the start and end values, given
	 *         the fraction parameter.
	 */
	public static Object evaluate(float fraction, Object startValue,
			Object endValue) {
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;
		return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
				| (int) ((startR + (int) (fraction * (endR - startR))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG))) << 8)
				| (int) ((startB + (int) (fraction * (endB - startB))));
	}

	/**
	 * Like {@link #evaluate}, but each channel delta (end - start) is further
	 * reduced by the matching channel of end2Value before it is scaled by the
	 * fraction.
	 * 
	 * @param fraction
	 *            The fraction from the starting to the ending values
	 * @param startValue
	 *            A start color value.
	 * @param endValue
	 *            A end color value.
	 * @param end2Value
	 *            A color whose channels are subtracted from each delta.
	 * @return The interpolated color.
	 */
	public static Object evaluate2(float fraction, Object startValue,
			Object endValue,Object end2Value) {
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;
		
		int end2Int=(Integer)end2Value;
		int end2A = (end2Int >> 24) & 0xff;
		int end2R = (end2Int >> 16) & 0xff;
		int end2G = (end2Int >> 8) & 0xff;
		int end2B = end2Int & 0xff;
		
		return (int) ((startA + (int) (fraction * (endA - startA-end2A))) << 24)
				| (int) ((startR + (int) (fraction * (endR - startR-end2R))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG-end2G))) << 8)
				| (int) ((startB + (int) (fraction * (endB - startB-end2B))));
	}
}
