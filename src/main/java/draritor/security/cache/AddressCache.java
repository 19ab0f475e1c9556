/*
 * Tracks which session holds each IP address and when that session last made a request, in one
 * shared instance from getInstance. An address is claimed with addAddress, kept fresh with
 * updateAddress, and freed with removeAddress, releaseAddress or releaseAllAddresses.
 * checkAvailability frees it once its holder has been idle past a timeout. Every method is
 * synchronized on that instance.
 */
package draritor.security.cache;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddressCache implements Serializable {

	private static final long serialVersionUID = -2039896991515108621L;

	/**
	 * A present key means the address is held, and only the synchronized methods below read or
	 * change it.
	 */
	private Map<String, SessionInfo> IPAddresses = new HashMap<String, SessionInfo>();

        /**
	 * Contains the instance of AddressCache.
	 */
	private static AddressCache instance;
                
	/**
	 * Instantiates a new instance of the AddressCache class.
	 */
	private AddressCache() {
		// no-op
	}
        
	/**
	 * Returns the instance of the AddressCache.
	 * @return AddressCache
	 */
	public static synchronized AddressCache getInstance() {
		if (instance == null) {
			instance = new AddressCache();
		}
		return instance;
	}
        
        /**
         * Returns false when the address is already taken, and then keeps the existing holder and
         * time.
         */
        public synchronized boolean addAddress(String IPAddress, String sessionId) {
            if (!IPAddresses.containsKey(IPAddress)) { //add a session with this IP address
                SessionInfo info = new SessionInfo();
                info.setSessionId(sessionId);
                info.setLastRequestDate(new Date());
                IPAddresses.put(IPAddress, info);
                return true;
            }
            return false;
        }
        
        /**
         * The address is free when it has no entry or has been idle for at least timeout
         * milliseconds, and an idle entry is removed here. With timeout 60000, a last request
         * 61000 ms ago gives true, while one 59000 ms ago gives false.
         */
        public synchronized boolean checkAvailability(String IPAddress, String sessionId, long timeout) {
            boolean check = true;
            if (IPAddresses.containsKey(IPAddress)) { //check the session of this IP address
                //retrieve the SessionInfo entry
                SessionInfo info = IPAddresses.get(IPAddress);
                if (info != null) {
                    Date date = info.getLastRequestDate();
                    Date now = new Date();
                    // A last request in the same millisecond as now is not before it, so it counts
                    // as busy.
                    if (date.before(now)) {
                        long dateTime = date.getTime();
                        long nowTime = now.getTime();
                        if ((nowTime-dateTime) >= timeout) {
                            IPAddresses.remove(IPAddress);
                        } else {
                            check = false;
                        }
                    } else {
                        check = false;
                    }
                }
            }
            return check;
        }
        
        public synchronized void updateAddress(String IPAddress, String sessionId) {
            if (IPAddresses.containsKey(IPAddress)) { //update the SessionInfo
                //retrieve the SessionInfo entry
                SessionInfo info = IPAddresses.get(IPAddress);
                // Only the holding session moves the time forward, and a call from another session
                // leaves it unchanged.
                if (info != null && sessionId.equals(info.getSessionId())) {
                   info.setLastRequestDate(new Date());
                }
                IPAddresses.put(IPAddress, info);
            }
        }
        
        public synchronized boolean removeAddress(String IPAddress, String sessionId) {
            SessionInfo info = IPAddresses.get(IPAddress);
            // Unlike releaseAddress, removal needs the session id to match the holder.
            if (info != null && info.getSessionId().equals(sessionId)) {
                return IPAddresses.remove(IPAddress) != null; 
            }
            return false;
        }
        
        public synchronized boolean releaseAddress(String IPAddress) {
            return IPAddresses.remove(IPAddress) != null;
        }
        
        public synchronized void releaseAllAddresses() {
            IPAddresses.clear();
        }
        
}
