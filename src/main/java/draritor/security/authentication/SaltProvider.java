package draritor.security.authentication;

import draritor.security.util.ArrayUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Description: Salt provider that builds a salt from the passed seed followed by 8 random bytes.
 */

public final class SaltProvider {

    /** The random generator for the salt bytes */
    private static final Random random = new SecureRandom();

    /** Disallow construction. */
    private SaltProvider() {
    }

    /**
     * Gets the new salt.
     *
     * @param staticSalt - the system-wide words used as the seed for the salt
     * @return the salt
     */
    public static byte[] getNewSalt(final byte[] staticSalt) {

        /* get expanded salt using static salt as root */

        byte[] random8Bytes = new byte[8];
        // Each call draws 8 fresh bytes from one shared SecureRandom.
        random.nextBytes(random8Bytes);

        // The static part comes first. For example, a 16-byte seed gives a 24-byte salt.
        byte[] salt = ArrayUtils.concat(staticSalt, random8Bytes);

        /*return with the salt*/
        return salt;
    }
}
