package com.selmevex.mygod.common.codec;

import org.apache.commons.codec.EncoderException;

/**
 * Converts an input string into an output string. This interface provides a
 * pair with {@link StringDecoder}.
 *
 */
public interface StringEncoder extends Encoder {

	/**
	 * Encodes a String.
	 *
	 * @param source
	 *            the source string.
	 * @return the encoded String
	 * @throws EncoderException
	 *             if a problem occurs encoding the source.
	 */
	String encode(String source) throws EncoderException;
}
