package com.selmevex.mygod.common.codec;

import org.apache.commons.codec.EncoderException;

/**
 * Encodes binary byte array (i.e., <code>byte[]</code>).
 */
public interface BinaryEncoder extends Encoder {

	/**
	 * Encodes a byte array and returns the results as a byte array.
	 *
	 * @param source
	 *            a byte array contains binary data to encode.
	 * @return a byte[] containing the encoded data
	 * @throws EncoderException
	 *             thrown if the Encoder encounters a failure condition during the
	 *             encode.
	 */
	byte[] encode(byte[] source) throws EncoderException;
}
