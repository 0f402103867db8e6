/*
 * Copies a String array into a new Vector, keeping the array's order.
 */
package GalnoVex;

import java.util.Arrays;
import java.util.Vector;

class ValueLists {
	static Vector<String> toVector(String[] values) {
		return new Vector<>(Arrays.asList(values));
	}
}
