/*
 * Loads a user for Spring Security from a login name that may carry a domain before a backslash.
 * It fetches the Credential through a credential manager and wraps a PlainCredential built from it
 * in DraritorUserDetails. Authorities come either at once from the manager's privilege names or,
 * when lazyAuthFetch is set, later through DraritorUserDetailsLazy, which starts with a one-entry
 * placeholder set. The configured manager object is turned into a CredentialManager on first use
 * and cached, and lockout and failure calls pass straight to it. afterPropertiesSet requires
 * defaultDomain and credentialManager.
 */
package draritor.security.userdetails;

import draritor.security.util.PlainCredential;
import draritor.security.util.SimpleRecursiveProxyFactoryBean;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.util.Assert;

public class DraritorUserDetailsService implements UserDetailsService, InitializingBean {

    private static final Logger logger = Logger.getLogger(DraritorUserDetailsService.class);

    /**
     * The maximum number of failed login attempts before a user account will be locked-out.
     */
    private int maxLockoutCount = 3;

    /**
     * The default domain of a username.
     */
    private String defaultDomain;

    /**
     * Flag indicating whether to have granted authorities loaded lazily (only when necessary).
     */
    private boolean lazyAuthFetch = false;

    /**
     * Placeholder authority given to lazily loaded users before their real authorities are
     * fetched.
     */
    public static final GrantedAuthority EMPTY_AUTHORITY = new GrantedAuthorityImpl("__CORE_EMPTY_AUTH");
    private final Set<GrantedAuthority> emptyAuthoritySet;

    /**
     * If presented, tries to use internal Credential Manager service to extract a
     * credential by username.
     */
    private Object credentialManager;
    
    /**
     * The public or private credential manager service.
     */
    private CredentialManager internalCredentialManager;
    
    /**
     * Constructor.
     */
    public DraritorUserDetailsService() {
	// Built once per service and made unmodifiable, so the shared placeholder set cannot be
	// changed.
	HashSet<GrantedAuthority> hs = new HashSet<GrantedAuthority>();
	hs.add(EMPTY_AUTHORITY);
	emptyAuthoritySet = Collections.unmodifiableSet(hs);
    }

    /**
     * A null credential ends as UsernameNotFoundException naming only the user part. So does any
     * exception from the lookup or from building the details, which is logged first.
     */
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {
	String[] domainUsername = demergeDomainFromUsername(username);

	DraritorUserDetails user = null;
	try {
	    Credential credential =
			    getInternalCredentialManager().getCredential(domainUsername[0], domainUsername[1]);
	    if (credential != null) {
		user = getUserDetails(credential);
	    }
	} catch (Exception e) {
	    logger.error("Error while acquiring user details.", e);
	}

	if (user == null) {
	    throw new UsernameNotFoundException("Username not found: " + domainUsername[1]);
	}
	return user;
    }

    /**
     * Works like the one-argument form, but the expiry decision comes from the caller instead of
     * the credential's password expiry.
     */
    public UserDetails loadUserByUsername(String username, boolean notExpired) throws UsernameNotFoundException,
                                                                  DataAccessException {
        String[] domainUsername = demergeDomainFromUsername(username);

        DraritorUserDetails user = null;
        try {
            Credential credential =
                            getInternalCredentialManager().getCredential(domainUsername[0], domainUsername[1]);
            user = getUserDetails(credential, notExpired);
        } catch (Exception e) {
            logger.error("Error while acquiring user details.", e);
        }

        if (user == null) {
            throw new UsernameNotFoundException("Username not found: " + domainUsername[1]);
        }
        return user;
    }

    /**
     * Passes straight to the manager and ignores the int count it returns. resetLockoutCount and
     * updateLastAuthenticationFailure below do the same.
     */
    public void incrementLockoutCount(UUID nodeId) throws Exception {
	getInternalCredentialManager().incrementLockoutCount(nodeId);
    }

    /**
     * @param nodeId
     * @return the lockout count of the credential
     */
    public int getLockoutCount(UUID nodeId) throws Exception {
	return getInternalCredentialManager().getLockoutCount(nodeId);
    }

    /**
     * Gets the credentials without granted authorities.
     * 
     * @param username
     * @return the credential
     */
    public Credential getCredentialOnly(String username) {
	String[] domainUsername = demergeDomainFromUsername(username);

	try {
	    return getCredentialOnly(domainUsername[0], domainUsername[1]);
	} catch (Exception e) {
	    throw new UsernameNotFoundException("Username not found: " + domainUsername[1], e);
	}
    }

    /**
     * Gets the credentials without granted authorities.
     * 
     * @param domain
     * @param username
     * @return the credential
     * @throws Exception 
     */
    private Credential getCredentialOnly(String domain, String username) throws Exception {
	return getInternalCredentialManager().getCredential(domain, username);
    }

    public void resetLockoutCount(UUID nodeId) throws Exception {
	getInternalCredentialManager().resetLockoutCount(nodeId);
    }

    /**
     * Demerges a username into domain and username.
     * 
     * @param usernameWithDomain
     * @return
     */
    private String[] demergeDomainFromUsername(String usernameWithDomain) {
	int lastIndexOfBackSlash = usernameWithDomain.lastIndexOf("\\");

	String[] domainUsername = new String[2];

	if (lastIndexOfBackSlash <= 0) {
	    domainUsername[0] = defaultDomain;
	    domainUsername[1] = usernameWithDomain; // look for username in default domain.
	} else {
	    domainUsername[0] = usernameWithDomain.substring(0, lastIndexOfBackSlash); // get
                                                                                   // domain.
	    domainUsername[1] = usernameWithDomain.substring(lastIndexOfBackSlash + 1); // get
                                                                                   // username.
	}

	return domainUsername;
    }

    protected DraritorUserDetails getUserDetails(Credential sourceCredential) throws Exception {
	
	// The details wrap a PlainCredential built from the manager's credential, not the credential
	// itself.
	Credential credential = new PlainCredential(sourceCredential);
	DraritorUserDetails userDetails = null;
	// Lazy mode defers the privilege query by passing the placeholder set and the manager. Eager
	// mode queries privileges now for the credential's node and context.
	if (isLazyAuthFetch()) {
	    userDetails = new DraritorUserDetailsLazy(credential, emptyAuthoritySet, getMaxLockoutCount(),
			    getInternalCredentialManager());
	} else {
	    Set<GrantedAuthority> authorities = getAuthorities(credential.getNodeId(), credential.getContextId());
	    userDetails = new DraritorUserDetails(credential, authorities, getMaxLockoutCount());
	}
	return userDetails;
    }

    /**
     * Returns null rather than throwing when no credential exists for the domain and user name.
     */
    protected DraritorUserDetails getUserDetails(String domain, String username) throws Exception {
	Credential credential = getCredentialOnly(domain, username);
	if (credential == null) {
	    return null;
	}
	DraritorUserDetails userDetails = getUserDetails(credential);
	return userDetails;
    }
    
    /**
     * Makes the same choice between lazy and eager as above, with notExpired passed through
     * instead of derived from the password expiry.
     */
    private DraritorUserDetails getUserDetails(Credential sourceCredential, boolean notExpired) throws Exception {
        Credential credential = new PlainCredential(sourceCredential);
        DraritorUserDetails userDetails = null;
        if (isLazyAuthFetch()) {
            userDetails = new DraritorUserDetailsLazy(credential, emptyAuthoritySet, getMaxLockoutCount(),
                            notExpired, getInternalCredentialManager());
        } else {
            Set<GrantedAuthority> authorities = getAuthorities(credential.getNodeId(), credential.getContextId());
            userDetails = new DraritorUserDetails(credential, authorities, getMaxLockoutCount(), notExpired);
        }
        return userDetails;
    }

    protected Set<GrantedAuthority> getAuthorities(Credential credential) throws Exception {
	return getAuthorities(credential.getNodeId(), credential.getContextId());
    }

    /**
     * Each privilege name becomes one authority, and a null or empty result from the manager gives
     * an empty set, never null.
     */
    protected Set<GrantedAuthority> getAuthorities(UUID principalId, UUID contextId) throws Exception {
	Set<String> functions = getInternalCredentialManager().getCredentialPrivileges(principalId, contextId);
	Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
	if (functions != null && !functions.isEmpty()) {
	    for (String function : functions) {
		authorities.add(new GrantedAuthorityImpl(function));
	    }
	    return authorities;
	}
	return authorities;
    }

    /**
     * Spring calls this after injecting properties, so a missing defaultDomain or
     * credentialManager fails at startup rather than at the first login.
     */
    public void afterPropertiesSet() throws Exception {
	Assert.notNull(defaultDomain, "defaultDomain must not be null.");
	Assert.notNull(this.credentialManager, "credentialManager must not be null");
    }

    /**
     * SET the default domain.
     */
    public void setDefaultDomain(String defaultDomain) {
	this.defaultDomain = defaultDomain;
    }

    /**
     * GET the default domain.
     */
    public String getDefaultDomain() {
	return defaultDomain;
    }

    /**
     * @param maxLockoutCount the maxLockoutCount to set
     */
    public void setMaxLockoutCount(int maxLockoutCount) {
	this.maxLockoutCount = maxLockoutCount;
    }

    /**
     * @return the maxLockoutCount
     */
    public int getMaxLockoutCount() {
	return maxLockoutCount;
    }

    /**
     * Any object is accepted and is adapted to CredentialManager only on first use. A later call
     * does not replace a manager that has already been adapted.
     */
    public void setCredentialManager(Object credentialManager) {
	this.credentialManager = credentialManager;
    }

    public Object getCredentialManager() {
	return credentialManager;
    }

    public void updateLastAuthenticationFailure(UUID userId) throws Exception {
	getInternalCredentialManager().updateLastAuthenticationFailure(userId);
    }

    /**
     * Read on every load, so changing it affects only users loaded afterwards.
     */
    public boolean isLazyAuthFetch() {
	return lazyAuthFetch;
    }

    public void setLazyAuthFetch(boolean lazyAuthFetch) {
	this.lazyAuthFetch = lazyAuthFetch;
    }

    /**
     * Resolves the manager once under this object's lock and caches it. A CredentialManager is
     * used as is, and anything else is wrapped in a proxy aimed at the named target class. A
     * failure to build the proxy surfaces as a RuntimeException.
     */
    protected CredentialManager getInternalCredentialManager() {
	synchronized (this) {
	    if (this.internalCredentialManager == null) {
		if (credentialManager instanceof CredentialManager) {
		    internalCredentialManager = (CredentialManager) credentialManager;
		} else {
		    // wrap the configured service in a proxy exposing this package's CredentialManager
		    SimpleRecursiveProxyFactoryBean srpfb = new SimpleRecursiveProxyFactoryBean();
		    srpfb.setProxyInterfaces(new String[] { CredentialManager.class.getName() });
		    srpfb.setTarget(credentialManager);
		    srpfb.setTargetClass("draritor.entity.api.manager.CredentialManager");
		    try {
            internalCredentialManager = (CredentialManager) srpfb.getObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
		}
	    }
	    return internalCredentialManager;
	}
    }

}
