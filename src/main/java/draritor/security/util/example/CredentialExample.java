/*
 * A fixed sample Credential. Only the node ID, domain, name and password are stored and settable.
 * Every other getter returns a constant: zero for the counts and the flag, null for the failure,
 * expiry, change and context values, a fixed email, and the same start and end times for every
 * weekday. getOriginal returns the object itself.
 */
package draritor.security.util.example;

import draritor.security.userdetails.Credential;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/** 
 * Example Credential interface implementation
 */
public class CredentialExample implements Credential {    
    private static final long serialVersionUID = 1L;

    private UUID uuid;
    
    private String credentialDomain;
    private String credentialName;
    private String credentialPassword;
    
    public CredentialExample() {
    }
    
    /**
     * Sets the node ID only. Domain, name and password stay null until set, as
     * CredentialManagerExample does in its domain-and-username lookup.
     */
    public CredentialExample(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public int getLockoutCount() {
        return 0;
    }

    @Override
    public Date getLastAuthFailure() {
        return null;
    }

    @Override
    public Date getPasswordExpiry() {
        return null;
    }

    @Override
    public Date getLastPasswordChange() {
        return null;
    }

    /**
     * One formatter is shared by all instances. SimpleDateFormat is not thread-safe, so parseTime
     * locks on it while parsing. Being static, it is initialized before the instance fields below
     * that call parseTime.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss");
    /**
     * Each instance parses its own pair once at construction, and all seven days return these same
     * two Date objects, so mutating one changes every day's value.
     */
    private final Date startTime = parseTime("01:00:00"); 
    private final Date endTime = parseTime("23:59:59");
    
    @Override
    public Date getAccessTimeMonStart() {
        return startTime;
    }

    @Override
    public Date getAccessTimeMonEnd() {
        return endTime;
    }

    @Override
    public Date getAccessTimeTueStart() {
        return startTime;
    }

    @Override
    public Date getAccessTimeTueEnd() {
        return endTime;
    }

    @Override
    public Date getAccessTimeWedStart() {
        return startTime;
    }

    @Override
    public Date getAccessTimeWedEnd() {
        return endTime;
    }

    @Override
    public Date getAccessTimeThuStart() {
        return startTime;
    }

    @Override
    public Date getAccessTimeThuEnd() {
        return endTime;
    }

    @Override
    public Date getAccessTimeFriStart() {
        return startTime;
    }

    @Override
    public Date getAccessTimeFriEnd() {
        return endTime;
    }

    @Override
    public Date getAccessTimeSatStart() {
        return startTime;
    }

    @Override
    public Date getAccessTimeSatEnd() {
        return endTime;
    }

    @Override
    public Date getAccessTimeSunStart() {
        return startTime;
    }

    @Override
    public Date getAccessTimeSunEnd() {
        return endTime;
    }

    @Override
    public UUID getNodeId() {
        return uuid;
    }

    @Override
    public UUID getContextId() {
        return null;
    }

    @Override
    public void setNodeId(UUID nodeId) {
        this.uuid = nodeId;
    }
    
    @Override
    public String getCredentialDomain() {
        return credentialDomain;
    }

    @Override
    public void setCredentialDomain(String credentialDomain) {
        this.credentialDomain = credentialDomain;
    }

    @Override
    public String getCredentialName() {
        return credentialName;
    }

    @Override
    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    @Override
    public String getCredentialPassword() {
        return credentialPassword;
    }

    @Override
    public void setCredentialPassword(String credentialPassword) {
        this.credentialPassword = credentialPassword;
    }

    /**
     * Parse failures are swallowed and give null, so a bad time string would make the access-time
     * getters return null instead of failing construction.
     */
    private Date parseTime(String timeStr) {
        try {
            synchronized (SDF) {
                return SDF.parse(timeStr);
            }
        } catch (Exception ignore) {
        }
        
        return null;
    }
    
    @Override
    public String getEmail() {
        return "User's@user.example";
    }

    @Override
    public short getExpiredFlag() {
        return 0;
    }

    @Override
    public Object getOriginal() {
        return this;
    }
}
