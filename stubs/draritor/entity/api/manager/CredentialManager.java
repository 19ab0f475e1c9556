/*
 * Stand-in for the entity API's credential manager, which is outside code that cannot be had here.
 * It keeps its credentials in memory, filled through setCredentials, and has only the members that
 * this library calls through its own CredentialManager interface.
 */
package draritor.entity.api.manager;

import draritor.entity.api.Credential;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CredentialManager {

    private List<Credential> credentials = new ArrayList<Credential>();

    public void setCredentials(List<Credential> credentials) {
        this.credentials = credentials;
    }

    public Credential getCredential(UUID nodeId) throws Exception {
        for (Credential credential : credentials) {
            if (nodeId.equals(credential.getNodeId())) {
                return credential;
            }
        }
        throw new Exception("No credential with node ID " + nodeId);
    }

    public Credential getCredential(String domain, String userName) throws Exception {
        for (Credential credential : credentials) {
            if (userName.equals(credential.getCredentialName()) && domain.equals(credential.getCredentialDomain())) {
                return credential;
            }
        }
        throw new Exception("No credential " + domain + "\\" + userName);
    }

    public Set<String> getCredentialPrivileges(UUID principalId, UUID contextId) throws Exception {
        return getCredential(principalId).getPrivileges();
    }

    /**
     * @return the new lockout count
     */
    public int incrementLockoutCount(UUID principalId) throws Exception {
        Credential credential = getCredential(principalId);
        credential.setLockoutCount(credential.getLockoutCount() + 1);
        return credential.getLockoutCount();
    }

    /**
     * @return the new lockout count
     */
    public int resetLockoutCount(UUID principalId) throws Exception {
        getCredential(principalId).setLockoutCount(0);
        return 0;
    }

    public int resetLockoutCount(String domain, String username) throws Exception {
        return resetLockoutCount(getCredential(domain, username).getNodeId());
    }

    /**
     * @return the number of credentials updated
     */
    public int updateLastAuthenticationFailure(UUID userId) throws Exception {
        getCredential(userId).setLastAuthFailure(new Date());
        return 1;
    }

    public int getLockoutCount(UUID userId) throws Exception {
        return getCredential(userId).getLockoutCount();
    }
}
