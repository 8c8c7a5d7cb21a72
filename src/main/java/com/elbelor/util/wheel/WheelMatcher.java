/*
 * Maps strings to their positions in an array, returning 0 when nothing matches.
 */
package com.elbelor.util.wheel;

public class WheelMatcher {

	public static int[] match(String[] array, String matchString, int count) {
		int[] index = new int[count];
		String[] strArr = matchString.split("-");
		// If the number of "-" parts differs from count, every index is 0. For example, "a-b" with
		// a count of 3 gives zeros.
		if (strArr.length != count) {
			for (int i = 0; i < count; i++) {
				index[i] = 0;
			}
		} else {
			for (int i = 0; i < count; i++) {
				index[i] = 0;
				String one = strArr[i];
				for (int j = 0; j < array.length; j++) {
					if (one.equals(array[j])) {
						index[i] = j;
						break;
					}
				}
			}
		}
		return index;
	}

	public static int match(String[] array, String matchString) {
		int index = 0;
		for (int i = 0; i < array.length; i++) {
			if (matchString.equals(array[i])) {
				// The first match wins when the array has duplicates.
				index = i;
				break;
			}
		}
		return index;
	}

}
