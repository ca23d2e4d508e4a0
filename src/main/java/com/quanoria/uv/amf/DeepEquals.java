/*
 * Decides whether two object graphs hold equivalent data regardless of container kind or number
 * type; ClassObject.equals relies on it. The public two-argument method checks identity and null,
 * then starts the recursive method with an identity-based list of objects currently being
 * compared. The recursive method picks a rule from the runtime type of the first argument, marks
 * both sides before descending into containers and unmarks them afterwards. Primitive arrays are
 * converted through the box helpers, which AmfWriter also uses to serialize primitive arrays.
 */
package com.quanoria.uv.amf;

import com.quanoria.io.ByteArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeepEquals {

	/**
	 * An ArrayList whose contains tests identity (==) rather than equals, so the visited list
	 * tracks exact instances and two distinct but equal containers are not confused.
	 */
	private static final class IdentityList<T> extends ArrayList<T> {

		private static final long serialVersionUID = 1L;

		public IdentityList(final int initialCapacity) {
			super(initialCapacity);
		}

		@Override
		public boolean contains(final Object elem) {
			final int count = this.size();
			for (int i = 0; i < count; i++) {
				if (this.get(i) == elem) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Compares two values deeply: numbers by their double value, object arrays, lists and primitive arrays
	 * element by element (also across these forms), maps by keys and values, class objects by class name and
	 * properties, anything else with equals().
	 * 
	 * @param a
	 *            [Object] one object to compare
	 * @param b
	 *            [Object] the second object to compare
	 * 
	 * @return boolean false if not equal, true if they are equivalent
	 */
	public static boolean deepEquals(final Object a, final Object b) {
		if (a == b) {
			return true;
		}
		if (a == null) {
			// Reached only when a is null and b is not, so this returns false.
			return a == b;
		}
		return deepEquals(a, b, new IdentityList<Object>(16));
	}

	/**
	 * Recursive part of deepEquals.
	 * 
	 * @param a
	 *            [Object] one object to compare
	 * @param b
	 *            [Object] the second object to compare
	 * @param visitedAtoB
	 *            [Collection] objects already being compared; they count as equal, so cyclic structures end
	 * 
	 * @return boolean false if not equal, true if they are equivalent
	 */
	private static boolean deepEquals(final Object a, final Object b, final Collection<Object> visitedAtoB) {
		if (a == b) {
			return true;
		}
		if (a == null) {
			return a == b;
		}
		// An object already on the current comparison path counts as equal, which ends recursion
		// for cyclic structures such as a list that contains itself.
		if (visitedAtoB.contains(a) || visitedAtoB.contains(b)) {
			return true;
		}
		if (a instanceof Number) {
			if (b instanceof Number) {
				// Double.compare makes Integer 1 equal Double 1.0 and NaN equal NaN, but keeps 0.0
				// and -0.0 apart.
				return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
			}
			return false;
		}
		if (a instanceof Object[]) {
			final Object[] aArray = (Object[]) a;
			if (b instanceof Object[]) {
				final Object[] bArray = (Object[]) b;
				if (aArray.length != bArray.length) {
					return false;
				}
				// Both sides are marked before descending and are removed by unmark only after
				// every element has matched.
				visitedAtoB.add(a);
				visitedAtoB.add(b);
				for (int i = 0; i < aArray.length; i++) {
					if (!deepEquals(aArray[i], bArray[i], visitedAtoB)) {
						return false;
					}
				}
			} else if (b instanceof List) {
				final List<?> bColl = (List<?>) b;
				if (aArray.length != bColl.size()) {
					return false;
				}
				visitedAtoB.add(a);
				visitedAtoB.add(b);
				for (int i = 0; i < aArray.length; i++) {
					if (!deepEquals(aArray[i], bColl.get(i), visitedAtoB)) {
						return false;
					}
				}
			} else {
				return false;
			}
			unmark(visitedAtoB, a, b);
			return true;
		}
		if (a instanceof List) {
			final List<?> aList = (List<?>) a;
			if (b instanceof Object[]) {
				return deepEquals(b, a); // let the array branch compare them
			}
			if (b instanceof List) {
				final List<?> bList = (List<?>) b;
				if (aList.size() != bList.size()) {
					return false;
				}
				visitedAtoB.add(a);
				visitedAtoB.add(b);
				final int size = aList.size();
				for (int i = 0; i < size; i++) {
					if (!deepEquals(aList.get(i), bList.get(i), visitedAtoB)) {
						return false;
					}
				}
			} else {
				return false;
			}
			unmark(visitedAtoB, a, b);
			return true;
		}
		if (a instanceof Map) {
			final Map<?, ?> aMap = (Map<?, ?>) a;
			if (b instanceof Map) {
				final Map<?, ?> bMap = (Map<?, ?>) b;
				if (aMap.size() != bMap.size()) {
					return false;
				}
				visitedAtoB.add(a);
				visitedAtoB.add(b);
				// Key sets are checked first, so a key missing from b fails before any value is
				// compared.
				for (final Object o : aMap.keySet()) {
					if (!bMap.containsKey(o)) {
						return false;
					}
				}
				for (final Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>) (Set<?>) aMap.entrySet()) {
					// Keys of any type are looked up in b by the map's own key rules.
					final Object key = entry.getKey();
					if (!deepEquals(entry.getValue(), bMap.get(key), visitedAtoB)) {
						return false;
					}
				}
			} else {
				return false;
			}
			unmark(visitedAtoB, a, b);
			return true;
		}
		if (a instanceof ClassObject) {
			final ClassObject aClassObject = (ClassObject) a;
			// Class names must match exactly; only then are the property maps compared by the map
			// rule.
			if (b instanceof ClassObject && aClassObject.className.equals(((ClassObject) b).className)) {
				visitedAtoB.add(a);
				visitedAtoB.add(b);
				final boolean equal = deepEquals(aClassObject.propertyValues, ((ClassObject) b).propertyValues, visitedAtoB);
				unmark(visitedAtoB, a, b);
				return equal;
			}
			return false;
		}
		// Compares only the window of each ByteArray given by offset and length, so wrappers over
		// different backing arrays can be equal; offset 2 and length 3 compares array[2], array[3]
		// and array[4].
		if (a instanceof ByteArray) {
			final ByteArray aByteArray = (ByteArray) a;
			final ByteArray bByteArray;
			if (b instanceof byte[]) {
				bByteArray = new ByteArray((byte[]) b);
			} else if (b instanceof ByteArray) {
				bByteArray = (ByteArray) b;
			} else if (b instanceof Object[] || b instanceof List) {
				// Boxes a into Byte values so the array or list branch compares them as numbers.
				return deepEquals(boxByteArray(aByteArray), b, visitedAtoB);
			} else {
				return false;
			}
			if (aByteArray.length != bByteArray.length) {
				return false;
			}
			for (int i = 0, length = aByteArray.length; i < length; i++) {
				if (aByteArray.array[aByteArray.offset + i] != bByteArray.array[bByteArray.offset + i]) {
					return false;
				}
			}

			return true;
		}
		// Primitive arrays match an array of the same primitive type or an Object[] or List, all
		// via boxing; int[]{1} equals Double[]{1.0} through the number rule but not double[]{1.0},
		// which is neither.
		if (a instanceof boolean[]) {
			if (b instanceof boolean[]) {
				// The two-argument call starts a fresh visited list; the boxed arrays are new and
				// hold only wrapper values.
				return deepEquals(boxBooleans((boolean[]) a), boxBooleans((boolean[]) b));
			}
			if (b instanceof Object[] || b instanceof List) {
				return deepEquals(boxBooleans((boolean[]) a), b);
			}
			return false;
		}
		if (a instanceof byte[]) {
			// byte[] is wrapped so the ByteArray branch handles it against byte[], ByteArray,
			// Object[] or List.
			return deepEquals(new ByteArray((byte[]) a), b, visitedAtoB);
		}
		if (a instanceof double[]) {
			if (b instanceof double[]) {
				return deepEquals(boxDoubles((double[]) a), boxDoubles((double[]) b));
			}
			if (b instanceof Object[] || b instanceof List) {
				return deepEquals(boxDoubles((double[]) a), b);
			}
			return false;
		}
		if (a instanceof float[]) {
			if (b instanceof float[]) {
				return deepEquals(boxFloats((float[]) a), boxFloats((float[]) b));
			}
			if (b instanceof Object[] || b instanceof List) {
				return deepEquals(boxFloats((float[]) a), b);
			}
			return false;
		}
		if (a instanceof int[]) {
			if (b instanceof int[]) {
				return deepEquals(boxIntegers((int[]) a), boxIntegers((int[]) b));
			}
			if (b instanceof Object[] || b instanceof List) {
				return deepEquals(boxIntegers((int[]) a), b);
			}
			return false;
		}
		if (a instanceof short[]) {
			if (b instanceof short[]) {
				return deepEquals(boxShorts((short[]) a), boxShorts((short[]) b));
			}
			if (b instanceof Object[] || b instanceof List) {
				return deepEquals(boxShorts((short[]) a), b);
			}
			return false;
		}
		if (a instanceof long[]) {
			if (b instanceof long[]) {
				return deepEquals(boxLongs((long[]) a), boxLongs((long[]) b));
			}
			if (b instanceof Object[] || b instanceof List) {
				return deepEquals(boxLongs((long[]) a), b);
			}
			return false;
		}
		// Everything else, such as strings and booleans, falls back to a's own equals.
		return a.equals(b);
	}

	private DeepEquals() {}

	/**
	 * Removes every entry identical to a or b, so after a successful comparison the pair no longer
	 * counts as in progress and can be compared again elsewhere in the graph.
	 */
	private static void unmark(final Collection<Object> visitedAtoB, final Object a, final Object b) {
		for (final Iterator<Object> it = visitedAtoB.iterator(); it.hasNext();) {
			final Object o = it.next();
			if (o == a || o == b) {
				it.remove();
			}
		}
	}

	/**
	 * Uses the shared Boolean.TRUE and Boolean.FALSE instances; like the other box helpers it
	 * returns a new array of the same length.
	 */
	public static Boolean[] boxBooleans(final boolean[] booleans) {
		final int n = booleans.length;
		final Boolean[] booleanArr = new Boolean[n];

		for (int i = 0; i < n; i++) {
			booleanArr[i] = booleans[i] ? Boolean.TRUE : Boolean.FALSE;
		}

		return booleanArr;
	}

	/**
	 * Copies only the length bytes starting at offset, not the whole backing array.
	 */
	public static Byte[] boxByteArray(final ByteArray byteArray) {
		final int n = byteArray.length;
		final Byte[] bytes = new Byte[n];

		for (int i = 0; i < n; i++) {
			bytes[i] = byteArray.array[byteArray.offset + i];
		}

		return bytes;
	}

	public static Byte[] boxBytes(final byte[] bytes) {
		final int n = bytes.length;
		final Byte[] byteArr = new Byte[n];

		for (int i = 0; i < n; i++) {
			byteArr[i] = bytes[i];
		}

		return byteArr;
	}

	public static Double[] boxDoubles(final double[] doublePrimitives) {
		final Double[] doubles = new Double[doublePrimitives.length];

		for (int i = 0; i < doublePrimitives.length; i++) {
			doubles[i] = doublePrimitives[i];
		}
		return doubles;
	}

	public static Float[] boxFloats(final float[] floatPrimitives) {
		final Float[] floats = new Float[floatPrimitives.length];

		for (int i = 0; i < floatPrimitives.length; i++) {
			floats[i] = floatPrimitives[i];
		}
		return floats;
	}

	public static Integer[] boxIntegers(final int[] intPrimitives) {
		final Integer[] integers = new Integer[intPrimitives.length];

		for (int i = 0; i < intPrimitives.length; i++) {
			integers[i] = intPrimitives[i];
		}
		return integers;
	}

	public static Long[] boxLongs(final long[] longPrimitives) {
		final Long[] longs = new Long[longPrimitives.length];

		for (int i = 0; i < longPrimitives.length; i++) {
			longs[i] = longPrimitives[i];
		}
		return longs;
	}

	public static Short[] boxShorts(final short[] shortPrimitives) {
		final Short[] shorts = new Short[shortPrimitives.length];

		for (int i = 0; i < shortPrimitives.length; i++) {
			shorts[i] = shortPrimitives[i];
		}
		return shorts;
	}
}
