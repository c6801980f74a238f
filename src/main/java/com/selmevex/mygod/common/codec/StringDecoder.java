package com.selmevex.mygod.common.codec;

import org.apache.commons.codec.DecoderException;

/**
 * Converts an input string into an output string. This interface provides a
 * pair with {@link StringEncoder}.
 *
 */
public interface StringDecoder extends Decoder {

	/**
	 * Decodes a String.
	 *
	 * @param source
	 *            the source string
	 * @return A decoded String
	 * @throws DecoderException
	 *             if a problem occurs decoding the source.
	 */
	String decode(String source) throws DecoderException;
}
