/*
 * Declares the credential store operations the security code calls. These are lookup of a
 * Credential by node id or by domain and user name, its privilege names for a context, and
 * reading, raising or resetting its failed-login count and last failure time.
 */
package draritor.security.userdetails;

import java.util.Set;
import java.util.UUID;

public interface CredentialManager {

    Credential getCredential( UUID nodeId ) throws Exception;

    Credential getCredential( String domain, String userName ) throws Exception;

    Set<String> getCredentialPrivileges( UUID principalId, UUID contextId ) throws Exception;

    int incrementLockoutCount( UUID principalId ) throws Exception;

    int resetLockoutCount( UUID principalId ) throws Exception;

    int resetLockoutCount( String domain, String username ) throws Exception ;

    int updateLastAuthenticationFailure( UUID userId ) throws Exception;

    int getLockoutCount( UUID userId ) throws Exception;

    /**
     * @return A non-plain copy of the original object for service-oriented use.
     */
    Object getOriginal();
}
