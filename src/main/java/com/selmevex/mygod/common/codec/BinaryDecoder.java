package com.selmevex.mygod.common.codec;

import org.apache.commons.codec.DecoderException;

/**
 * Decodes binary byte array (i.e., <code>byte[]</code>).
 */
public interface BinaryDecoder extends Decoder {

	/**
	 * Decodes a byte array and returns the results as a byte array.
	 *
	 * @param source
	 *            A byte array which has been encoded with the appropriate
	 *            encoder
	 * @return a byte array that contains decoded content
	 * @throws DecoderException
	 *             A decoder exception is thrown if a Decoder encounters a failure
	 *             condition during a decode.
	 */
	byte[] decode(byte[] source) throws DecoderException;
}
