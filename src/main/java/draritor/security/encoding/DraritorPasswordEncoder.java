/*
 * Hashes passwords with SHA-512 over the UTF-8 password bytes followed by a byte array salt, and
 * stores the last eight salt bytes after the hash so they can be read back. isPasswordValid
 * recovers those eight bytes from the stored value, joins them to the fixed salt part it is given,
 * and encodes the raw password again to compare.
 */
package draritor.security.encoding;

import draritor.security.util.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.codec.Base64;
import org.springframework.security.core.token.Sha512DigestUtils;

public class DraritorPasswordEncoder implements PasswordEncoder {
	private static final int RANDOM_SALT_LENGTH = 8;

	public String encodePassword(String rawPass, Object salt) throws DataAccessException {

		// convert UTF-8 Clear text to byte array.
		byte[] rawPassBytes;
		try {
			rawPassBytes = rawPass.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UTF-8 encoding not supported.");
		}

		// extract the salt and its random part (the last eight bytes)
		byte[] theSalt = (byte[]) salt;
		byte[] randomSaltPart = new byte[RANDOM_SALT_LENGTH];
		// The salt must be a byte[] of at least eight bytes, or the cast or the copy throws. Its
		// last eight bytes are the random part.
		System.arraycopy(salt, theSalt.length - RANDOM_SALT_LENGTH, randomSaltPart, 0, RANDOM_SALT_LENGTH);

		// append the salt to the password
		byte[] forHash = ArrayUtils.concat(rawPassBytes, theSalt);

		byte[] hashedPassword = Sha512DigestUtils.sha(forHash);

		// we append the random part of the salt to the hash for storage
		byte[] encoded = ArrayUtils.concat(hashedPassword, randomSaltPart);

		// convert back to string.
		String encodedPassword = new String(Base64.encode(encoded));

		return encodedPassword;
	}

	@Override
	public boolean isPasswordValid(String encPass, String rawPass, Object salt) throws DataAccessException {

		if (encPass != null && !encPass.isEmpty()) {
			// decode the Base64 encoded password.
			byte[] decodedEncPass = null;
			try {
				decodedEncPass = Base64.decode(encPass.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException("UTF-8 encoding not supported.");
			}

			// Here salt is only the fixed part. The full salt is rebuilt as the fixed bytes
			// followed by the stored random bytes, which is the order encodePassword expects.
			byte[] saltRandom = getSaltFromEncodedPassword(decodedEncPass);

			byte[] staticSalt = (byte[]) salt;
			byte[] theSalt = ArrayUtils.concat(staticSalt, saltRandom);

			String rawPassEncoded = encodePassword(rawPass, theSalt);

			try {
				// MessageDigest.isEqual compares the whole arrays without stopping at the first
				// differing byte.
				return MessageDigest.isEqual(encPass.getBytes("UTF-8"), rawPassEncoded.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException("UTF-8 encoding not supported.");
			}

		} else {
			return false;
		}

	}

	private byte[] getSaltFromEncodedPassword(byte[] decodedEncPassword) {

		byte[] saltRandom = new byte[RANDOM_SALT_LENGTH];
		System.arraycopy(decodedEncPassword, decodedEncPassword.length - RANDOM_SALT_LENGTH, saltRandom, 0, RANDOM_SALT_LENGTH);

		return saltRandom;

	}
}
