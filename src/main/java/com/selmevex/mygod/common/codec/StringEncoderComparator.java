package com.selmevex.mygod.common.codec;

import org.apache.commons.codec.EncoderException;

import java.util.Comparator;

/**
 * A comparator that compares two objects by the results of a
 * {@link StringEncoder}. If encoding fails, the objects compare as equal.
 * <p>
 * Note: the {@code compare} implementation throws
 * {@code NullPointerException} when no StringEncoder was given.
 *
 */
public class StringEncoderComparator implements Comparator {

	private final StringEncoder stringEncoder;

	/**
	 * Constructs a new instance without a StringEncoder.
	 */
	public StringEncoderComparator() {
		this.stringEncoder = null;
	}

	/**
	 * Constructs a new instance that uses the given StringEncoder.
	 *
	 * @param stringEncoder
	 */
	public StringEncoderComparator(final StringEncoder stringEncoder) {
		this.stringEncoder = stringEncoder;
	}

	/**
	 * Compares two objects by their encoded forms.
	 *
	 * @param o1
	 *            first object to pass to the StringEncoder
	 * @param o2
	 *            second object to pass to the StringEncoder
	 * @return int The comparison.
	 */
	@Override
	public int compare(final Object o1, final Object o2) {
		// Left at 0 when either encode throws, so the pair compares equal and a sort carries on.
		int compareCode = 0;
		try {
			// A result that is not Comparable raises a ClassCastException, which is not caught
			// here.
			final Comparable s1 = (Comparable) this.stringEncoder.encode(o1);
			final Comparable s2 = (Comparable) this.stringEncoder.encode(o2);
			compareCode = s1.compareTo(s2);
		} catch (final EncoderException ee) {
		}
		return compareCode;
	}
}
