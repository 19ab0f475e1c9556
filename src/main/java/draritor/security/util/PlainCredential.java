/*
 * Holds a detached, serializable copy of a Credential as plain fields. The copying constructor and
 * populateFrom walk every bean property of this class through cglib BeanMaps and fill each one
 * from the source's property of the same name, skipping any that fail. The other members are plain
 * getters and setters, except for the original object. setOriginal splits it across a transient
 * field and a serializable field, so a Serializable original survives serialization while any
 * other original is dropped.
 */
package draritor.security.util;

import draritor.security.userdetails.Credential;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import net.sf.cglib.beans.BeanMap;

public class PlainCredential implements Credential {
    /**
     * A fixed version ID keeps the serialization compatibility check stable across rebuilds that
     * don't change the fields.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Original object when both PlainCredential and the original object are Serializable is kept in {@link #originalSer}, otherwise is kept in {@link #original} as transient.
     */
    private transient Object original;
    
    /**
     * Original object when both PlainCredential and the original object are Serializable is kept in {@link #originalSer}, otherwise is kept in {@link #original} as transient.
     */
    private Serializable originalSer;
    
    /** The node ID */
    private UUID nodeId;
    
    /** The domain of the credential within which it is unique for the username */
    private String credentialDomain;
    
    /**
     * CredentialManagerExample sets this from the username in its domain-and-username lookup, so
     * together with credentialDomain it forms the login key.
     */
    private String credentialName;
    
    /** Password value, possibly in encoded form. */
    private String credentialPassword;
    
    /** System defined password history count. */
    private int noPasswordHistory;

    /** Number of unsuccessful login attempts for account lockout definition. */
    private int lockoutCount;

    /** The most recent time of a log-in failure. */
    private Date lastAuthFailure;
    
    /** The exact date and time the password expires. */
    private Date passwordExpiry;


    /** Date and time of the last password change or not set if the user has never changed the password. */
    private Date lastPasswordChange;

    /** Email address of the Credential. */
    private String email;
    
    /**
     * Stored as a short to match the getter's type, and zero after the no-arg constructor;
     * CredentialExample also reports 0.
     */
    private short expiredFlag;
    
    /** Context ID */
    private UUID contextId;

    /**
     * Each weekday has a start and an end Date, fourteen fields in all. They hold whatever Date
     * the source or setter gives, and nothing here checks that a start comes before its end.
     */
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
     * Leaves every field at its default (null references, zero numbers) until setters or
     * populateFrom fill it.
     */
    public PlainCredential() {
    }

    /**
     * Copies all bean properties through populateFrom; a null source gives the same empty object
     * as the no-arg constructor.
     */
    public PlainCredential(Credential source) {
        populateFrom(source);
    }

    @Override
    public UUID getNodeId() {
        return this.nodeId;
    }

    @Override
    public void setNodeId(UUID nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String getCredentialDomain() {
        return this.credentialDomain;
    }

    @Override
    public void setCredentialDomain(String credentialDomain) {
        this.credentialDomain = credentialDomain;
    }

    @Override
    public String getCredentialName() {
        return this.credentialName;
    }

    @Override
    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    @Override
    public String getCredentialPassword() {
        return this.credentialPassword;
    }

    @Override
    public void setCredentialPassword(String credentialPassword) {
        this.credentialPassword = credentialPassword;
    }

    public int getNoPasswordHistory() {
        return this.noPasswordHistory;
    }

    public void setNoPasswordHistory(int noPasswordHistory) {
        this.noPasswordHistory = noPasswordHistory;
    }

    @Override
    public int getLockoutCount() {
        return this.lockoutCount;
    }

    public void setLockoutCount(int lockoutCount) {
        this.lockoutCount = lockoutCount;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that mutates it changes this object;
     * every Date getter and setter here works the same way.
     */
    @Override
    public java.util.Date getLastAuthFailure() {
        return this.lastAuthFailure;
    }

    public void setLastAuthFailure(java.util.Date lastAuthFailure) {
        this.lastAuthFailure = lastAuthFailure;
    }

    @Override
    public java.util.Date getPasswordExpiry() {
        return this.passwordExpiry;
    }

    public void setPasswordExpiry(java.util.Date passwordExpiry) {
        this.passwordExpiry = passwordExpiry;
    }

    @Override
    public java.util.Date getLastPasswordChange() {
        return this.lastPasswordChange;
    }

    public void setLastPasswordChange(java.util.Date lastPasswordChange) {
        this.lastPasswordChange = lastPasswordChange;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public short getExpiredFlag() {
        return this.expiredFlag;
    }

    public void setExpiredFlag(short expiredFlag) {
        this.expiredFlag = expiredFlag;
    }

    @Override
    public UUID getContextId() {
        return contextId;
    }

    public void setContextId(UUID contextId) {
        this.contextId = contextId;
    }

    @Override
    public java.util.Date getAccessTimeMonStart() {
        return accessTimeMonStart;
    }

    public void setAccessTimeMonStart(java.util.Date accessTimeMonStart) {
        this.accessTimeMonStart = accessTimeMonStart;
    }

    @Override
    public java.util.Date getAccessTimeMonEnd() {
        return accessTimeMonEnd;
    }

    public void setAccessTimeMonEnd(java.util.Date accessTimeMonEnd) {
        this.accessTimeMonEnd = accessTimeMonEnd;
    }

    @Override
    public java.util.Date getAccessTimeTueStart() {
        return accessTimeTueStart;
    }

    public void setAccessTimeTueStart(java.util.Date accessTimeTueStart) {
        this.accessTimeTueStart = accessTimeTueStart;
    }

    @Override
    public java.util.Date getAccessTimeTueEnd() {
        return accessTimeTueEnd;
    }

    public void setAccessTimeTueEnd(java.util.Date accessTimeTueEnd) {
        this.accessTimeTueEnd = accessTimeTueEnd;
    }

    @Override
    public java.util.Date getAccessTimeWedStart() {
        return accessTimeWedStart;
    }

    public void setAccessTimeWedStart(java.util.Date accessTimeWedStart) {
        this.accessTimeWedStart = accessTimeWedStart;
    }

    @Override
    public java.util.Date getAccessTimeWedEnd() {
        return accessTimeWedEnd;
    }

    public void setAccessTimeWedEnd(java.util.Date accessTimeWedEnd) {
        this.accessTimeWedEnd = accessTimeWedEnd;
    }

    @Override
    public java.util.Date getAccessTimeThuStart() {
        return accessTimeThuStart;
    }

    public void setAccessTimeThuStart(java.util.Date accessTimeThuStart) {
        this.accessTimeThuStart = accessTimeThuStart;
    }

    @Override
    public java.util.Date getAccessTimeThuEnd() {
        return accessTimeThuEnd;
    }

    public void setAccessTimeThuEnd(java.util.Date accessTimeThuEnd) {
        this.accessTimeThuEnd = accessTimeThuEnd;
    }

    @Override
    public java.util.Date getAccessTimeFriStart() {
        return accessTimeFriStart;
    }

    public void setAccessTimeFriStart(java.util.Date accessTimeFriStart) {
        this.accessTimeFriStart = accessTimeFriStart;
    }

    @Override
    public java.util.Date getAccessTimeFriEnd() {
        return accessTimeFriEnd;
    }

    public void setAccessTimeFriEnd(java.util.Date accessTimeFriEnd) {
        this.accessTimeFriEnd = accessTimeFriEnd;
    }

    @Override
    public java.util.Date getAccessTimeSatStart() {
        return accessTimeSatStart;
    }

    public void setAccessTimeSatStart(java.util.Date accessTimeSatStart) {
        this.accessTimeSatStart = accessTimeSatStart;
    }

    @Override
    public java.util.Date getAccessTimeSatEnd() {
        return accessTimeSatEnd;
    }

    public void setAccessTimeSatEnd(java.util.Date accessTimeSatEnd) {
        this.accessTimeSatEnd = accessTimeSatEnd;
    }

    @Override
    public java.util.Date getAccessTimeSunStart() {
        return accessTimeSunStart;
    }

    public void setAccessTimeSunStart(java.util.Date accessTimeSunStart) {
        this.accessTimeSunStart = accessTimeSunStart;
    }

    @Override
    public java.util.Date getAccessTimeSunEnd() {
        return accessTimeSunEnd;
    }

    public void setAccessTimeSunEnd(java.util.Date accessTimeSunEnd) {
        this.accessTimeSunEnd = accessTimeSunEnd;
    }

    /**
     * The serializable slot is checked first. After deserialization the transient slot is null, so
     * a non-serializable original reads back as null while a Serializable one still comes back
     * from originalSer.
     */
    @Override
    public Object getOriginal() {
        if (originalSer != null) {
            return originalSer;
        } else {
            return original;
        }
    }

    /**
     * Routes by runtime type and always clears the other slot, so an earlier value can't shadow
     * the new one through getOriginal's order. Example: setOriginal(null) fails the instanceof
     * test, takes the else branch and nulls originalSer, so getOriginal then returns null.
     */
    public void setOriginal(Object original) {
        if (original instanceof Serializable) {
            this.originalSer = (Serializable) original;
            this.original = null;
        } else {
            this.original = original;
            this.originalSer = null;
        }
    }
    
    /**
     * Copies by property name, not through the interface: each property of PlainCredential is read
     * from the source's BeanMap and written here. An exception on one property is swallowed, so it
     * doesn't stop the rest, and that property keeps its previous value. A null source returns
     * with nothing changed.
     */
    public void populateFrom(Credential source) {
        if (source == null) {
            return;
        }
        
        // The target's key set drives the loop, so properties that the source has but this class
        // lacks are never copied.
        BeanMap targetMap = BeanMap.create(this);
        BeanMap sourceMap = BeanMap.create(source);
        
        // Example: copying a CredentialExample brings over its node ID, name, domain and password,
        // its fixed email, and the same 01:00:00 start and 23:59:59 end Dates for every weekday.
        for (Object key : targetMap.keySet()) {
            try {
                targetMap.put(key, sourceMap.get(key));
            } catch (Exception ignore) {
                // Properties that cannot be copied are skipped.
            }
        }
    }
}
