package draritor.security.userdetails;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.util.Assert;

/**
 * Variant of <code>DraritorUserDetails</code> that loads authorities based on authenticated Position lazily (only when necessary).
 * 
 */
public class DraritorUserDetailsLazy extends DraritorUserDetails {

    private transient CredentialManager credentialManager;

    private Set<GrantedAuthority> authorities = null;

    /** Indicates whether this user has been authenticated. */
    private boolean authenticated = false;

    private static final long serialVersionUID = 1L;

    public DraritorUserDetailsLazy(Credential credential, Set<GrantedAuthority> authorities, int maxLockedCount,
			CredentialManager credentialManager) {
	super(credential, authorities, maxLockedCount);
	this.credentialManager = credentialManager;
    }

    public DraritorUserDetailsLazy(Credential credential, Set<GrantedAuthority> authorities, int maxLockedCount,
			boolean notExpired, CredentialManager credentialManager) {
	super(credential, authorities, maxLockedCount, notExpired);
	this.credentialManager = credentialManager;
    }

    @Override
    public Collection<GrantedAuthority> getAuthorities() {
	synchronized (this) {
	    if (isAuthenticated() && credentialManager != null && authorities == null) {
		Logger logger = Logger.getLogger(DraritorUserDetailsLazy.class);
		try {
		    Credential cred = this.getCredential();
		    authorities = Collections.unmodifiableSet(sortAuthorities(getAuthorities(logger, cred.getNodeId(), cred
				    .getContextId())));
		} catch (Exception e) {
		    logger.error("Failed to get authorities", e);
		    return super.getAuthorities();
		}
	    }
	}

	return authorities != null ? authorities : super.getAuthorities();
    }

    /**
     * Lazily load authorities when it's really needed.
     * 
     * @param logger the logger to write debug output to
     * @param principalId the ID of the principal
     * @param contextId the ID of the context
     * @return the authorities built from the credential's privileges
     * @throws Exception 
     */
    protected Set<GrantedAuthority> getAuthorities(Logger logger, UUID principalId, UUID contextId) throws Exception {
	if (logger.isDebugEnabled()) {
	    logger.debug("Lazily loading authorities...");
	}
	Set<String> functions = credentialManager.getCredentialPrivileges(principalId, contextId);
	Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
	if (functions != null && !functions.isEmpty()) {
	    for (String function : functions) {
		if (logger.isDebugEnabled()) {
		    logger.debug("Lazily adding authority from function: " + function);
		}
		authorities.add(new GrantedAuthorityImpl(function));
	    }
	    return authorities;
	}
	return authorities;
    }

    /**
     * Sorts the given authorities by their authority string.
     * 
     * @param authorities
     * @return
     */
    private static SortedSet<GrantedAuthority> sortAuthorities(Collection<? extends GrantedAuthority> authorities) {
	Assert.notNull(authorities, "Cannot pass a null GrantedAuthority collection");
	// Ensure array iteration order is predictable
	SortedSet<GrantedAuthority> sortedAuthorities = new TreeSet<GrantedAuthority>(new AuthorityComparator());

	for (GrantedAuthority grantedAuthority : authorities) {
	    Assert.notNull(grantedAuthority, "GrantedAuthority list cannot contain any null elements");
	    sortedAuthorities.add(grantedAuthority);
	}

	return sortedAuthorities;
    }

    /**
     * Orders authorities by their authority string.
     * 
     */
    private static class AuthorityComparator implements Comparator<GrantedAuthority>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(GrantedAuthority g1, GrantedAuthority g2) {
	    // Authorities without an authority string are sorted after the others.
	    if (g2.getAuthority() == null) {
		return -1;
	    }

	    if (g1.getAuthority() == null) {
		return 1;
	    }

	    return g1.getAuthority().compareTo(g2.getAuthority());
	}
    }

    /**
     * @return the authenticated
     */
    public boolean isAuthenticated() {
	return authenticated;
    }

    /**
     * @param authenticated the authenticated to set
     */
    public void setAuthenticated(boolean authenticated) {
	this.authenticated = authenticated;
    }

}
