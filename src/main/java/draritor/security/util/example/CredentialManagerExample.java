/*
 * Answers every call with fixed data. Lookups build new CredentialExample objects, privileges are
 * a constant set, and each lockout or failure update does nothing and returns 0.
 */
package draritor.security.util.example;

import draritor.security.userdetails.Credential;
import draritor.security.userdetails.CredentialManager;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Mock CredentialManager implementation for test
 */

public class CredentialManagerExample implements CredentialManager {

    @Override
    public Credential getCredential(UUID nodeId) throws Exception {
        return new CredentialExample(nodeId);
    }

    /**
     * Each call makes a new random node ID, so two lookups for the same user return different IDs.
     * The domain and name are echoed back, and the password is the same encoded value whatever the
     * username.
     */
    @Override
    public Credential getCredential(String domainName, String username) throws Exception {
        CredentialExample ce = new CredentialExample(UUID.randomUUID());
        ce.setCredentialName(username);
        ce.setCredentialDomain(domainName);
        
        ce.setCredentialPassword("IRatLGBxO5WpGscndKjiT7otAsOJUxOeusWsjnmHmfI4sC4ZhpErj+QqPmhGw5SjbkKHNyIfBdBPgdxUOZdfgqrMO/+5t98l");
        return ce;
    }

    @Override
    public Set<String> getCredentialPrivileges(UUID principalId, UUID contextId) throws Exception {
        // Both IDs are ignored. A new TreeSet is built on each call, so callers get the three
        // names in sorted order and may modify the set freely.
        Set<String> privileges = new TreeSet<String>();
        privileges.add("manager");
        
        privileges.add("privilege-1");
        privileges.add("privilege-2");
        
        return privileges;
    }

    @Override
    public int incrementLockoutCount(UUID nodeId) throws Exception {
        return 0;
    }

    @Override
    public int resetLockoutCount(UUID nodeId) throws Exception {
        return 0;
    }

    @Override
    public int resetLockoutCount(String credDomain, String credName) throws Exception {
        return 0;
    }

    @Override
    public int updateLastAuthenticationFailure(UUID nodeId) throws Exception {
        return 0;
    }

    @Override
    public int getLockoutCount(UUID nodeId) throws Exception {
        return 0;
    }

    @Override
    public Object getOriginal() {
        return this;
    }
}
