package draritor.security.userdetails;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public interface Credential extends Serializable {

    /**
     * @return Access time for Monday e.g. 00:00
     */
    Date getAccessTimeMonStart();

    /**
     * @return Access time for Monday e.g. 23:59:59
     */
    Date getAccessTimeMonEnd();

    /**
     * @return Access time for Tuesday e.g. 00:00
     */
    Date getAccessTimeTueStart();

    /**
     * @return Access time for Tuesday e.g. 23:59:59
     */
    Date getAccessTimeTueEnd();

    /**
     * @return Access time for Wednesday e.g. 00:00
     */
    Date getAccessTimeWedStart();

    /**
     * @return Access time for Wednesday e.g. 23:59:59
     */
    Date getAccessTimeWedEnd();

    /**
     * @return Access time for Thursday e.g. 00:00
     */
    Date getAccessTimeThuStart();

    /**
     * @return Access time for Thursday e.g. 23:59:59
     */
    Date getAccessTimeThuEnd();

    /**
     * @return Access time for Friday e.g. 00:00
     */
    Date getAccessTimeFriStart();

    /**
     * @return Access time for Friday e.g. 23:59:59
     */
    Date getAccessTimeFriEnd();

    /**
     * @return Access time for Saturday e.g. 00:00
     */
    Date getAccessTimeSatStart();

    /**
     * @return Access time for Saturday e.g. 23:59:59
     */
    Date getAccessTimeSatEnd();

    /**
     * @return Access time for Sunday e.g. 00:00
     */
    Date getAccessTimeSunStart();

    /**
     * @return Access time for Sunday e.g. 23:59:59
     */
    Date getAccessTimeSunEnd();

    /**
     * @return Credential's node id
     */
    UUID getNodeId();

    /**
     * @param nodeId Credential's node id
     */
    void setNodeId(UUID nodeId);

    /**
     * @return Credential's domain
     */
    String getCredentialDomain();

    /**
     * @param domain Credential's domain
     */
    void setCredentialDomain(String domain);

    /**
     * @return Credential's user name
     */
    String getCredentialName();

    /**
     * @param name Credential's user name
     */
    void setCredentialName(String name);

    /**
     * @return Credential's password
     */
    String getCredentialPassword();

    /**
     * @param password Credential's password
     */
    void setCredentialPassword(String password);

    /**
     * @return Credential's lockout count
     */
    int getLockoutCount();

    /**
     * @return Credential's last authentication failure time
     */
    Date getLastAuthFailure();

    /**
     * @return Credential's email
     */
    String getEmail();

    /**
     * @return Credential's expired flag
     */
    short getExpiredFlag();

    /**
     * @return Credential's password expiry
     */
    Date getPasswordExpiry();

    /**
     * @return Credential's last password change
     */
    Date getLastPasswordChange();

    /**
     * @return Credential's contextId
     */
    UUID getContextId();

    /**
     * @return A non-plain copy of the original object for service-oriented use.
     */
    Object getOriginal();
}
