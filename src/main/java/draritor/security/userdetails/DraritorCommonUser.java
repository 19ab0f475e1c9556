package draritor.security.userdetails;

import java.util.UUID;

public interface DraritorCommonUser {

	/**
	 * @return The ID of the user.
	 */
	UUID getUserId();

	/**
	 * @return The ID of the context that this user can access.
	 */
	UUID getContextId();

	/**
	 * @return The ID that represents the session.
	 */
	UUID getSessionId();

	/**
	 * @return The username.
	 */
	String getUsername();

	/**
	 * @return The encoded password.
	 */
	String getPassword();

        Credential getCredential();
	
}
