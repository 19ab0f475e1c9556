/*
 * Stand-in for the entity API's credential entity, which is outside code that cannot be had here.
 * It holds only the properties that this library reads through its Credential interface, plus the
 * privileges that the stand-in CredentialManager hands out for it.
 */
package draritor.entity.api;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class Credential {
    private UUID nodeId;
    private String credentialDomain;
    private String credentialName;
    private String credentialPassword;
    private int lockoutCount;
    private Date lastAuthFailure;
    private Date passwordExpiry;
    private Set<String> privileges;
    private Date accessTimeMonStart;
    private Date accessTimeMonEnd;
    private Date accessTimeTueStart;
    private Date accessTimeTueEnd;
    private Date accessTimeWedStart;
    private Date accessTimeWedEnd;
    private Date accessTimeThuStart;
    private Date accessTimeThuEnd;
    private Date accessTimeFriStart;
    private Date accessTimeFriEnd;
    private Date accessTimeSatStart;
    private Date accessTimeSatEnd;
    private Date accessTimeSunStart;
    private Date accessTimeSunEnd;

    /**
     * The stand-in holds no contexts.
     */
    public UUID getContextId() {
        return null;
    }

    public UUID getNodeId() {
        return nodeId;
    }

    public void setNodeId(UUID nodeId) {
        this.nodeId = nodeId;
    }

    public String getCredentialDomain() {
        return credentialDomain;
    }

    public void setCredentialDomain(String credentialDomain) {
        this.credentialDomain = credentialDomain;
    }

    public String getCredentialName() {
        return credentialName;
    }

    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    public String getCredentialPassword() {
        return credentialPassword;
    }

    public void setCredentialPassword(String credentialPassword) {
        this.credentialPassword = credentialPassword;
    }

    public int getLockoutCount() {
        return lockoutCount;
    }

    public void setLockoutCount(int lockoutCount) {
        this.lockoutCount = lockoutCount;
    }

    public Date getLastAuthFailure() {
        return lastAuthFailure;
    }

    public void setLastAuthFailure(Date lastAuthFailure) {
        this.lastAuthFailure = lastAuthFailure;
    }

    public Date getPasswordExpiry() {
        return passwordExpiry;
    }

    public void setPasswordExpiry(Date passwordExpiry) {
        this.passwordExpiry = passwordExpiry;
    }

    public Set<String> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(Set<String> privileges) {
        this.privileges = privileges;
    }

    public Date getAccessTimeMonStart() {
        return accessTimeMonStart;
    }

    public void setAccessTimeMonStart(Date accessTimeMonStart) {
        this.accessTimeMonStart = accessTimeMonStart;
    }

    public Date getAccessTimeMonEnd() {
        return accessTimeMonEnd;
    }

    public void setAccessTimeMonEnd(Date accessTimeMonEnd) {
        this.accessTimeMonEnd = accessTimeMonEnd;
    }

    public Date getAccessTimeTueStart() {
        return accessTimeTueStart;
    }

    public void setAccessTimeTueStart(Date accessTimeTueStart) {
        this.accessTimeTueStart = accessTimeTueStart;
    }

    public Date getAccessTimeTueEnd() {
        return accessTimeTueEnd;
    }

    public void setAccessTimeTueEnd(Date accessTimeTueEnd) {
        this.accessTimeTueEnd = accessTimeTueEnd;
    }

    public Date getAccessTimeWedStart() {
        return accessTimeWedStart;
    }

    public void setAccessTimeWedStart(Date accessTimeWedStart) {
        this.accessTimeWedStart = accessTimeWedStart;
    }

    public Date getAccessTimeWedEnd() {
        return accessTimeWedEnd;
    }

    public void setAccessTimeWedEnd(Date accessTimeWedEnd) {
        this.accessTimeWedEnd = accessTimeWedEnd;
    }

    public Date getAccessTimeThuStart() {
        return accessTimeThuStart;
    }

    public void setAccessTimeThuStart(Date accessTimeThuStart) {
        this.accessTimeThuStart = accessTimeThuStart;
    }

    public Date getAccessTimeThuEnd() {
        return accessTimeThuEnd;
    }

    public void setAccessTimeThuEnd(Date accessTimeThuEnd) {
        this.accessTimeThuEnd = accessTimeThuEnd;
    }

    public Date getAccessTimeFriStart() {
        return accessTimeFriStart;
    }

    public void setAccessTimeFriStart(Date accessTimeFriStart) {
        this.accessTimeFriStart = accessTimeFriStart;
    }

    public Date getAccessTimeFriEnd() {
        return accessTimeFriEnd;
    }

    public void setAccessTimeFriEnd(Date accessTimeFriEnd) {
        this.accessTimeFriEnd = accessTimeFriEnd;
    }

    public Date getAccessTimeSatStart() {
        return accessTimeSatStart;
    }

    public void setAccessTimeSatStart(Date accessTimeSatStart) {
        this.accessTimeSatStart = accessTimeSatStart;
    }

    public Date getAccessTimeSatEnd() {
        return accessTimeSatEnd;
    }

    public void setAccessTimeSatEnd(Date accessTimeSatEnd) {
        this.accessTimeSatEnd = accessTimeSatEnd;
    }

    public Date getAccessTimeSunStart() {
        return accessTimeSunStart;
    }

    public void setAccessTimeSunStart(Date accessTimeSunStart) {
        this.accessTimeSunStart = accessTimeSunStart;
    }

    public Date getAccessTimeSunEnd() {
        return accessTimeSunEnd;
    }

    public void setAccessTimeSunEnd(Date accessTimeSunEnd) {
        this.accessTimeSunEnd = accessTimeSunEnd;
    }
}
