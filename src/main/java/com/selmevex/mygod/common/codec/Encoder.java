package com.selmevex.mygod.common.codec;

import org.apache.commons.codec.EncoderException;

/**
 * Provides the highest level of abstraction for Encoders.
 * <p>
 * This is the sister interface of {@link Decoder}.
 * <p>
 * The {@link #encode} method allows a user to pass a generic Object to any
 * Encoder implementation in the codec package.
 * <p>
 * One of the two interfaces at the center of the codec package.
 *
 */
public interface Encoder {

	/**
	 * Encodes an "Object" and returns the encoded content as an Object. The
	 * Objects here may just be <code>byte[]</code>s or <code>String</code>s
	 * depending on the requirements of the implementation.
	 *
	 * @param source
	 *            An object to encode
	 * @return An "encoded" Object
	 * @throws EncoderException
	 *             an encoder exception is thrown if the encoder experiences a
	 *             failure condition during the encoding process.
	 */
	Object encode(Object source) throws EncoderException;
}
