/*
 * Adapts a Credential to Spring Security's User, mapping password expiry to the
 * credentials-expired flag and the failed-login count to the locked flag. Each instance gets a
 * fresh random session id. Equality and hashing use only the domain and user name.
 */
package draritor.security.userdetails;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class DraritorUserDetails extends User implements DraritorCommonUser {

    /**
     * The credential entity object for this user.
     */
    private Credential credential;

    /**
     * The ID that represents the session.
     */
    private UUID sessionId;

    private static final long serialVersionUID = 1L;

    public DraritorUserDetails(Credential credential, Set<GrantedAuthority> authorities, int maxLockedCount) {
	// With no expiry date the credentials count as valid, and otherwise they stay valid up to and
	// including the expiry instant.
	this(credential, authorities, maxLockedCount, credential.getPasswordExpiry() == null ? true : credential
			.getPasswordExpiry().compareTo(new Date()) >= 0); // by default,
                                                                                          // check
                                                                                          // expiry.
    }

    public DraritorUserDetails(Credential credential, Set<GrantedAuthority> authorities, int maxLockedCount, boolean notExpired) {
	// Spring's User rejects a null password, hence the empty string. The account is locked once
	// the count reaches the maximum, so a count of 3 with a maximum of 3 gives locked.
	super(credential.getCredentialName(), credential.getCredentialPassword() == null ? "" : credential
			.getCredentialPassword(), true, true, notExpired, credential.getLockoutCount() < maxLockedCount,
			authorities);
	this.credential = credential;
	this.sessionId = UUID.randomUUID();
    }

    @Override
    public UUID getUserId() {
	return this.credential.getNodeId();
    }

    public String getDomain() {
	return credential.getCredentialDomain();
    }

    @Override
    public UUID getContextId() {
	return this.credential.getContextId();
    }

    @Override
    public Credential getCredential() {
	return credential;
    }

    @Override
    public UUID getSessionId() {
	return sessionId;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null) {
	    return false;
	}
	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof DraritorUserDetails)) {
	    return false;
	}

	DraritorUserDetails other = (DraritorUserDetails) obj;
	// Two details objects for the same domain and user name are equal even when their session ids
	// differ.
	if (getDomain().equals(other.getDomain()) && getUsername().equals(other.getUsername())) {
	    return true;
	}
	return false;
    }

    @Override
    public int hashCode() {
	// Built from the same fields as equals, so equal objects share a hash.
	return getDomain().concat(getUsername()).hashCode();
    }
}
